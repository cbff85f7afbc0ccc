/*
 * Handles the play choice in a recording's dialog by passing the full path of the file at the
 * captured list position to the activity's playRecording.
 */
package com.allador.recordingsource;

import android.content.DialogInterface;

class PlayClickListener implements DialogInterface.OnClickListener {
  final RecordingItemClickListener parent;
  private final int position;
  
  PlayClickListener(RecordingItemClickListener parent, int position) {
    this.parent = parent;
    this.position = position;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    parent.activity.playRecording(RecordingListActivity.recordingDir
        + parent.activity.recordingNames.get(position));
  }
}
