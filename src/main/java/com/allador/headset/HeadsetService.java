/*
 * Watches wired headset plug events and, on insertion, shows a system alert dialog with two
 * buttons. onCreate registers a HeadsetStateReceiver for ACTION_HEADSET_PLUG at the highest
 * priority, and onDestroy unregisters it, so events are handled only between those calls. The
 * receiver opens the dialog on plug-in and cancels the stored dialog on removal. The dialog's
 * positive button calls setHeadsetDisconnected.
 */
package com.allador.headset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.allador.main.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class HeadsetService extends Service {
	Dialog dialog;
	private String logTag = ">>>HeadsetService";
	private BroadcastReceiver headsetReceiver = new HeadsetStateReceiver(this);
	
	/**
	 * Calls AudioManager.setWiredDeviceConnectionState through reflection with device 4, state 0
	 * and name "headset". If any reflective step throws, it falls back to a sticky
	 * ACTION_HEADSET_PLUG broadcast carrying state 0, and a failure of that broadcast is only
	 * printed.
	 */
	final void setHeadsetDisconnected(Context context) {
		try {
			Class<?> audioManagerClazz = Class.forName("android.media.AudioManager");
			Constructor<?> audioManagerCon = audioManagerClazz.getConstructor(Context.class);
			Method setWiredDeviceConnectionState = audioManagerClazz.getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class);
			Object audioManager = audioManagerCon.newInstance(context);
			int state = 0;
			String name = "headset";
			int device = 4;
			setWiredDeviceConnectionState.invoke(audioManager, device, state, name);// 为有线设备设置连接状态
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY); //有这个才能由动态注册的监听器接收到
			intent.putExtra("state", 0); //拔出
			intent.putExtra("name", "headset");
			intent.putExtra("microphone", 1);
			try {
				context.sendStickyBroadcast(intent);// 发一个粘性广播
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	protected void showModeDialog(Context context) {
		// The dialog is kept in a field so HeadsetStateReceiver can cancel it on removal; being
		// non-cancelable, the back key cannot close it.
		dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_mode_title))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.dialog_mode_button1), new DialogPositiveListener(this,context))
				.setNegativeButton(getString(R.string.dialog_mode_button2), new DialogNegativeListener(this)).create();
		// A Service has no window token of its own, so the dialog needs a system alert window type
		// before it can be shown.
		dialog.getWindow().setType(
				android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	@Override
	public IBinder onBind(Intent intent) {		
		Log.e(logTag, "start onBind~~~");
		// Binding is not supported; clients get no IBinder.
		return null;
	}


	@Override
	public void onCreate() {
		Log.e(logTag, "start onCreate~~~");
		IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetFilter.setPriority(Integer.MAX_VALUE); //设置优先级 ，越大优先级越高
		registerReceiver(headsetReceiver, headsetFilter);
	}

	@Override
	public void onDestroy() {
		Log.e(logTag, "start onDestroy~~~");
		unregisterReceiver(headsetReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(logTag, "start onStart~~~");
		super.onStart(intent, startId);
	}
	
	
}
