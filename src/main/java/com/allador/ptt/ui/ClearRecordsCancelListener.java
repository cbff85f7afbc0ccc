/*
 * Does nothing when its dialog button is clicked, so choosing it simply lets the dialog close.
 */
package com.allador.ptt.ui;

import android.content.DialogInterface;

class ClearRecordsCancelListener implements DialogInterface.OnClickListener {
	final RecordFragment fragment;
	
	ClearRecordsCancelListener(RecordFragment instance) {
		fragment = instance;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
