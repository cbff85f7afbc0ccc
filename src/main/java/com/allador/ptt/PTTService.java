/*
 * Long-running service that owns the push-to-talk stack: a UDP connection, audio capture and
 * playback, a LoginManager for the session and a TalkManager for floor control. onCreate loads the
 * saved account into AppConfig, builds these parts, loads the two talk tones and registers
 * receivers for the heartbeat alarm and connectivity changes; onDestroy releases them. changeState
 * moves between states 0, 1 and 2 and ties the wake lock, heartbeat alarm and 40-second network
 * wait timer to them. View-update broadcasts go out only after markStarted, and the muted volume
 * lives in static fields shared by every instance.
 */
package com.allador.ptt;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import com.allador.main.R;
import com.allador.ptt.connection.LoginManager;
import com.allador.ptt.connection.SpeedTest;
import com.allador.ptt.connection.TalkManager;
import com.allador.ptt.domain.Group;
import com.allador.ptt.domain.User;
import com.allador.ptt.net.AppConfig;
import com.allador.ptt.net.EventLogger;
import com.allador.ptt.net.ReservedHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;

/*********************************************************************************************
 * 
 * 功能描述：对讲机核心服务
 *********************************************************************************************/
public class PTTService extends Service {
	private PttApplication app = null;
	/** 联系人缓存 */
	public ArrayList<User> contacts = null;
	/**
	 * Cleared by setContacts whenever the contact list is replaced.
	 */
	public Group contactCache = null;

	private AudioProcess audioProcess = null;
	private UdpConn udpConn = null;
	LoginManager sessionManager = null;
	TalkManager talkManager = null;

	private SoundPool acceptSound;
	private SoundPool releaseSound;

	public ReservedHolder dbManager = null;
	public EventLogger logger = null;

	/** 心跳定时 */
	private PendingIntent heartbeatIntent = null;

	/**
	 * Static, so it outlives one instance; onCreate resets it to false and markStarted sets it.
	 * While false, changeState(2) only records the state and sendViewUpdate sends nothing.
	 */
	private static boolean serviceStarted = false;

	private PowerManager.WakeLock wakeLock = null;
	private PowerManager powerManager;

	/** 状态变化 */
	private int currentState = 2;
	public ServiceMessageHandler messageHandler;

	boolean lastWifiEnabled = false;
	boolean lastGprsEnabled = false;
	boolean lastWifiConnected = false;
	boolean lastGprsConnected = false;

	// 用于超时操作
	private Timer networkTimer = null;
	/**
	 * Runs once, 40 s after startWaitNetworkResume; it and networkTimer are both null whenever no
	 * wait is pending.
	 */
	private ServiceMaintenanceTask networkResumeTask = null;

	/**
	 * Receives the repeating alarm set in startHeartbeatTimer.
	 */
	private BroadcastReceiver heartbeatReceiver = new HeartbeatReceiver(this);
	private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(
			this);

	
	/**
	 * Holds 0 or 1; static together with savedVolume so the saved level survives a new service
	 * instance.
	 */
	private static int volumeMuted = 0;
	private static int savedVolume;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding: clients reach the service through PttApplication.getPttService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("********** start service    ");

		((PttApplication) getApplicationContext()).setPttService(this);

		// 提供登录时需要的帐号名和密码
		SharedPreferences spf = getSharedPreferences("loginactivity",
				Context.MODE_PRIVATE);
		String spf_LoginName = spf.getString("loginName", "");
		String spf_LoginPwd = spf.getString("loginPwd", "");
		// The user id always gets the @ekey suffix, and isCurrentUser compares ids against this
		// full form.
		AppConfig.userId = spf_LoginName + "@ekey";
		AppConfig.password = spf_LoginPwd;
		System.out.println(">spf>>pttservice>>>>[spf_LoginName]>>>"
				+ spf_LoginName);
		// 初始化各管理类
		messageHandler = new ServiceMessageHandler(this);
		udpConn = new UdpConn(this);
		audioProcess = new AudioProcess(this);
		sessionManager = new LoginManager(this);
		talkManager = new TalkManager(this);
		app = PttApplication.getInstance();
		logger = new EventLogger();
		System.out.println("=======DB=NULL==222====");
		logger.logEvent("启动PTTService", AppConfig.logType);
		// 初始化说话提示声音
		if (acceptSound == null) {
			// Each pool holds one sample, so play(1, ...) in requestTalk and requestStopTalk
			// refers to it; load is asynchronous, so a play right after creation may be silent.
			acceptSound = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			acceptSound.load(this, R.raw.pttaccept, 1);
		}
		if (releaseSound == null) {
			releaseSound = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			releaseSound.load(this, R.raw.pttrelease, 1);
		}
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.allador.ptt.hartbeat.timer");
		// This action must match the Intent used in startHeartbeatTimer.
		registerReceiver(heartbeatReceiver, filter);
		powerManager = (PowerManager) PTTService.this
				.getSystemService(Context.POWER_SERVICE);
		
		final IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);

		serviceStarted = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.logEvent("退出PTTService", AppConfig.logType);
		// The wake lock and both timers are dropped first so no alarm or timer task reaches
		// managers that are being shut down.
		releaseWakeLock();
		stopHeartbeatTimer();
		stopWaitNetworkResume();
		System.out.println(">>>>>>>service ondestroy>>>>>>>");

		if (volumeMuted == 1)
			restoreVolume();

		// Timers are stopped before disconnect so none can fire on a closed session.
		sessionManager.stopAllTimers();
		sessionManager.disconnect();
		// disconnect() posts the "offline" notification 10: the service is gone, so its notification goes too
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(10);
		talkManager.stopPolling();

		audioProcess.releaseAudio();
		acceptSound.release();
		releaseSound.release();
		udpConn.stop();
		// Removes both receivers registered in onCreate; unregistering one that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(heartbeatReceiver);
		serviceStarted = false;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public void startConnect() {
		sessionManager.startConnect();
		// Talk state goes back to 0 whenever a new connection starts.
		talkManager.setState(0);
	}

	public void requestTalk() {
		talkManager.requestTalk();
		// Plays the tone at half volume on both channels, priority 0, no loop, normal rate.
		acceptSound.play(1, 0.5F, 0.5F, 0, 0, 1.0F);
	}

	public void requestStopTalk() {
		talkManager.requestStopTalk();
		releaseSound.play(1, 0.5F, 0.5F, 0, 0, 1.0F);
	}

	public int getTalkIndex() {
		return talkManager.getState();
	}

	/** 停止等待网络恢复的定时器 **/
	final void stopWaitNetworkResume() {
		// Both parts are checked separately, so a call with no pending wait does nothing.
		if (networkResumeTask != null) {
			System.out.println("PttServiceStopWaitNetworkResumeTimer");
			networkResumeTask.cancel();
			networkResumeTask = null;
		}
		if (networkTimer != null) {
			networkTimer.cancel();
			networkTimer = null;
		}
	}

	/** 初始化定时器 **/
	private void startWaitNetworkResume() {
		// Any earlier wait is cancelled first, so the 40 000 ms countdown restarts on each call
		// and only one task is scheduled at a time.
		stopWaitNetworkResume();
		if (networkTimer == null) {
			System.out.println("PttServiceStartWaitNetworkResumeTimer");
			networkTimer = new Timer();
			if (networkResumeTask == null) {
				networkResumeTask = new ServiceMaintenanceTask(this);
				networkTimer.schedule(networkResumeTask, 40 * 1000);
			}

		}
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	public static boolean isMobileDataEnabled(Context context) {
		boolean enabled = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getMobileDataEnabled is a hidden ConnectivityManager method reached by reflection; any
		// of the four caught failures leaves the result false.
		try {
			enabled = (Boolean) connectivityManager.getClass()
					.getDeclaredMethod("getMobileDataEnabled")
					.invoke(connectivityManager);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return enabled;
	}

	final void changeState(int operation) {
		// Records operation as the new state: 0 tears the session down fully, 1 suspends timers
		// and the wake lock but keeps the login, 2 resumes through onHeartbeatTimeout. Other
		// values change only currentState.
		switch (operation) {
		case 0:
			talkManager.reset();
			sessionManager.stopAllTimers();
			sessionManager.disconnect();
			releaseWakeLock(); // 释放锁
			stopHeartbeatTimer();
			sendViewUpdate();
			break;
		case 1:
			sessionManager.stopAllTimers();// 关闭所有定时器
			releaseWakeLock();
			stopHeartbeatTimer();
			sendViewUpdate();
			// getState still returns the previous state here, because currentState is overwritten
			// only at the end; e.g. from state 2, changeState(1) starts the 40 s wait, and a
			// changeState(2) within that time cancels it.
			if (2 == getState()) {
				startWaitNetworkResume();
			}
			break;
		case 2:
			// Before markStarted, entering state 2 only records the state and returns before the
			// common assignment below.
			if (!serviceStarted) {
				this.currentState = operation;
				return;
			}
			sessionManager.onHeartbeatTimeout();
			stopWaitNetworkResume();
			sendViewUpdate();
			break;
		}
		this.currentState = operation;
	}

	public boolean isSessionActive() {
		return sessionManager.isLoggedIn();
	}

	public void toggleSession() {
		// Logs out when logged in, otherwise connects.
		if (isSessionActive()) {
			sessionManager.sendLogoutRequest();
		} else {
			sessionManager.startConnect();
		}
	}

	public boolean isSpeaking() {
		return talkManager.isTalking();
	}

	public void stopSpeaking() {
		if (isSpeaking()) {
			talkManager.endSession();
		}
	}

	public void muteVolume() {
		// The music level is saved only on the first mute, so a second call cannot overwrite it
		// with 0; e.g. level 7 is saved and the stream set to 0, and restoreVolume later sets 7
		// again.
		if (volumeMuted == 0) {
			AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			savedVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			volumeMuted = 1;
		}
	}

	public void restoreVolume() {
		if (1 == volumeMuted) {
			AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
					savedVolume, 0);
			volumeMuted = 0;
		}
	}

	public void startSendingAudio() {
		udpConn.startSendingAudio(); // 发送语音
	}

	public void startReceivingAudio() {
		udpConn.startReceivingAudio(); // 接受语音
	}

	public void stopAudioSession() {
		udpConn.stopAudioSession(); // 等待语音状态
	}

	public void resetTalk() {
		talkManager.setState(0);
		talkManager.talkId = 65535;
		SpeedTest.abortTest();
	}

	public void markStarted() {
		if (!serviceStarted) {
			serviceStarted = true;
		}
		// From here on sendViewUpdate broadcasts, and one update goes out at once.
		sendViewUpdate();
	}

	/** 启动心跳定时器 **/
	public void startHeartbeatTimer(int interval) {
		System.out.println("PttServiceStartConnectionCheckRtcTimer");
		// Any existing alarm is cancelled first, so heartbeatIntent is null and a new alarm is
		// always set; the first beat comes interval ms from now, then every interval ms.
		stopHeartbeatTimer();
		if (heartbeatIntent == null) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			heartbeatIntent = PendingIntent.getBroadcast(this, 0,
					new Intent("com.allador.ptt.hartbeat.timer"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC_WAKEUP wakes the device for each beat, and the wake lock is released after
			// scheduling.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + interval, interval,
					heartbeatIntent);
		}
		releaseWakeLock();
	}

	public void updateTalkState(int state, int value) {
		talkManager.checkTalkId(state, value);
	}

	public void sendMessage(int type, int flag, String... params) {
		String log = "Send msg[" + type + "]: ";
		for (String param : params) {
			log = log + ", " + param;
		}
		udpConn.sendMessage(type, flag, params);
	}

	/** 添加联系人，已存在则忽略 **/
	public void addContact(User user) {
		// Ignored when the list was never set or user is null; a user whose u_lid is already
		// present is not added again.
		if (contacts == null || user == null) {
			return;
		}
		for (User existing : contacts) {
			if (existing.u_lid.equals(user.u_lid)) {
				return;
			}
		}
		contacts.add(user);
	}

	public void setContacts(ArrayList<User> contacts) {
		if (contacts != null) {
			// Null becomes an empty list, so later add and remove calls always have a list to work
			// on.
			this.contacts = contacts;
		} else {
			this.contacts = new ArrayList<User>();
		}
		// Dropping the cache makes it be rebuilt from the new list.
		contactCache = null;
	}

	/**
	 * Splits on a single delimiter and skips empty pieces, decoding each piece with the default
	 * charset. The loop runs to array.length inclusive to flush the last piece: for a,,b with a
	 * comma it adds a at i=1, skips i=2 because i equals start, and adds b at i=4.
	 */
	public void splitBytes(byte[] array, ArrayList<String> outputList,
			char delimiter) {
		int start = 0;
		for (int i = 0; i <= array.length; i++) {
			if (i < array.length && array[i] != delimiter) {
				continue;
			}
			if (i > start) {
				byte[] chunk = new byte[i - start];
				System.arraycopy(array, start, chunk, 0, i - start);
				outputList.add(new String(chunk));
			}
			start = i + 1;
		}
	}

	public boolean isCurrentUser(String currentUser) {
		// Compares against the full id built in onCreate, suffix included.
		if (currentUser != null && currentUser.equals(AppConfig.userId)) {
			return true;
		}
		return false;
	}

	public int getState() {
		return currentState;
	}

	public void setRemotePort(int port) {
		udpConn.setRemotePort(port);
	}

	public void sendAction(String action) {
		sendBroadcast(new Intent(action));
	}

	public int getLoginState() {
		return sessionManager.getState();
	}

	public void setTalkMode(int mode) {
		talkManager.setState(mode);
	}

	public void removeContact(String userId) {
		if (contacts == null || userId == null) {
			return;
		}
		for (User user : contacts) {
			if (userId.equals(user.u_lid)) {
				// Breaking right after remove stops the for-each iterator from advancing over the
				// modified list, which would throw ConcurrentModificationException.
				contacts.remove(user);
				break;
			}
		}

	}

	/** 获取说话状态 **/
	public int getTalkStatus() {
		return talkManager.getTalkId();
	}

	public void playPrompt(int which) {
		audioProcess.playPrompt(which);
	}

	public void addContactByName(String callName) {
		// Uses callName for the first three fields and fixed defaults for the rest; addContact
		// drops it if that u_lid is already present.
		User newUser = new User(callName, callName, callName, "", "", "", 0, 0,
				"", 99999);
		addContact(newUser);
	}

	public String getSessionPeer() {
		return talkManager.sessionPeer;
	}

	public String getCurrentSpeaker() {
		return talkManager.currentSpeaker;
	}

	public boolean isTonePending() {
		return talkManager.hasPeerSession;
	}

	public boolean isContactUpdatePending() {
		// Static flag on TalkManager, so it is shared by all TalkManager instances.
		return TalkManager.contactUpdatePending;
	}

	public void clearTonePending() {
		talkManager.hasPeerSession = false;
	}

	public void clearContactUpdatePending() {
		TalkManager.contactUpdatePending = false;
	}

	@Override
	public void sendBroadcast(Intent intent) {
		// Every broadcast from the service passes through here, including sendAction and
		// sendViewUpdate; it sends first, then formats the action and extras as {act = ...,
		// key=value,}.
		super.sendBroadcast(intent);
		StringBuilder logBuilder = new StringBuilder();
		logBuilder.append("{act = ");
		logBuilder.append(intent.getAction());
		logBuilder.append(", ");
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Set<String> keys = extras.keySet();
			for (String key : keys) {
				logBuilder.append(key);
				logBuilder.append('=');
				logBuilder.append(extras.get(key).toString());
				logBuilder.append(',');
			}
		}
		logBuilder.append("}");
	}

	public void sendViewUpdate() {
		// Dropped without a trace until markStarted.
		if (serviceStarted) {
			sendBroadcast(new Intent("com.allador.update.view"));
			System.out.println(">>>>>>>>>sendboradcast>>>BROADCAST_UPDATE_VIEW>>>>>>>>>>.");
		}
	}

	/** 停止计时器 **/
	public void stopHeartbeatTimer() {
		System.out.println(">>>>PttServiceStopConnectionCheckRtcTimer");

		// The null check makes repeated calls do nothing; resetting to null lets
		// startHeartbeatTimer create a new alarm.
		if (heartbeatIntent != null) {
			((AlarmManager) getSystemService(ALARM_SERVICE))
					.cancel(heartbeatIntent);
			heartbeatIntent = null;
		}
	}

	/** 释放设备锁 **/
	public void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public void acquireWakeLock() {
		if (wakeLock == null) {
			// Not reference counted, so one release frees it however often acquire ran; the null
			// check keeps at most one lock at a time.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"Ptt Tag");
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}

	public void reconnectUdp() {
		udpConn.reconnect();
	}

	public void pauseAudio() {
		udpConn.stopAudioSession();
		audioProcess.stopAudio();
		audioProcess.stopPrompt();
	}

	public void resumeAudio() {
		audioProcess.stopPrompt();
		udpConn.startSendingAudio();
		audioProcess.startRecord();
	}

	public void startListening() {
		// Resets the timing marks so the log measures from the start of playback.
		TimeLogger.reset();
		TimeLogger.mark("Start Listen");
		audioProcess.startPlay();
	}

	public void resetUdp() {
		udpConn.startReceivingAudio();
	}

	public String getServerHost() {
		// Fixed host name, not taken from preferences or AppConfig.
		return "ptt1.voice.example";
	}

	public TalkManager getTalkManager() {
		return talkManager;
	}

	public void logTalkIndex() {
		getTalkIndex();
	}
}
