/*
 * Positive-button handler for the settings exit dialog; it casts the activity's application
 * context to PttApplication and calls finishAll on it.
 */
package com.allador.main;

import android.content.DialogInterface;

import com.allador.ptt.PttApplication;

class ExitConfirmListener implements DialogInterface.OnClickListener {
	final SettingActivity activity;
	ExitConfirmListener(final SettingActivity settingActivity) {
		activity = settingActivity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		((PttApplication) activity.getApplicationContext()).finishAll();
	}
}
