/*
 * Click handler for the delete-record dialog's negative button; it does nothing, so the dialog
 * just closes.
 */
package com.allador.ptt.ui;

import android.content.DialogInterface;

class RecordCancelListener implements DialogInterface.OnClickListener {
	final RecordFragment fragment;
	
	RecordCancelListener(RecordFragment instance) {
		fragment = instance;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
