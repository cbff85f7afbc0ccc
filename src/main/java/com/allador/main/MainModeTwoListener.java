/*
 * Dialog click handler that holds the main activity; any button it is attached to calls
 * applyKeyMode with 2.
 */
package com.allador.main;

import android.content.DialogInterface;

class MainModeTwoListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	MainModeTwoListener(final MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.applyKeyMode(2);
	}
}
