/*
 * Activity that sets its window fullscreen and translucent, reads one string extra from the
 * launching intent, makes a series of calls on the mobstat library, and then closes itself;
 * onResume and onPause each make one more call on it.
 */
package com.allador.statistcis;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;

import com.baidu.mobstat.f;

public class StatistcisActivity extends Activity {

	private String keyMode;

	private void initStatistics() {
		f.a("YOUR_BAIDU_APP_KEY");
		f.a(this,"TEST",true);
		f.a(30);
		f.a(this, 1);
		
		// Calling finish() inside onCreate closes the activity before it is shown.
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		Bundle bundle = getIntent().getExtras();
		keyMode = bundle.getString("ekeymodewhat");
		
		initStatistics();
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("........StatistcisActivity destroy...");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		f.a(this);
		super.onResume();

	}

	@Override
	protected void onPause() {
		// Pairs with the call in onResume.
		f.b(this);
		super.onPause();

	}

}
