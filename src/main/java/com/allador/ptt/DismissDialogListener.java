/*
 * Dialog click listener that holds the main activity and does nothing on click, whichever button
 * is pressed.
 */
package com.allador.ptt;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final PTTMainActivity mainActivity;

	DismissDialogListener(PTTMainActivity activity) {
		mainActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
