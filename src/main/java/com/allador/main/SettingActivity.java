/*
 * Settings screen of the app. onCreate loads the EkeyMode value to choose the title and hide rows,
 * restores four switches from preference_file, and shows a five-button notification whose
 * broadcasts NotificationReceiver turns into a single-click choice. It also registers the media
 * button receiver and, on Wi-Fi, posts an update check two seconds later. Switch toggles, row
 * clicks and long-press resets write back to preferences or open other screens, and the menu leads
 * to the about, mode, exit and camera list screens. onStart must look up the two choose labels
 * before onResume fills them; onDestroy stops the services, clears notifications and ends the
 * process.
 */
package com.allador.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.allador.about.AboutActivity;
import com.allador.appdetails.AppDetailsActivity;
import com.allador.camera.CameraListActivity;
import com.allador.common.PreferenceState;
import com.allador.headset.HeadsetService;
import com.allador.headset.MediaButtonReceiver;
import com.allador.myswitch.Switch;
import com.allador.pressmode.PressService;
import com.allador.ptt.LoginActivity;
import com.allador.ptt.PTTMainActivity;
import com.allador.ptt.PTTService;
import com.allador.ptt.PttApplication;
import com.allador.recording.RecordingService;
import com.allador.recordingsource.RecordingSourceActivity;
import com.allador.screenservice.ScreenService;
import com.allador.update.AppUpdater;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @Description: 设置界面
 */
public class SettingActivity extends ActionBarActivity implements
		View.OnClickListener, View.OnLongClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TextView recordingText;
	private TextView autoStartText;
	private TextView answerInCallText;
	private TextView lineText;
	private TextView secondLineText;
	private TextView titleText;
	private RelativeLayout sinaAttentionLayout;
	private LinearLayout recordingConfigLayout;
	private LinearLayout singleClickLayout;
	private LinearLayout doubleClickLayout;
	private TextView singleClickText;
	private TextView doubleClickText;

	/**
	 * Found in onStart, not in onCreate; onResume and onLongClick set their text, so both rely on
	 * onStart having run first.
	 */
	private TextView singleClickChooseText;
	private TextView doubleClickChooseText;

	private Switch recordingSwitch;
	private Switch autoStartSwitch;
	private Switch lockSwitch;
	private Switch answerInCallSwitch;

	private LinearLayout answerInCallLayout;
	private LinearLayout recordingLayout;
	/**
	 * Backed by preference_file, which holds the auto_start, call_recording, lock and
	 * answer_incall booleans; each defaults to true when read in onCreate.
	 */
	private SharedPreferences preferences;
	/**
	 * Backed by the EkeyMode file, which holds EKEYMODE; it is read once in onCreate and rewritten
	 * by switchEkeyMode before the app restarts.
	 */
	private SharedPreferences modePreferences;

	private AudioManager audioManager;
	private ComponentName mediaButtonComponent;

	/**
	 * Defaults to 0. The title is app_name only for 2 and app_name_ekey otherwise; 1 hides the
	 * auto-start text and double-click row and relabels single click, 2 hides the recording rows,
	 * and any other value hides neither set.
	 */
	private int eKeyMode;

	/**
	 * Package-private so that UpdateConfirmListener can call startUpdate; it is built in onCreate
	 * before the delayed check can reach checkForUpdate.
	 */
	AppUpdater updateChecker;
	// 检测网络
	private ConnectivityManager connectivityManager;
	private NetworkInfo wifiNetworkInfo;
	
	/**
	 * A single receiver instance; showNotification registers it for the five notification actions
	 * and onDestroy unregisters it.
	 */
	private BroadcastReceiver notificationReceiver = new NotificationReceiver(this);

	/**
	 * Runs on the main thread from UpdateRunnable. checkUpdate(1) must return exactly "y" to show
	 * the dialog; any other string, or null, does nothing because equals is called on the literal.
	 */
	final void checkForUpdate() {
		final String result = updateChecker.checkUpdate(1);
		if ("y".equals(result)) {
			showUpdateDialog(this.getApplicationContext());
		}
	}

	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
	 * device is treated as having no hardware menu key and the action bar offers its overflow
	 * menu. Any reflection failure is printed and otherwise ignored.
	 */
	private void disablePermanentMenuKey() {
		try {
			final ViewConfiguration config = ViewConfiguration.get(this);
			final Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the new key mode, schedules MainActivity to launch 1.5 s later, then closes all
	 * activities, so the app restarts and reads the mode fresh. ModeTouchListener calls it with 2.
	 */
	final void switchEkeyMode(final int mode) {
		// commit writes synchronously, so the mode is stored before finishAll tears the app down.
		modePreferences.edit().putInt("EKEYMODE", mode).commit();
		final PttApplication pttApplication = PttApplication.getInstance();
		Intent mainIntent = new Intent(pttApplication.getApplicationContext(),
				MainActivity.class);
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same target and request
		// code 0, so only the newest scheduled launch can fire.
		final PendingIntent restartIntent = PendingIntent.getActivity(
				pttApplication.getApplicationContext(), 0, mainIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		final AlarmManager mgr = (AlarmManager) pttApplication
				.getSystemService(Context.ALARM_SERVICE);
		final int delay = 1500;
		// RTC uses wall-clock time and does not wake a sleeping device; for example, a current
		// time of 10000 ms gives a launch at 11500 ms.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay,
				restartIntent);
		// Order matters: the alarm is set before finishAll closes the activities, so the relaunch
		// is already pending.
		pttApplication.finishAll();
	}

	/**
	 * Asks whether to exit. The dialog cannot be cancelled with Back, so the user must choose: yes
	 * calls finishAll through ExitConfirmListener, and no just dismisses.
	 */
	private void showExitDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
				.setTitle(getString(R.string.settingactivity_dialog_title))
				.setMessage(
						getString(R.string.settingactivity_dialog_message))
				.setCancelable(false)
				.setPositiveButton(
						getString(R.string.settingactivity_dialog_btn_yes),
						new ExitConfirmListener(this))
				.setNegativeButton(
						getString(R.string.settingactivity_dialog_btn_no),
						new ExitCancelListener(this)).create();

		// Shows the dialog as a system alert window, which Android only allows for apps holding
		// the system alert window permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Inflates the mode dialog layout and wires touch handlers to its two rows; the rows, not
	 * dialog buttons, carry the choice.
	 */
	private void showModeDialog() {
		final View modeView = getLayoutInflater().inflate(R.layout.modedialog,
				(ViewGroup) findViewById(R.id.press_mode));
		final RelativeLayout hotkeyLayout = (RelativeLayout) modeView
				.findViewById(R.id.rl_hotkey);
		final RelativeLayout ekeyLayout = (RelativeLayout) modeView
				.findViewById(R.id.rl_ekey);
		// Releasing a touch on the hotkey row switches to mode 2 and restarts the app.
		hotkeyLayout.setOnTouchListener(new ModeTouchListener(this,
				hotkeyLayout));
		ekeyLayout.setOnTouchListener(new EkeyModeTouchListener(this,
				ekeyLayout));

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.software_mode_dialog_title))
				.setView(modeView).show();
	}

	/**
	 * Builds the notification from main_notifi. Each of its five buttons sends its own broadcast
	 * back to notificationReceiver, and flag picks which label is drawn red while the rest are
	 * blue. onCreate calls it with 0, and the receiver calls it with 1 to 5.
	 */
	public void showNotification(final int flag) {
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = System.currentTimeMillis();
		// 设置通知
		final RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
				R.layout.main_notifi);
		notification.contentView = remoteViews;

		final IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFICATION_FLASHLIGHT");
		filter.addAction("NOTIFICATION_SNAPSHOT");
		filter.addAction("NOTIFICATION_CAMERA");
		filter.addAction("NOTIFICATION_HOME");
		filter.addAction("NOTIFICATION_CLEAR");
		// Registering here lets the broadcasts from the buttons below reach the receiver while
		// this activity lives.
		registerReceiver(notificationReceiver, filter);

		// send intent
		final Intent intent1 = new Intent("NOTIFICATION_FLASHLIGHT");
		final Intent intent2 = new Intent("NOTIFICATION_SNAPSHOT");
		final Intent intent3 = new Intent("NOTIFICATION_CAMERA");
		final Intent intent4 = new Intent("NOTIFICATION_HOME");
		final Intent intent5 = new Intent("NOTIFICATION_CLEAR");

		// All five use request code 0; they stay separate because each Intent has a different
		// action, and FLAG_UPDATE_CURRENT reuses an existing one for the same action.
		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 0,
				intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 0,
				intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntent3 = PendingIntent.getBroadcast(this, 0,
				intent3, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntent4 = PendingIntent.getBroadcast(this, 0,
				intent4, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntent5 = PendingIntent.getBroadcast(this, 0,
				intent5, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.notifi_bt1, pendingIntent1);
		remoteViews.setOnClickPendingIntent(R.id.notifi_bt2, pendingIntent2);
		remoteViews.setOnClickPendingIntent(R.id.notifi_bt3, pendingIntent3);
		remoteViews.setOnClickPendingIntent(R.id.notifi_bt4, pendingIntent4);
		remoteViews.setOnClickPendingIntent(R.id.notifi_bt5, pendingIntent5);

		// Flag n colours notifi_text n red. For example, pressing the home button makes the
		// receiver call showNotification(4), so text4 turns red. Any flag outside 1 to 5, such as
		// the 0 from onCreate, leaves all five blue.
		if (flag == 1) {
			remoteViews.setTextColor(R.id.notifi_text1,
					getResources().getColor(R.color.red));
			remoteViews.setTextColor(R.id.notifi_text2,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text3,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text4,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text5,
					getResources().getColor(R.color.blue));
		} else if (flag == 2) {
			remoteViews.setTextColor(R.id.notifi_text1,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text2,
					getResources().getColor(R.color.red));
			remoteViews.setTextColor(R.id.notifi_text3,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text4,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text5,
					getResources().getColor(R.color.blue));
		} else if (flag == 3) {
			remoteViews.setTextColor(R.id.notifi_text1,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text2,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text3,
					getResources().getColor(R.color.red));
			remoteViews.setTextColor(R.id.notifi_text4,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text5,
					getResources().getColor(R.color.blue));
		} else if (flag == 4) {
			remoteViews.setTextColor(R.id.notifi_text1,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text2,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text3,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text4,
					getResources().getColor(R.color.red));
			remoteViews.setTextColor(R.id.notifi_text5,
					getResources().getColor(R.color.blue));
		} else if (flag == 5) {
			remoteViews.setTextColor(R.id.notifi_text1,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text2,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text3,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text4,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text5,
					getResources().getColor(R.color.red));
		} else {
			remoteViews.setTextColor(R.id.notifi_text1,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text2,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text3,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text4,
					getResources().getColor(R.color.blue));
			remoteViews.setTextColor(R.id.notifi_text5,
					getResources().getColor(R.color.blue));
		}
		// The fixed id 0 makes each call replace the previous notification instead of adding
		// another.
		notificationManager.notify(0, notification);
	}

	/**
	 * Not cancellable: yes starts the update through UpdateConfirmListener, and no just dismisses.
	 */
	protected void showUpdateDialog(final Context applicationContext) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.main_update_title))
				.setCancelable(false).setPositiveButton(getString(R.string.main_update_yes), 
						new UpdateConfirmListener(this))
				.setNegativeButton(getString(R.string.main_update_no), 
						new UpdateCancelListener(this)).create().show();
	}

	/**
	 * Stores each switch's new state under its own boolean key in preference_file, and commit
	 * writes it before returning. Unknown ids are ignored.
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.autostart_switch:
			preferences.edit().putBoolean("auto_start", isChecked)
					.commit();
			break;
		case R.id.answerincall_switch:
			preferences.edit().putBoolean("answer_incall", isChecked)
					.commit();
			break;
		case R.id.recording_switch:
			preferences.edit().putBoolean("call_recording", isChecked)
					.commit();
			break;
		case R.id.lock_switch:
			preferences.edit().putBoolean("lock", isChecked).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Routes row clicks. The single- and double-click rows open AppDetailsActivity, the recording
	 * row opens RecordingSourceActivity, and the attention row opens PTTMainActivity or
	 * LoginActivity depending on login state.
	 */
	@Override
	public void onClick(final View view) {
		Intent config = null;
		switch (view.getId()) {
		case R.id.singleclick:
			config = new Intent(getBaseContext(), AppDetailsActivity.class);
			// Both rows pass filter 2; clickmode carries 1 for the single-click row and 2 for the
			// double-click row.
			config.putExtra("filter", 2);
			config.putExtra("clickmode", 1);
			startActivity(config);
			break;
		case R.id.doubleclick:
			config = new Intent(getBaseContext(), AppDetailsActivity.class);
			config.putExtra("filter", 2);
			config.putExtra("clickmode", 2);
			startActivity(config);
			break;
		case R.id.recording_config:
			config = new Intent(getBaseContext(),
					RecordingSourceActivity.class);
			startActivity(config);
			break;
		case R.id.attention_sina:
			final PTTService pttService = ((PttApplication) getApplicationContext())
					.getPttService();
			Intent loginIntent, mainIntent;
			// If there is no service yet, or the login state is anything other than 4, the user
			// goes to LoginActivity; only state 4 opens PTTMainActivity, reordered to the front if
			// it already exists.
			if (pttService == null) {
				loginIntent = new Intent(getApplicationContext(),
						LoginActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(loginIntent);
			} else {
				if (4 == pttService.getLoginState()) {
					mainIntent = new Intent(getApplicationContext(),
							PTTMainActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(mainIntent);
				} else {
					loginIntent = new Intent(getApplicationContext(),
							LoginActivity.class);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(loginIntent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		// Done in onCreate, before the options menu is built, so the overflow decision sees the
		// changed flag.
		disablePermanentMenuKey();
		((PttApplication) this.getApplicationContext())
				.registerActivity(SettingActivity.this);

		// Registers notificationReceiver and posts the notification with no label highlighted.
		showNotification(0);

		// 加载模式配置
		modePreferences = this.getSharedPreferences("EkeyMode",
				Context.MODE_PRIVATE);
		// Read before any view is configured, since the title and the hidden rows below depend on
		// it.
		eKeyMode = modePreferences.getInt("EKEYMODE", 0);

		lineText = (TextView) findViewById(R.id.textline);
		secondLineText = (TextView) findViewById(R.id.textline2);
		singleClickText = (TextView) findViewById(R.id.text_singleclick);
		titleText = (TextView) findViewById(R.id.title_text);
		doubleClickText = (TextView) findViewById(R.id.doubleclick_text);

		if (2 == eKeyMode) {
			getSupportActionBar().setTitle(getString(R.string.app_name));
		} else {
			getSupportActionBar().setTitle(getString(R.string.app_name_ekey));
		}

		recordingConfigLayout = (LinearLayout) findViewById(R.id.recording_config);
		singleClickLayout = (LinearLayout) findViewById(R.id.singleclick);
		doubleClickLayout = (LinearLayout) findViewById(R.id.doubleclick);
		sinaAttentionLayout = (RelativeLayout) findViewById(R.id.attention_sina);

		recordingSwitch = (Switch) findViewById(R.id.recording_switch);

		autoStartSwitch = (Switch) findViewById(R.id.autostart_switch);
		lockSwitch = (Switch) findViewById(R.id.lock_switch);
		answerInCallSwitch = (Switch) findViewById(R.id.answerincall_switch);
		answerInCallLayout = (LinearLayout) findViewById(R.id.layout_answerincall);

		recordingConfigLayout.setOnClickListener(this);
		singleClickLayout.setOnClickListener(this);
		doubleClickLayout.setOnClickListener(this);
		singleClickLayout.setOnLongClickListener(this);
		doubleClickLayout.setOnLongClickListener(this);
		sinaAttentionLayout.setOnClickListener(this);

		recordingSwitch.setOnCheckedChangeListener(this);

		autoStartSwitch.setOnCheckedChangeListener(this);
		lockSwitch.setOnCheckedChangeListener(this);
		answerInCallSwitch.setOnCheckedChangeListener(this);

		preferences = this.getSharedPreferences("preference_file",
				Context.MODE_PRIVATE);

		final boolean autoStart = preferences.getBoolean("auto_start",
				true);
		final boolean callRecord = preferences.getBoolean(
				"call_recording", true);
		final boolean lock = preferences.getBoolean("lock", true);
		final boolean answerInCall = preferences.getBoolean(
				"answer_incall", true);

		// A missing key restores as checked, since every default here is true.
		autoStartSwitch.setChecked(autoStart);
		recordingSwitch.setChecked(callRecord);
		lockSwitch.setChecked(lock);
		answerInCallSwitch.setChecked(answerInCall);

		// The answer-in-call row is hidden in every mode.
		answerInCallLayout.setVisibility(View.GONE);
		recordingLayout = (LinearLayout) findViewById(R.id.layout_recording);
		recordingText = (TextView) findViewById(R.id.text_recording);
		autoStartText = (TextView) findViewById(R.id.text_autostart);
		answerInCallText = (TextView) findViewById(R.id.text_answerincall);
		if (1 == eKeyMode) {
			autoStartText.setVisibility(View.GONE);
			doubleClickLayout.setVisibility(View.GONE);
			singleClickText.setText(getString(R.string.main_single_click));

		} else if (2 == eKeyMode) {
			// 移除录音配置选项
			recordingLayout.setVisibility(View.GONE);
			recordingConfigLayout.setVisibility(View.GONE);
			recordingText.setVisibility(View.GONE);
			answerInCallText.setVisibility(View.GONE);
			lineText.setVisibility(View.GONE);
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mediaButtonComponent = new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName());
		// Routes media button presses to MediaButtonReceiver; onDestroy unregisters the same
		// component.
		audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);

		// Created before the delayed check is posted, so checkForUpdate finds it set.
		updateChecker = new AppUpdater(this);
		
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The update check is scheduled only when Wi-Fi is connected at creation; otherwise no
		// check happens for this launch.
		boolean wifiFlag = wifiNetworkInfo.isConnected();
		
		if (wifiFlag) {
			System.out.println(">>>>>>wifi ok>>>>");
			final Handler handler = new Handler();
			// The Handler is created on the main thread, so UpdateRunnable, and any dialog it
			// shows, runs there 2000 ms later.
			handler.postDelayed(new UpdateRunnable(this), 2000);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_setting, menu);
		return true;
	}

	/**
	 * Tears down the whole app: it stops the four background services, removes this app's
	 * notifications, resets PreferenceState, releases the media button and receiver registrations,
	 * then ends the process.
	 */
	@Override
	protected void onDestroy() {
		stopService(new Intent(this, RecordingService.class));
		stopService(new Intent(this, ScreenService.class));
		stopService(new Intent(this, HeadsetService.class));
		stopService(new Intent(this, PressService.class));

		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		PreferenceState.appMode = 0;
		PreferenceState.active = false;
		audioManager
				.unregisterMediaButtonEventReceiver(mediaButtonComponent);

		unregisterReceiver(notificationReceiver);
		System.out.println(">>>>>>>>settingactivity onDestroy>>>>>>>");
		// System.exit ends the process at once, so all cleanup has to sit above this call.
		System.exit(0);
		super.onDestroy();
	}

	/**
	 * Back opens the home screen so the app stays in the background. The Back key is consumed, so
	 * super does not finish this screen (its onDestroy ends the app).
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// home跳到,不退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		} 
		// Any other key keeps its default handling.
		return super.onKeyDown(keyCode, event);
	}

	// 长按重置
	@Override
	public boolean onLongClick(final View v) {
		// A long press resets a click choice to the nothing option, in both its spinner index and
		// its label, and updates the visible label at once rather than waiting for onResume.
		final SharedPreferences settingPref = getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE);
		final SharedPreferences singleClickPreferences = getSharedPreferences(
				"preference_appdetail", Context.MODE_PRIVATE);
		final SharedPreferences doubleClickPreferences = getSharedPreferences(
				"doubleclick_preference_appdetail", Context.MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.singleclick:
			// Single click uses spinnerDefault and app_name, the same keys NotificationReceiver
			// writes, so this also undoes a choice made from the notification.
			settingPref.edit().putInt("spinnerDefault", 0).commit();
			singleClickPreferences
					.edit()
					.putString("app_name",
							getString(R.string.software_start_nothing))
					.commit();
			singleClickChooseText
					.setText(getString(R.string.software_start_nothing));
			break;
		case R.id.doubleclick:
			settingPref.edit()
					.putInt("doubleclick_spinnerDefault", 0).commit();
			doubleClickPreferences
					.edit()
					.putString("double_app_name",
							getString(R.string.software_start_nothing))
					.commit();
			doubleClickChooseText
					.setText(getString(R.string.software_start_nothing));
			break;
		default:
			break;
		}

		// Returning true consumes the long press, so no onClick follows it for the same touch.
		return true;
	}

	// 显示菜单图标
	@Override
	public boolean onMenuOpened(final int featureId, final Menu menu) {
		// Makes icons show in the action bar menu by calling the hidden setOptionalIconsVisible,
		// through reflection, on a menu whose class is named MenuBuilder; other menu classes are
		// left alone and failures are swallowed.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					final Method method = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					method.setAccessible(true);
					method.invoke(menu, true);
				} catch (final Exception e) {
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();

		if (id == R.id.set_action_about) {
			startActivity(new Intent(getApplicationContext(), AboutActivity.class));
		} else if (id == R.id.set_action_mode) {
			showModeDialog();
		} else if (id == R.id.set_action_exit) {
			showExitDialog();
		} else if (id == R.id.camera_img_file) {
			startActivity(new Intent(getApplicationContext(), CameraListActivity.class));
		} 
		// Each handled item still falls through to the superclass, and its return value is passed
		// back.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Refreshes both labels on every return to the screen, so choices made in
		// AppDetailsActivity or from the notification show up; missing keys show the nothing
		// option.
		final String singleClickName = getSharedPreferences(
				"preference_appdetail", Context.MODE_PRIVATE).getString(
				"app_name",
				getString(R.string.software_start_nothing));
		singleClickChooseText.setText(singleClickName);

		final String doubleClickName = getSharedPreferences(
				"doubleclick_preference_appdetail", Context.MODE_PRIVATE)
				.getString("double_app_name",
						getString(R.string.software_start_nothing));
		doubleClickChooseText.setText(doubleClickName);
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Looked up here so that both labels exist before onResume runs.
		singleClickChooseText = (TextView) findViewById(R.id.text_singleclick_choose);
		doubleClickChooseText = (TextView) findViewById(R.id.text_doubleclick_choose);

		super.onStart();
	}
}
