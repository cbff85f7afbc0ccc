/*
 * Performs the action chosen for a headset single click when MediaButtonReceiver.handleKeyPress
 * calls handleClick. A click first switches off a torch this object lit. Otherwise it answers a
 * ringing call with a synthesized headset-hook press if "answer_incall" is on (default true). If
 * neither applies, it lights the torch or starts ScreenService with extra click 1. The camera and
 * flashOn fields keep torch state between clicks.
 */
package com.allador.headset;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.allador.main.R;
import com.allador.screenservice.ScreenService;

public class SingleClickActionHandler {
	private Context context;
	private SharedPreferences preferences;
	/**
	 * Non-null only while this object holds the camera for the torch; a held camera is reused
	 * rather than reopened.
	 */
	private Camera camera;
	private boolean flashOn = false;
	private SharedPreferences sps;
	TelephonyManager telephonyManager;

	public SingleClickActionHandler(Context context) {
		this.context = context;
		preferences = this.context.getSharedPreferences("preference_file",
				Context.MODE_PRIVATE);
		sps = this.context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);

	}

	public void turnOnFlashlight() {
		if (camera == null) {
			try {
				// On failure to open, the user sees a toast, flashOn stays false and no camera is
				// held.
				camera = Camera.open();
			} catch (Exception e) {
				Toast.makeText(context,
						context.getString(R.string.toast_openflashlight_fail),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return;
			}
		}
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(params);
		camera.startPreview();
		flashOn = true;
	}

	public void turnOffFlashlight() {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();
			// The camera is released and cleared so a later turnOnFlashlight opens it again.
			camera.release();
			camera = null;
		}
		flashOn = false;
	}

	@SuppressWarnings("deprecation")
	public void handleClick() {
		if (flashOn) {
			turnOffFlashlight();
			flashOn = false;
		} else {
			int spinnerDefault = sps.getInt("spinnerDefault", 0);
			boolean isAnswerIncallEnabled = preferences.getBoolean(
					"answer_incall", true);
			// 来电响铃时优先用该键接听
			if (isAnswerIncallEnabled
					&& (TelephonyManager.CALL_STATE_RINGING == telephonyManager
					.getCallState())) {
				sendHeadsetHookEvent();
			} else {
				// Value 1 of "spinnerDefault" selects the torch; 0, the default, and every other
				// value start ScreenService.
				if (1 == spinnerDefault) {
					turnOnFlashlight();
				} else {
					Intent it = new Intent(context, ScreenService.class);
					it.putExtra("click", 1);
					context.startService(it);
				}
			}
		}
	}

	/**
	 * Simulates a full headset-hook press, down then up, as ordered ACTION_MEDIA_BUTTON broadcasts
	 * restricted to CALL_PRIVILEGED holders; exceptions are printed and swallowed.
	 */
	public synchronized void sendHeadsetHookEvent() {
		try {
			Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_HEADSETHOOK);
			downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
			this.context.sendOrderedBroadcast(downIntent,
					"android.permission.CALL_PRIVILEGED");
			Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
			context.sendOrderedBroadcast(upIntent,
					"android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
