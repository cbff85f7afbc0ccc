/*
 * Keeps the login screen's keep-login checkbox in step with preferences. Checking it stores
 * keep_login and keep_pwd as true and checks the password box; unchecking clears only keep_login.
 */
package com.allador.ptt;

import android.widget.CompoundButton;

class KeepLoginCheckListener implements CompoundButton.OnCheckedChangeListener {
	final LoginActivity loginActivity;

	KeepLoginCheckListener(LoginActivity activity) {
		loginActivity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			loginActivity.prefs.edit().putBoolean("keep_login", true).commit();
			loginActivity.prefs.edit().putBoolean("keep_pwd", true).commit();
			loginActivity.keepPwdBox.setChecked(true);
		} else {
			loginActivity.prefs.edit().putBoolean("keep_login", false).commit();
		}
	}
}
