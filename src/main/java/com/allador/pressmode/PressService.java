package com.allador.pressmode;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.allador.common.PreferenceState;
import com.allador.main.R;
import com.allador.recording.RecordingService;
import com.allador.screenservice.ScreenService;

import java.util.Timer;
import java.util.TimerTask;

public class PressService extends Service {

	private String logTag = ">>>PressService";
	private Camera camera;
	private boolean flashOn = false;
	private boolean flashStopped = false;
	int tickCount = 0;
	TelephonyManager telephonyManager;

	private Vibrator vibrator = null;

	private SharedPreferences sharedPrefs;
	private SharedPreferences settingsPrefs;

	private BroadcastReceiver headsetReceiver = new HeadsetStateReceiver(this);
	private TimerTask tickTask;
	private Timer tickTimer;
	TickHandler tickHandler;

	private void startTicking() {
		tickCount = 0;

		if (null == tickTimer) {
			tickTimer = new Timer();
		}
		if (null == tickTask) {
			tickTask = new PressTickTask(this);
		}
	}

	void stopTicking() {
		tickCount = 0;
		if (null != tickTimer) {
			tickTimer.cancel();
			tickTimer = null;
		}
		if (null != tickTask) {
			tickTask.cancel();
			tickTask = null;
		}
	}

	private void turnOnFlash() {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_openflashlight_fail),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return;
			}
		}

		Parameters parameters = this.camera.getParameters();
		parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
		this.camera.setParameters(parameters);

		camera.startPreview();

		flashOn = true;
	}

	private void turnOffFlash() {
		if (camera != null) {
			Parameters parameters = this.camera.getParameters();
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			this.camera.setParameters(parameters);

			camera.stopPreview();
			camera.release();
			camera = null;
		}
		flashOn = false;
		flashStopped = true;
	}

	// Simulates a headset hook press (down and up), which answers a ringing call.
	public synchronized void sendMediaButtonPress() {
		try {
			Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_HEADSETHOOK);
			downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
			sendOrderedBroadcast(downIntent,
					"android.permission.CALL_PRIVILEGED");

			Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
			sendOrderedBroadcast(upIntent,
					"android.permission.CALL_PRIVILEGED");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onHeadsetPlugged() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"preference_file", Context.MODE_PRIVATE);
		int spinnerDefault = sharedPrefs.getInt("spinnerDefault", 0);
		boolean callRecord = sharedPreferences.getBoolean("call_recording",
				true);
		if (spinnerDefault == 0 && !callRecord) {
			boolean lock = sharedPreferences
					.getBoolean("lock", true);
			if (lock) {
				Intent intent = new Intent(this, ScreenService.class);
				intent.putExtra("screenmode", 1);
				startService(intent);
			}
		} else {
			if (!PreferenceState.disabled) {
				startTicking();
				if (tickTimer != null && tickTask != null) {
					tickTimer.schedule(tickTask, 0, 1000);
				}
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(200);
				if (flashOn) {
					turnOffFlash();
				}
			}
		}

	}

	public void onHeadsetUnplugged() {
		if (flashStopped) {
			flashStopped = false;
			stopTicking();
		} else {
			int spinnerDefault = sharedPrefs.getInt("spinnerDefault", 0);

			boolean callRecordEnabled = settingsPrefs.getBoolean(
					"call_recording", true);
			boolean inCallEnabled = settingsPrefs.getBoolean("answer_incall",
					true);

			// A short press: released within a few ticks of being pressed.
			if (4 > tickCount && tickCount > 0) {

				if (inCallEnabled
						&& TelephonyManager.CALL_STATE_RINGING == telephonyManager
								.getCallState()) {
					sendMediaButtonPress();
					stopTicking();
					return;
				}
				if (callRecordEnabled) {
					System.out.println(".........getCallState..."
							+ telephonyManager.getCallState());
					if (TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager
							.getCallState()) {
						startService(new Intent(PressService.this,
								RecordingService.class));
						stopTicking();
						return;
					}
				}
				if (1 == spinnerDefault) {
					turnOnFlash();
				} else {
					Intent intent = new Intent(this, ScreenService.class);
					intent.putExtra("screenmode", 0);
					startService(intent);
				}
			}
			stopTicking();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(logTag, "start onBind~~~");
		return null;
	}

	@Override
	public void onCreate() {
		Log.e(logTag, "start onCreate~~~");
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tickHandler = new TickHandler(this);

		sharedPrefs = getSharedPreferences("SharedPreferences",
				Context.MODE_PRIVATE);
		settingsPrefs = getSharedPreferences("preference_file",
				Context.MODE_PRIVATE);

		IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetFilter.setPriority(Integer.MAX_VALUE);

		registerReceiver(headsetReceiver, headsetFilter);

		startForeground(1, new Notification());

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.e(logTag, "start onDestroy~~~");
		if (null != tickTimer) {
			tickTimer.cancel();
		}
		tickTimer = null;

		turnOffFlash();
		unregisterReceiver(headsetReceiver);

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(logTag, "start onStart~~~");
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(logTag, "start onUnbind~~~");
		return super.onUnbind(intent);
	}

}
