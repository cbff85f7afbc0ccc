package com.allador.ptt;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.allador.ptt.net.AppConfig;

/**
 * Call state listener for the main activity. It logs incoming calls under the contact name looked
 * up for the trimmed number, and when a call goes off-hook it stops any ongoing PTT talk before
 * logging the call.
 */
class PhoneCallStateListener extends PhoneStateListener {
	final PTTMainActivity mainActivity;

	PhoneCallStateListener(PTTMainActivity activity) {
		mainActivity = activity;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:// 来电
			mainActivity.pttService.logger.logEvent(mainActivity.getContactName(
					incomingNumber.trim(), mainActivity.getApplicationContext())
					+ " 来电", AppConfig.callLogType);
			System.out.println("<<<<<<<<<来电<<<<<<");
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:// 接听
			// Stops speaking only if the service reports it is speaking.
			if (mainActivity.pttService.isSpeaking()) {
				mainActivity.pttService.stopSpeaking();
			}
			mainActivity.pttService.logger.logEvent("手机电话通话中", AppConfig.callLogType);
			System.out.println("<<<<<<<<<手机电话中<<<<<<");
			break;
		case TelephonyManager.CALL_STATE_IDLE:// 空闲
			System.out.println("<<<<<<<<<手机电话空闲<<<<<<");
			break;
		default:
			break;
		}
		// The base handler runs after every case, including the default.
		super.onCallStateChanged(state, incomingNumber);
	}

}
