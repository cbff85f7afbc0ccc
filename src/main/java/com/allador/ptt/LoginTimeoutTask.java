/*
 * Timer task that posts message 1 to the login handler, so the login-timer work runs on that
 * handler's thread, not the timer's.
 */
package com.allador.ptt;

import android.os.Message;

import java.util.TimerTask;

class LoginTimeoutTask extends TimerTask {
	final LoginActivity loginActivity;

	LoginTimeoutTask(LoginActivity activity) {
		loginActivity = activity;
	}

	@Override
	public void run() {
		Message message = new Message();
		message.what = 1;
		loginActivity.loginHandler.sendMessage(message);
	}
}
