/*
 * Dialog click handler that holds the main activity; any button it is attached to calls
 * applyKeyMode with 1.
 */
package com.allador.main;

import android.content.DialogInterface;

class MainModeOneListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	MainModeOneListener(final MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.applyKeyMode(1);
	}
};
