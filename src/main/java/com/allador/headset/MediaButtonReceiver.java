/*
 * Sorts headset media-button broadcasts into single clicks, double clicks and long presses, and
 * posts them to a MediaKeyHandler that calls back into handleKeyPress or the double-click handler.
 * Key-down events are dropped after an optional vibration. Each key-up is compared with the
 * previous release time kept in the "DoubleClickTime" preferences. The static handlers and
 * doubleClickPending flag are shared across receiver instances, while context and settings are set
 * in onReceive and read later by the handler.
 */
package com.allador.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.allador.main.R;
import com.allador.ptt.PTTService;
import com.allador.ptt.PttApplication;
import com.allador.screenservice.ScreenService;

@SuppressWarnings("deprecation")
public class MediaButtonReceiver extends BroadcastReceiver {
	private SharedPreferences ekeyPrefs;
	private int ekeyMode;
	SharedPreferences settings;
	Context context;
	private long firstClickTime = 0;
	private long clickTime = 0;
	static final int MSG_SINGLE_CLICK = 100;
	static final int MSG_DOUBLE_CLICK = 200;
	static final int MSG_LONG_PRESS = 300;
	static DoubleClickActionHandler doubleClickHandler;
	static boolean doubleClickPending = false;
	private static SingleClickActionHandler singleClickHandler;
	private Vibrator vibrator = null;
	private PTTService pttService = null;
	private Handler handler = new MediaKeyHandler(this);

	
	/**
	 * Handles a single click. While the PTT service reports speaking, talk index 0 calls
	 * requestTalk and 1 calls requestStopTalk. Otherwise a pending double-click flag is cleared
	 * and the click is dropped. Failing that, spinnerDefault 0 starts ScreenService when "lock" is
	 * on, and any other value goes to the single-click handler.
	 */
	final void handleKeyPress() {
		if(pttService != null && pttService.isSpeaking()){
			switch (pttService.getTalkIndex()) {
			case 0:
				System.out.println("****talk request***** ");
				pttService.requestTalk();
				break;
			case 1:
				System.out.println("****stop talk request***** ");
				pttService.requestStopTalk();
				break;
			}
		}else{
			if (!doubleClickPending) {
				int spinnerDefault = settings.getInt("spinnerDefault", 0);
				if (0 == spinnerDefault) {
					SharedPreferences preferences = 
							context.getSharedPreferences("preference_file", Context.MODE_PRIVATE);
					boolean locked = preferences
							.getBoolean("lock", true);
					if (locked) {
						context.startService(new Intent(context,
								ScreenService.class));
					}
				} else {
					singleClickHandler.handleClick();
				}
			} else {
				doubleClickPending = false;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		// The application context must be a PttApplication; a null PTT service skips the talk
		// branch.
		pttService = ((PttApplication)context.getApplicationContext()).getPttService();
		ekeyPrefs = context.getSharedPreferences(
				"EkeyMode", Context.MODE_PRIVATE);
		ekeyMode = ekeyPrefs.getInt("EKEYMODE", 0);
		// 判断是否是耳机按钮事件
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			System.out.println("不是耳机按钮事件");
			return;
		}
		// 得到事件信息
		KeyEvent keyEvent = intent
				.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (null == keyEvent) {
			System.out.println("没有耳机按钮事件");
			return;
		}
		// 判断键是否被抬起
		boolean isActionUp = (keyEvent.getAction() == KeyEvent.ACTION_UP);
		if (!isActionUp) {
			System.out.println("========过滤按下事件");
			if(2 == ekeyMode){
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		    	vibrator.vibrate(100);
			}
			return;
		}
		
		
		// Handlers are built once from the first context seen and reused by every later broadcast.
		if (null == singleClickHandler) {
			singleClickHandler = new SingleClickActionHandler(context);
		}
		if (null == doubleClickHandler) {
			doubleClickHandler = new DoubleClickActionHandler(context);
		}
		settings = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences clickTimePrefs = context.getSharedPreferences("DoubleClickTime", Context.MODE_PRIVATE);

		// The previous release time is read before the current one is stored, so the gap spans two
		// consecutive key-ups.
		firstClickTime = clickTimePrefs.getLong("DoubleFirstClickTime", 0);
		clickTime=System.currentTimeMillis();
		//将新的第一次时间记录下来
		clickTimePrefs.edit().putLong("DoubleFirstClickTime", clickTime).commit();
		long pressDuration=keyEvent.getEventTime()-keyEvent.getDownTime();
		int keyCode = keyEvent.getKeyCode();
		//用于多线程的消息参数
		Message msg =Message.obtain();       
		Bundle data = new Bundle();
    	data.putInt("key_code", keyCode);
    	msg.setData(data);
    	
		System.out.println("---------eventTime------------" + pressDuration);
		SharedPreferences doubleclick_appdetail = context.getSharedPreferences(
				"doubleclick_preference_appdetail", Context.MODE_PRIVATE);
		String appName = doubleclick_appdetail.getString("double_app_name",
				context.getString(R.string.software_start_nothing));

		//如果用户设置双击键时没有选择应用程序则不区分双击事件
		if (!context.getString(R.string.software_start_nothing).equals(appName)
				&& !"".equals(appName) && appName != null) {		
			// Example: releases at 5000 and 5600 ms give a 600 ms gap, a double click. In ekey
			// mode 2 the stored time is reset to 0, so a third quick release is not paired again,
			// and queued single and long messages are removed. A gap of 0 or of 1000 ms or more is
			// not a double click.
			if ((clickTime - firstClickTime < 1000) && (clickTime - firstClickTime > 0)) {
				if(2 == ekeyMode){
				    firstClickTime = 0;
				    clickTime=0;
				    clickTimePrefs.edit().putLong("DoubleFirstClickTime", 0).commit();
					msg.what = MSG_DOUBLE_CLICK;
					handler.removeMessages(MSG_LONG_PRESS);
					handler.removeMessages(MSG_SINGLE_CLICK);
					handler.sendMessage(msg);
				}
			}else{
				if(pressDuration>1000){
					msg.what = MSG_LONG_PRESS;
					// Delaying by 1000 ms leaves room for a following release to remove the
					// message as part of a double click.
					handler.sendMessageDelayed(msg, 1000);
				}else{
					if(2 == ekeyMode){
						msg.what = MSG_SINGLE_CLICK;
						handler.sendMessageDelayed(msg, 1000);
					}
				}
			}
			abortBroadcast();
		} else {
			// With no app configured, double clicks are not detected: a short press posts a single
			// click at once, and a long one posts after 1000 ms.
			if(pressDuration>1000){
				msg.what = MSG_LONG_PRESS;
				handler.sendMessageDelayed(msg, 1000);
			}else{
				msg.what = MSG_SINGLE_CLICK;
				handler.sendMessageDelayed(msg, 0);
			}

		}

	}


}
