/*
 * Lets the user choose what a single or double click starts: one of eight built-in actions from
 * image buttons, or an installed app from a list. The clickmode extra (1 or 2) picks which
 * SharedPreferences keys each choice writes, and the filter extra picks which apps are listed. The
 * list is not built in onCreate. A Timer fires AppListTimerTask after LOAD_DELAY, and its message
 * reaches RefreshHandler, which calls setupList on the main thread and then stopTimer. Row taps go
 * to AppItemClickListener, which saves the app under the same mode.
 */
package com.allador.appdetails;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allador.main.LockReceiver;
import com.allador.main.R;
import com.allador.ptt.PttApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppDetailsActivity extends ActionBarActivity implements View.OnClickListener{

	private ListView                appListView = null;
	/**
	 * Key for loadApps' switch, set from the "filter" extra in setupList.
	 */
	private int                     filterMode = 0;      // all = 0; system = 1; user = 2; sdcard = 3;
	private ImageButton buttonFlashlight, buttonCamera, buttonPhoneCamera, buttonDial,
			buttonLockScreen, buttonHome, buttonClearEdit, buttonPtt;
	private List<AppItem> appItems;
	private PackageManager packageManager;
	/**
	 * Created in onCreate on the main thread, so messages sent from the timer thread are handled
	 * there; AppListTimerTask reads this field directly.
	 */
	RefreshHandler  handler;
	private Timer           timer;
	private TimerTask       timerTask;
	private AppListAdapter  adapter = null;
	/**
	 * 1 or 2 from the "clickmode" extra selects the single- or double-click keys in onClick and
	 * AppItemClickListener; other values save nothing, but the toast still shows.
	 */
	int clickMode = 0;
	/**
	 * Set at the end of onCreate, before any click can reach requestDeviceAdmin.
	 */
	ComponentName deviceAdminComponent;

	// toAppItem
	private AppItem toAppItem(ApplicationInfo aInfo) {
		// Label and icon load through packageManager, which loadApps sets before calling here.
		AppItem appItem = new AppItem();
		appItem.setLabel(aInfo.loadLabel(packageManager).toString());
		appItem.setIcon(aInfo.loadIcon(packageManager));
		appItem.setPackageName(aInfo.packageName);
		return appItem;
	}

	// set List item
	final void setupList() {

		Intent intent = getIntent();
		if (intent != null) {
			// Without the extra the filter stays 0 and every app is listed.
			filterMode = intent.getIntExtra("filter", 0);
		}

		// Runs from RefreshHandler on the main thread; the message can only be handled after
		// onCreate returns, so appListView is already set.
		appItems = loadApps(filterMode);
		adapter = new AppListAdapter(AppDetailsActivity.this, appItems);
		appListView.setAdapter(adapter);
		appListView.setOnItemClickListener(new AppItemClickListener(
				AppDetailsActivity.this));
	}

	/*** load APPs ***/
	private List<AppItem> loadApps(int flag) {

		packageManager = getPackageManager();
		// GET_UNINSTALLED_PACKAGES also returns packages removed with their data kept.
		List<ApplicationInfo> applications = packageManager
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// Sorting by display label happens once, so every filter's list comes out in label order.
		Collections.sort(applications,
				new ApplicationInfo.DisplayNameComparator(packageManager));

		List<AppItem> appItems = new ArrayList<AppItem>();
		switch (flag) {
		case 0: 			// ALL
			appItems.clear();
			for (ApplicationInfo aInfo : applications) {
				AppItem appItem = toAppItem(aInfo);
				appItems.add(appItem);
			}
			return appItems;
		case 1: 			// SYSTEM
			appItems.clear();
			for (ApplicationInfo aInfo : applications) {
				// Only apps with the FLAG_SYSTEM bit set.
				if ((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					AppItem appItem = toAppItem(aInfo);
					appItems.add(appItem);
				}
			}
			return appItems;

		case 2: 			// USER
			appItems.clear();
			for (ApplicationInfo aInfo : applications) {
				// The masked value is either 0 or the positive flag bit, so <= 0 keeps exactly the
				// apps that case 1 leaves out.
				if ((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					AppItem appItem = toAppItem(aInfo);
					appItems.add(appItem);
				}
			}
			return appItems;
		case 3: 			// SD CARD
			appItems.clear();
			for (ApplicationInfo aInfo : applications) {
				// Only apps whose flags mark them as installed on external storage.
				if ((aInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
					AppItem appItem = toAppItem(aInfo);
					appItems.add(appItem);
				}
			}
			return appItems;
		}
		// Any filter other than 0 to 3 yields null rather than a list.
		return null;
	}

	void showChosenToast(String chosenApp) {
		// Shows the chosen-prefix string resource followed by the name.
		Toast.makeText(
				getApplicationContext(),
				getString(R.string.app_detailactivity_ischoose) + chosenApp,
				Toast.LENGTH_SHORT).show();
	}

	private void requestDeviceAdmin() {
		// Opens the system prompt to make LockReceiver a device admin, with ADMIN_EXPLANATION as the
		// explanation.
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
				deviceAdminComponent);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, ADMIN_EXPLANATION);
		startActivity(intent);
	}

	/**
	 * Creates the timer and task only if they are missing and does not schedule them; onCreate
	 * schedules. A TimerTask can run on a schedule only once, and stopTimer nulls both, so a later
	 * call makes fresh ones.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new AppListTimerTask(this);
		}
	}

	/*** STOP TIMER ***/
	final void stopTimer() {
		// RefreshHandler calls this once the list is built, and onDestroy calls it too; the null
		// checks make a repeat call do nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		SharedPreferences spf;
		SharedPreferences singleClickApp;
		SharedPreferences doubleClickApp;
		// "SharedPreferences" holds the chosen action number under spinnerDefault or
		// doubleclick_spinnerDefault, and the other two files hold the display name for single and
		// double click.
		spf = getSharedPreferences("SharedPreferences", MODE_PRIVATE);
		singleClickApp = getSharedPreferences("preference_appdetail", MODE_PRIVATE);
		doubleClickApp = getSharedPreferences("doubleclick_preference_appdetail", MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.title_soft_back:
			finish();
			break;
		// Clear resets the action number to 0 and the name to the "nothing" string, and shows no
		// toast.
		case R.id.title_soft_clear:
			if (1 == clickMode) {
				spf.edit().putInt("spinnerDefault",0).commit();
				singleClickApp.edit()
						.putString("app_name", getString(R.string.software_start_nothing))
						.commit();
			} else if(2 == clickMode) {
				spf.edit().putInt("doubleclick_spinnerDefault", 0).commit();
				doubleClickApp.edit().putString("double_app_name", getString(R.string.software_start_nothing)).commit();
			}
			break;
		case R.id.bt1:
			if (1 == clickMode) {
				spf.edit().putInt("spinnerDefault",1).commit();
				singleClickApp.edit()
						.putString("app_name", getString(R.string.software_start_flightlight))
						.commit();
			} else if (2 == clickMode) {
				spf.edit().putInt("doubleclick_spinnerDefault",1).commit();
				doubleClickApp.edit().putString("double_app_name", getString(R.string.software_start_flightlight)).commit();
			}
			showChosenToast(getString(R.string.software_start_flightlight));
			break;
		case R.id.bt2:
			if (1 == clickMode) {
				spf.edit().putInt("spinnerDefault",2).commit();
				singleClickApp.edit()
						.putString("app_name", getString(R.string.software_start_camera))
						.commit();
			} else if (2 == clickMode) {
				spf.edit().putInt("doubleclick_spinnerDefault",2).commit();
				doubleClickApp.edit().putString("double_app_name", getString(R.string.software_start_camera)).commit();
			}
			showChosenToast(getString(R.string.software_start_camera));
			break;
		case R.id.bt3:
			if (1 == clickMode) {
				// The stored numbers don't follow button order: bt3 writes 5, bt4 writes 3, bt5
				// writes 9, bt6 writes 6, bt7 writes 7 and bt8 writes 4.
				spf.edit().putInt("spinnerDefault",5).commit();
				singleClickApp.edit()
						.putString("app_name",
								getString(R.string.software_start_phonecamera))
						.commit();
			} else if (2 == clickMode) {
				spf.edit().putInt("doubleclick_spinnerDefault",5).commit();
				doubleClickApp.edit().putString("double_app_name", getString(R.string.software_start_phonecamera)).commit();
			}
			showChosenToast(getString(R.string.software_start_phonecamera));
			break;
		case R.id.bt4:
			if (1 == clickMode) {
				spf.edit().putInt("spinnerDefault",3).commit();
				singleClickApp.edit()
						.putString("app_name", getString(R.string.software_start_dial))
						.commit();
			} else if (2 == clickMode) {
				spf.edit().putInt("doubleclick_spinnerDefault",3).commit();
				doubleClickApp.edit().putString("double_app_name", getString(R.string.software_start_dial)).commit();
			}
			showChosenToast(getString(R.string.software_start_dial));
			break;
		case R.id.bt5:
			if (1 == clickMode) {
				// The device admin prompt opens before saving, and the choice is saved whatever
				// the user answers there.
				requestDeviceAdmin();
				spf.edit().putInt("spinnerDefault",9).commit();
				singleClickApp.edit()
						.putString("app_name",
								getString(R.string.software_start_lockscreen))
						.commit();
			} else if (2 == clickMode) {
				requestDeviceAdmin();
				spf.edit().putInt("doubleclick_spinnerDefault",9).commit();
				doubleClickApp.edit().putString("double_app_name", getString(R.string.software_start_lockscreen)).commit();
			}
			showChosenToast(getString(R.string.software_start_lockscreen));
			break;
		case R.id.bt6:
			if (1 == clickMode) {
				spf.edit().putInt("spinnerDefault",6).commit();
				singleClickApp.edit()
						.putString("app_name", getString(R.string.software_start_home))
						.commit();
			} else if (2 == clickMode) {
				spf.edit().putInt("doubleclick_spinnerDefault",6).commit();
				doubleClickApp.edit().putString("double_app_name", getString(R.string.software_start_home)).commit();
			}
			showChosenToast(getString(R.string.software_start_home));
			break;
		case R.id.bt7:
			if (1 == clickMode) {
				spf.edit().putInt("spinnerDefault",7).commit();
				singleClickApp.edit()
						.putString("app_name",
								getString(R.string.software_start_edit_clear))
						.commit();
			} else if (2 == clickMode) {
				spf.edit().putInt("doubleclick_spinnerDefault", 7).commit();
				doubleClickApp.edit().putString("double_app_name", getString(R.string.software_start_edit_clear)).commit();
			}
			showChosenToast(getString(R.string.software_start_edit_clear));
			break;
		case R.id.bt8:
			// PTT is accepted only when EKEYMODE in EkeyMode is 2; otherwise a toast shows and
			// nothing is saved.
			SharedPreferences ekeymode=getSharedPreferences("EkeyMode",
					Context.MODE_PRIVATE);
			int mode=ekeymode.getInt("EKEYMODE", 0);
			if (2!=mode) {
				Toast.makeText(getApplicationContext(), getString(R.string.software_no_talk_func), Toast.LENGTH_SHORT).show();
				return;
			}
			 
			if (1 == clickMode) {
				spf.edit().putInt("spinnerDefault",4).commit();
				singleClickApp.edit()
						.putString("app_name", getString(R.string.software_start_ptt))
						.commit();
			} else if (2 == clickMode) {
				spf.edit().putInt("doubleclick_spinnerDefault",4).commit();
				doubleClickApp.edit().putString("double_app_name", getString(R.string.software_start_ptt)).commit();
			}
			showChosenToast(getString(R.string.software_start_ptt));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_appdetails_list_new);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		// Assumes the application object is a PttApplication and registers this activity with it.
		PttApplication app=(PttApplication) getApplicationContext();
		app.registerActivity(this);
		// getExtras must not be null, so the starting intent has to carry extras.
		clickMode = getIntent().getExtras().getInt("clickmode");
		if (1 == clickMode) {
			getSharedPreferences("preference_appdetail",
					MODE_PRIVATE).getString("app_name",
					getString(R.string.software_start_nothing));
			getSupportActionBar().setTitle(getString(R.string.software_start_single_title));
		} else if(2 == clickMode) {
			getSharedPreferences("doubleclick_preference_appdetail",
					MODE_PRIVATE).getString("double_app_name",
					getString(R.string.software_start_nothing));
			getSupportActionBar().setTitle(getString(R.string.software_start_double_title));
		}
		
		
		/*** Soft Buttons ***/
		buttonFlashlight = (ImageButton) findViewById(R.id.bt1);
		buttonCamera = (ImageButton) findViewById(R.id.bt2);
		buttonPhoneCamera = (ImageButton) findViewById(R.id.bt3);
		buttonDial = (ImageButton) findViewById(R.id.bt4);
		buttonLockScreen = (ImageButton) findViewById(R.id.bt5);
		buttonHome = (ImageButton) findViewById(R.id.bt6);
		buttonClearEdit = (ImageButton) findViewById(R.id.bt7);
		buttonPtt = (ImageButton) findViewById(R.id.bt8);
		buttonFlashlight.setOnClickListener(this);
		buttonCamera.setOnClickListener(this);
		buttonPhoneCamera.setOnClickListener(this);
		buttonDial.setOnClickListener(this);
		buttonLockScreen.setOnClickListener(this);
		buttonHome.setOnClickListener(this);
		buttonClearEdit.setOnClickListener(this);
		buttonPtt.setOnClickListener(this);

		/*** Init Timer ***/
		handler = new RefreshHandler(this);
		// Fires once, LOAD_DELAY ms later on the timer's thread; until then the list stays empty
		// and shows the loading text set below.
		startTimer();
		timer.schedule(timerTask, LOAD_DELAY);
		/*** ListView ***/
		appListView = (ListView) findViewById(R.id.listviewApp);
		TextView emptyText = (TextView) findViewById(R.id.listviewEmpty);
		emptyText.setText(getString(R.string.laoding_app));
		// The empty view shows while the list has no adapter or no items.
		appListView.setEmptyView(emptyText);
		deviceAdminComponent = new ComponentName(AppDetailsActivity.this,
						LockReceiver.class);
	}

	@Override
	public void onDestroy() {
		// Cancels a load that has not fired yet, so no message arrives after destruction.
		stopTimer();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button finishes like back, then the item still goes to super.
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	/*** CONSTS ***/
	private static final int   LOAD_DELAY        = 500;
	/**
	 * Passed to the device admin prompt as its explanation text.
	 */
	private static final String ADMIN_EXPLANATION   = "\u4e00\u952e\u9501\u5c4f";
}
