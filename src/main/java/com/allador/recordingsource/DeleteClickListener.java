/*
 * Handles the delete choice in a recording's dialog. It removes the file at the captured list
 * position, then empties the activity's list and rebuilds it from the directory.
 */
package com.allador.recordingsource;

import android.content.DialogInterface;

import java.io.File;

class DeleteClickListener implements DialogInterface.OnClickListener {
  final RecordingItemClickListener parent;
  private final int position;
  
  DeleteClickListener(RecordingItemClickListener parent, int position) {
    this.parent = parent;
    this.position = position;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    File delFile = new File(RecordingListActivity.recordingDir
        + parent.activity.recordingNames.get(position));
    
    /**** Delete the file ****/
    delFile.delete();
    
    /**** Clear the list ****/
    parent.activity.recordingNames.clear();
    // Both the names and the adapter are cleared first because loadRecordings appends to
    // recordingNames; without this every remaining name would appear twice.
    parent.activity.adapter.clear();
    
    /**** Reload the list ****/
    parent.activity.loadRecordings();
  }
}
