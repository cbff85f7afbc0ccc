/*
 * Opens a dialog for a tapped recording, titled with its file name. Its positive button plays the
 * file and its negative button deletes it; both listeners receive the tapped position.
 */
package com.allador.recordingsource;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.allador.main.R;

class RecordingItemClickListener implements AdapterView.OnItemClickListener {
  final RecordingListActivity activity;
  
  RecordingItemClickListener(RecordingListActivity parent) {
    this.activity = parent;
  }
  
  /**
   * The position indexes recordingNames, which backs the list's adapter, so the dialog title
   * matches the tapped row.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    /**** Two operates of the recording ****/
    new AlertDialog.Builder(activity)
    .setIcon(R.drawable.phonecamera)
    .setTitle(activity.recordingNames.get(position))
    .setPositiveButton("播放", new PlayClickListener(this, position))
    .setNegativeButton("删除", new DeleteClickListener(this, position))
    .show();
  }
}
