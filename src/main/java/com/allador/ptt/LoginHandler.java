package com.allador.ptt;

import android.os.Handler;
import android.os.Message;

class LoginHandler extends Handler {
	final LoginActivity loginActivity;

	LoginHandler(LoginActivity activity) {
		loginActivity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1: // login timer
			// The timer message retries login only while a login is requested; otherwise it is
			// dropped.
			if (loginActivity.loginRequested) {
				loginActivity.login();
			}
			break;
		default:
			super.handleMessage(message);
			break;
		}
	}
}
