/*
 * Dialog click listener that keeps a reference to the main activity and takes no action when any
 * of its buttons is clicked.
 */
package com.allador.ptt;

import android.content.DialogInterface;

class CancelNoticeListener implements DialogInterface.OnClickListener {
	final PTTMainActivity mainActivity;

	CancelNoticeListener(PTTMainActivity activity) {
		mainActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
