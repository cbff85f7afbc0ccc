/*
 * Runs a network check screen. Tapping the first button calls SpeedTest.tick and disables that
 * button; the last button or the home arrow closes the screen. onCreate registers a broadcast
 * receiver for three actions and adds a listener to SpeedTest, and both are built around this
 * activity. onDestroy unregisters the receiver.
 */
package com.allador.ptt.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allador.main.R;
import com.allador.ptt.connection.SpeedTest;

public class TestActivity extends ActionBarActivity implements View.OnClickListener {

	Button testButton;
	TextView statusText ;
	private Button exitButton;
	private Button secondButton;
	private Button thirdButton;
	boolean testRunning = false;

	private BroadcastReceiver testResultReceiver = new TestResultReceiver(
			TestActivity.this);

	@Override
	public void onClick(View view) {
		// Only the first and fourth buttons have cases; the second and third are hidden in
		// onCreate, and a click on them does nothing.
		switch (view.getId()) {
		case R.id.test_bt1:{
			SpeedTest.tick();
			// Disabling blocks repeat taps; this class never re-enables the button.
			testButton.setEnabled(false);
			break;
		}

		case R.id.test_bt4: {
			finish();
			break;
		}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("网络状况测试");

		statusText = (TextView) findViewById(R.id.test_content);
		testButton = (Button) findViewById(R.id.test_bt1);
		secondButton = (Button) findViewById(R.id.test_bt2);
		thirdButton = (Button) findViewById(R.id.test_bt3);
		exitButton = (Button) findViewById(R.id.test_bt4);

		testButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		
		secondButton.setVisibility(View.GONE);
		thirdButton.setVisibility(View.GONE);

		statusText.setText("点击下方按钮开始测试网络状况");
		testButton.setText("开始测试");
		// prepare the result receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.allador.ptt.start.test");
		filter.addAction("com.allador.ptt.stop.test");
		filter.addAction("update.result");
		registerReceiver(testResultReceiver, filter);
		SpeedTest.addListener(new TestResultBroadcaster(
				TestActivity.this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home also finishes the screen, and the item is still passed on to super.
		if (item.getItemId() == android.R.id.home) {
		   finish();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(testResultReceiver);
		super.onDestroy();
	}
}
