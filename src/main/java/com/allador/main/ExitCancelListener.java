/*
 * Negative-button handler for the settings exit dialog; its empty click leaves only the dialog's
 * own dismissal.
 */
package com.allador.main;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {
	final SettingActivity activity;
	ExitCancelListener(final SettingActivity settingActivity) {
		activity = settingActivity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
