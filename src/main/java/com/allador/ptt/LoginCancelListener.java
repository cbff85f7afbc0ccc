package com.allador.ptt;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnClickListener {
	final LoginActivity loginActivity;

	LoginCancelListener(LoginActivity activity) {
		loginActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		// Clearing loginRequested makes a pending timer message skip the login retry.
		loginActivity.loginRequested = false;
		dialog.cancel();
		loginActivity.cancelTimeout();
		loginActivity.loginButton.setEnabled(true);
	}
}
