/*
 * Negative-button handler for the update dialog; its empty click only lets the dialog dismiss
 * without updating.
 */
package com.allador.main;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
	final SettingActivity activity;
	UpdateCancelListener(final SettingActivity settingActivity) {
		activity = settingActivity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
