/*
 * Dialog click listener that finishes the main activity when clicked, ignoring which button index
 * is passed.
 */
package com.allador.ptt;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final PTTMainActivity mainActivity;

	ExitDialogListener(PTTMainActivity activity) {
		mainActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mainActivity.finish();
	}
}
