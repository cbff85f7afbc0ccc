/*
 * Main push-to-talk screen: a two-page ViewPager under a sliding tab strip, an action bar menu for
 * adding, stopping a talk or exiting, and a status line that updateState colors. onCreate
 * registers the activity with PttApplication, takes the PTTService the application holds, listens
 * for login-status broadcasts and call-state changes, and marks the window as shown in AppConfig.
 * PreferenceState.pttMainVisible tracks visibility through onResume, onStop and onDestroy.
 * onDestroy undoes the onCreate setup, logs out if a session is still active and stops the
 * PTTService.
 */
package com.allador.ptt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.allador.common.PreferenceState;
import com.allador.about.PagerSlidingTabStrip;
import com.allador.main.R;
import com.allador.main.SettingActivity;
import com.allador.ptt.net.AppConfig;
import com.allador.ptt.ui.AddActivity;
import com.allador.ptt.ui.MemberFragment;
import com.allador.ptt.ui.TalkingFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/*********************************************************************************************
 *
 * 功能描述：主页面
 *
 *********************************************************************************************/
public class PTTMainActivity extends ActionBarActivity {
	/**
	 * Starts as the activity title in onCreate; setTitleForSection overwrites it for sections 1 to
	 * 3.
	 */
	private CharSequence title;
	MemberFragment memberFragment;
	TalkingFragment talkingFragment;
	private PagerSlidingTabStrip tabStrip;
	ViewPager pager;
	
	private DisplayMetrics displayMetrics;
	
	//收发消息
	PTTService pttService = null;
	/**
	 * Created in onCreate and registered for LISTEN_CALL_STATE; onDestroy re-registers it with
	 * LISTEN_NONE to stop the callbacks.
	 */
	private PhoneCallStateListener phoneStateListener;
	private TelephonyManager telephonyManager;
	private PttApplication app;
	// 接收消息
	private ArrayList<BroadcastReceiver> receivers = null;
	/**
	 * Handles the login-status action registered in onCreate; it must be unregistered in onDestroy
	 * or the receiver outlives the activity.
	 */
	private BroadcastReceiver statusReceiver = new DisconnectNoticeReceiver(
			PTTMainActivity.this);

	/**
	 * 初始化actionbar
	 */
	private void setupActionBar() {
		// Called from onCreateOptionsMenu, so the action bar is configured whenever the options
		// menu is created rather than in onCreate.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		actionBar.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		
		getSupportActionBar().setTitle(
				getString(R.string.software_start_ptt));
	}

	//去除menu键
	private void hidePermanentMenuKey() {
		// Clearing the static sHasPermanentMenuKey makes ViewConfiguration report no hardware menu
		// key, so the action bar shows its overflow button even on devices that have one. The
		// field is private platform state, so any reflection failure is only printed and the
		// default stays.
		try {
			ViewConfiguration mViewConfiguration = ViewConfiguration.get(this);
			Field mHasPermanentMenuKey = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (mHasPermanentMenuKey != null) {
				mHasPermanentMenuKey.setAccessible(true);
				mHasPermanentMenuKey.setBoolean(mViewConfiguration, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 
	 *展示停止该条ptt对话对话框
	 */
	private void showStopSessionDialog() {
		// Shown only when the service reports the user is speaking; DisconnectConfirmListener
		// handles the positive button and DismissDialogListener the negative. Not cancelable, so
		// one of the two buttons must be pressed.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.settingactivity_dialog_title))
				.setMessage(getString(R.string.stopsession_dialog_message))
				.setCancelable(false)
				.setPositiveButton(
						getString(R.string.stopsession_dialog_btn_yes),
						new DisconnectConfirmListener(this))
				.setNegativeButton(
						getString(R.string.settingactivity_dialog_btn_no),
						new DismissDialogListener(this)).create();

		// TYPE_SYSTEM_ALERT puts the dialog in a system-level window, which on the platform
		// requires the SYSTEM_ALERT_WINDOW permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	
	/**
	 * 
	 *设置滑动窗口的样式
	 */
	private void setupTabStrip(){
		// Must run after displayMetrics is assigned in onCreate; dp and sp are converted to pixels
		// and truncated by the cast, e.g. the 4 dp indicator becomes 8 px at density 2.0.
		tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics));
        tabStrip.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 18, displayMetrics));
        tabStrip.setIndicatorColor(Color.parseColor("#45c01a"));
        tabStrip.setSelectedTextColor(Color.parseColor("#45c01a"));
	}
	/**
	 * 退出应用程序
	 */
	private void showExitDialog() {
		// Same layout as the stop dialog but confirms leaving the app; ExitDialogListener and
		// CancelNoticeListener handle the buttons.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.settingactivity_dialog_title))
				.setMessage(getString(R.string.pttmainctivity_dialog_message))
				.setCancelable(false)
				.setPositiveButton(
						getString(R.string.settingactivity_dialog_btn_yes),
						new ExitDialogListener(this))
				.setNegativeButton(
						getString(R.string.settingactivity_dialog_btn_no),
						new CancelNoticeListener(this)).create();

		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * Looks the number up in the contacts provider and returns the display name of the first
	 * match, or the number itself when nothing matches.
	 */
	public String getContactName(String phoneNum, Context context) {
		Cursor cursor = this
				.getContentResolver()
				.query(Uri.withAppendedPath(
						PhoneLookup.CONTENT_FILTER_URI, phoneNum),
						new String[] { PhoneLookup._ID,
								PhoneLookup.NUMBER,
								PhoneLookup.DISPLAY_NAME,
								PhoneLookup.TYPE,
								PhoneLookup.LABEL },
						null, null, null);

		if (cursor.getCount() <= 0) {// 没有该联系人
			cursor.close();
		} else {
			cursor.moveToFirst();
			// Index 2 is DISPLAY_NAME in the projection above.
			String name = cursor.getString(2);
			cursor.close();
			return name;
		}
		return phoneNum;
	}
	
	public void setTitleForSection(int number) {
		// Numbers outside 1 to 3 leave title unchanged.
		switch (number) {
		case 1:
			title = getString(R.string.title_section1);
			break;
		case 2:
			title = getString(R.string.title_section2);
			break;
		case 3:
			title = getString(R.string.title_section3);
			break;
		}
	}
	
	public void showTalkPage(String from) {
		// Page 1 is the second tab; the broadcast tells receivers of this action which page is now
		// current.
		pager.setCurrentItem(1);
		
		Intent intent = new Intent("com.allador.viewpager.change");
		intent.putExtra("page", 1);
		sendBroadcast(intent);
	}
	
	public void updateState(String state, int flag){
		((TextView)findViewById(R.id.main_state)).setText(state);
		// Flags 0 and 1 choose the text color and LED drawable; any other flag changes only the
		// text.
		if(flag == 0){
			((TextView)findViewById(R.id.main_state)).setTextColor(Color.parseColor("#45C01A"));
			((ImageView)findViewById(R.id.imageView)).setBackgroundResource(R.drawable.talk_room_led_green);
		}else if(1 == flag){
			((TextView)findViewById(R.id.main_state)).setTextColor(Color.parseColor("#FF60AF"));
			((ImageView)findViewById(R.id.imageView)).setBackgroundResource(R.drawable.talk_room_led_red);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes this activity: without super.onBackPressed it stays alive, and
		// REORDER_TO_FRONT brings an existing SettingActivity instance forward instead of stacking
		// a new one.
		Intent home = new Intent(this,SettingActivity.class);
		home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(home);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pttmain);
		((PttApplication) getApplicationContext()).registerActivity(this);
		// The service stores itself in the application in its own onCreate; it must exist before
		// this activity starts, since onDestroy and the stop menu item dereference pttService.
		pttService = ((PttApplication) getApplicationContext()).getPttService();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.allador.ptt.login.status");
		registerReceiver(statusReceiver, filter);
		AppConfig.pttWindowShown = true; // 标记ptt窗口已显示
		hidePermanentMenuKey();
		phoneStateListener = new PhoneCallStateListener(this);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		app = PttApplication.getInstance();
		title = getTitle();
		displayMetrics = getResources().getDisplayMetrics();
		
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyPagerAdapter(this, getSupportFragmentManager()));
		// Keeps up to two pages on each side of the current one alive, so both fragments keep
		// their state while the user swipes.
		pager.setOffscreenPageLimit(2);
		pager.setCurrentItem(0);
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		tabStrip.setViewPager(pager);
		setupTabStrip();
		
		tabStrip.setChangListener(new MainStatusListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		setupActionBar();
		return true;
	}

	@Override
	protected void onDestroy() {
		System.out.println(">>>>>>>>>>>>>PTTMainactivity ondestory>>>>>>>>>");
		PreferenceState.pttMainVisible = false;
		AppConfig.pttWindowShown = false;
		// Logs the exit and puts back any volume the service muted; restoreVolume does nothing
		// unless the volume is muted.
		pttService.logger.logEvent("退出对讲机", 1);

		pttService.restoreVolume();
		unregisterReceiver(statusReceiver);
		// 取消电话状态监听
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		NotificationManager notificationManager;
		// Id 10 is the same notification PTTService cancels when it is destroyed.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 取消通知
		notificationManager.cancel(10);

		// An active session is logged out through toggleSession before the service is stopped.
		if (pttService.isSessionActive()) {
			pttService.toggleSession();
		}
		
		Intent stopService = new Intent(PTTMainActivity.this, PTTService.class);
		// Stopping the service triggers its onDestroy teardown of timers, UDP, audio and
		// receivers.
		stopService(stopService);
		super.onDestroy();
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Only the action bar's MenuBuilder has the hidden setOptionalIconsVisible; calling it
		// with true shows item icons in the overflow menu. Failures are swallowed and the menu
		// opens without icons.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The home case falls through to the checks below; home matches none of them, so only
		// SettingActivity is started.
		if (id == android.R.id.home) {
			Intent home = new Intent(PTTMainActivity.this,SettingActivity.class);
			home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(home);
		}
		if (id == R.id.action_add) {
			startActivity(new Intent(PTTMainActivity.this, AddActivity.class));
		} else if (id == R.id.action_exitptt) {
			showExitDialog();
		} else if (id == R.id.action_stop) {
			// The stop item is ignored unless the service reports speaking.
			if (pttService.isSpeaking()) {
				showStopSessionDialog();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		System.out.println(">>>>>PTTMain onResume>>>");
		// Set true here and cleared in onStop and onDestroy.
		PreferenceState.pttMainVisible = true;
		super.onResume();
		
	}
	
	@Override
	public void onStop() {
		System.out.println(">>>>>onStop>>>");
		PreferenceState.pttMainVisible = false;
		super.onStop();
	}
}
