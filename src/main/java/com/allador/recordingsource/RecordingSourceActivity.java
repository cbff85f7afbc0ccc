package com.allador.recordingsource;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allador.main.R;

/**
 * Lets the user pick the recording source. The choice is saved as RecSourceItem in the
 * "RecordingSource" preferences, and RecordingService reads it when a recording starts: 0 is call
 * audio, 1 is the microphone.
 */
public class RecordingSourceActivity extends ActionBarActivity implements View.OnClickListener {
  /*** Mode one view ***/
  private LinearLayout modeOneLayout;
  
  /*** Mode two view ***/
  private LinearLayout modeTwoLayout;
  
  /*** First select icon ***/
  private ImageView modeOneCheck;
  
  /*** Second select icon ***/
  private ImageView modeTwoCheck;
  
  private SharedPreferences preferences;
  
  @Override
  public void onClick(View v) {
    // Only the two mode layouts register this listener.
    switch (v.getId()) {
      case R.id.mode_one:
        // commit writes synchronously, so a recording started right afterwards sees the new value.
        preferences.edit().putInt("RecSourceItem", 0).commit();
        modeOneCheck.setVisibility(View.VISIBLE);
        modeTwoCheck.setVisibility(View.INVISIBLE);
        break;
      case R.id.mode_two:
        preferences.edit().putInt("RecSourceItem", 1).commit();
        modeTwoCheck.setVisibility(View.VISIBLE);
        modeOneCheck.setVisibility(View.INVISIBLE);
        break;
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recordingsource);
    
    /**** Set title left view and make it cliable ****/
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayUseLogoEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
    getSupportActionBar().setTitle(getString(R.string.main_recording_mode));
    
    /**** Get the mode parent view ****/
    modeOneLayout = (LinearLayout) findViewById(R.id.mode_one);
    modeTwoLayout = (LinearLayout) findViewById(R.id.mode_two);
    
    /**** The select icon ****/
    modeOneCheck = (ImageView) findViewById(R.id.choose_one);
    modeTwoCheck = (ImageView) findViewById(R.id.choose_two);
    
    /**** Add listeners of mode one click ****/
    modeOneLayout.setOnClickListener(this);
    modeTwoLayout.setOnClickListener(this);
    
    /**** Initial the recording choose item with the shared preferences ****/
    preferences = getSharedPreferences("RecordingSource",
        Context.MODE_PRIVATE);
    // Clicks arrive only after onCreate returns, so preferences is set before onClick can use it.
    int choose = preferences.getInt("RecSourceItem", 0);
    
    // Any stored value other than 0 shows the second mode as selected.
    if (0 == choose) {
      modeOneCheck.setVisibility(View.VISIBLE);
      modeTwoCheck.setVisibility(View.INVISIBLE);
    } else {
      modeOneCheck.setVisibility(View.INVISIBLE);
      modeTwoCheck.setVisibility(View.VISIBLE);
    }
  }
  
  /*
   * What will happen after click the left icon on the title
   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // handle click here
    switch (item.getItemId()) {
      // There is no break, so after finish the superclass handler still runs.
      case android.R.id.home:
        finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
