/*
 * A long press on any record row opens RecordFragment's clear-all dialog, whichever row was
 * pressed.
 */
package com.allador.ptt.ui;

import android.view.View;
import android.widget.AdapterView;

class RecordItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final RecordFragment fragment;
	
	 RecordItemLongClickListener(RecordFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.showClearAllDialog();
		return true; // handled: else the release also taps the row and opens the delete dialog over this one
	}
};
