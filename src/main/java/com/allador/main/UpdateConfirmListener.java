/*
 * Positive-button handler for the update dialog; it starts the update through the activity's
 * shared AppUpdater, which onCreate creates.
 */
package com.allador.main;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final SettingActivity activity;
	UpdateConfirmListener(final SettingActivity settingActivity) {
		activity = settingActivity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.updateChecker.startUpdate();
	}
}
