/*
 * Timer task that, if the login activity is still flagged as logging in when it runs, broadcasts a
 * LOGIN intent with RESULT -1.
 */
package com.allador.ptt;

import android.content.Intent;

import java.util.TimerTask;

class LoginResultTask extends TimerTask {
	final LoginActivity loginActivity;

	LoginResultTask(LoginActivity activity) {
		loginActivity = activity;
	}

	@Override
	public void run() {
		if (loginActivity.loggingIn) {
			Intent intent = new Intent("LOGIN");
			intent.putExtra("RESULT", -1);
			loginActivity.sendBroadcast(intent);
		}
	}
}
