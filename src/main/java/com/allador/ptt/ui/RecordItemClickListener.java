/*
 * A tap on a record row asks RecordFragment to show the delete dialog for that row, passing the
 * list position through unchanged.
 */
package com.allador.ptt.ui;

import android.view.View;
import android.widget.AdapterView;

class RecordItemClickListener implements AdapterView.OnItemClickListener {

	final RecordFragment fragment;
	
	 RecordItemClickListener(RecordFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.showDeleteRecordDialog(position);
	}
}
