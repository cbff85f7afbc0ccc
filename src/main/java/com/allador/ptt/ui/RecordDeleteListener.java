/*
 * Deletes one record after confirmation. It removes the record by id from the data cache and, only
 * if that succeeds, from the fragment's list, then redraws. A failure shows a toast instead.
 */
package com.allador.ptt.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.allador.main.R;

class RecordDeleteListener implements DialogInterface.OnClickListener {
	final RecordFragment fragment;
	private final int position;
	
	RecordDeleteListener(RecordFragment instance, int position) {
		fragment = instance;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// position is one more than the records index, e.g. position 3 refers to records entry 2.
		int id = fragment.records.get(position - 1).id;
		if(fragment.app.dataCache.deleteRecord(id)) {
			fragment.records.remove(position - 1);
			fragment.adapter.updateMessages(fragment.records);
		} else {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ptt_record_delete_fail), 
				Toast.LENGTH_SHORT).show();
		}		
	}
}
