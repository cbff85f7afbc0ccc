/*
 * Positive-button handler for the headset dialog: a click asks the service to mark the wired
 * headset as disconnected, using the context given at construction.
 */
package com.allador.headset;

import android.content.Context;
import android.content.DialogInterface;

class DialogPositiveListener implements DialogInterface.OnClickListener {
	final HeadsetService service;
	/** Instance of Context. */
    private final Context context;

	DialogPositiveListener(HeadsetService service, Context context) {
		this.service = service;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		service.setHeadsetDisconnected(context);
	}
}
