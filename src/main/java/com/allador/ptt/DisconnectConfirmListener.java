/*
 * Dialog click listener that tells the main activity's PTT service to stop speaking, whichever
 * button index it receives.
 */
package com.allador.ptt;

import android.content.DialogInterface;

class DisconnectConfirmListener implements DialogInterface.OnClickListener {
	final PTTMainActivity mainActivity;

	DisconnectConfirmListener(PTTMainActivity activity) {
		mainActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mainActivity.pttService.stopSpeaking();
	}
}
