/*
 * Negative-button handler for the headset dialog; its click does nothing beyond the dialog's own
 * dismissal.
 */
package com.allador.headset;

import android.content.DialogInterface;

class DialogNegativeListener implements DialogInterface.OnClickListener {
	final HeadsetService service;

	DialogNegativeListener(HeadsetService service) {
		this.service = service;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
