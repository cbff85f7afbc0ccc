/*
 * Lists recorded files from the shared recording directory and lets the user play or delete them.
 * onCreate sets the layout, then calls loadRecordings, which fills recordingNames and binds it to
 * the list view with a RecordingItemClickListener. The play and delete dialog listeners call back
 * into playRecording and loadRecordings.
 */
package com.allador.recordingsource;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordingListActivity extends ActionBarActivity {
  /**** Record directory ****/
  static final String recordingDir = Environment.getExternalStorageDirectory() + "/EKeyRecorder/";

  /**** Recording list array ****/
  List<String> recordingNames = new ArrayList<String>();

  /**** Array adapter of recording list ****/
  ArrayAdapter<String> adapter;

  /*
   * Function: play click event Return: void
   */
  final void playRecording(String path) {
    // The file goes to whatever app handles ACTION_VIEW for audio/amr, matching the AMR data
    // RecordingService writes.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    String type = "audio/amr";
    intent.setDataAndType(Uri.parse("file://" + path), type);
    startActivity(intent);
  }
  
  /*
   * Function: Load recording list Return: void
   */
  public void loadRecordings() {
    File thePath = new File(recordingDir);
    
    if (!thePath.exists()) {
      // The directory is created if missing so that listFiles runs against a real directory.
      thePath.mkdirs();
    }
    
    // listFiles returns null when the path is not a readable directory; the next check treats that
    // like an empty folder.
    File[] recordings = thePath.listFiles(new Mp3FileFilter(this));
    if (recordings != null && recordings.length > 0) {
      // Names are appended, so any reload must clear recordingNames first, as DeleteClickListener
      // does.
      for (File recordingF : recordings) {
        recordingNames.add(recordingF.getName());
      }
      
      /**** Link the listView and data & listener ****/
      adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, recordingNames);
      // Each load builds a new adapter over the same list and replaces the previous one on the
      // list view.
      ListView listView = (ListView) findViewById(R.id.android_list);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new RecordingItemClickListener(this));
    } else {
      // With no files, only this text is set; after the last file is deleted, the list's old
      // adapter is already empty.
      TextView norecorded = (TextView) findViewById(R.id.norecord);
      norecorded.setText("没有录音文件");
    }
    
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before loadRecordings, which looks up its list and text views.
    setContentView(R.layout.listview_recording);
    /**** Set Main Title ****/
    setTitle("录音文件");
    /**** Load recording list ****/
    loadRecordings();
  }
}
