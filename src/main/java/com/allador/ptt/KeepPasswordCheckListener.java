/*
 * Mirrors the keep-login listener for the password checkbox. Checking stores only keep_pwd;
 * unchecking also clears keep_login and unchecks the login box, so keep_login is not left on
 * without keep_pwd.
 */
package com.allador.ptt;

import android.widget.CompoundButton;

class KeepPasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
	final LoginActivity loginActivity;

	KeepPasswordCheckListener(LoginActivity activity) {
		loginActivity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			loginActivity.prefs.edit().putBoolean("keep_pwd", true).commit();
		} else {
			loginActivity.prefs.edit().putBoolean("keep_pwd", false).commit();
			loginActivity.prefs.edit().putBoolean("keep_login", false).commit();
			loginActivity.keepLoginBox.setChecked(false);
		}
	}
}
