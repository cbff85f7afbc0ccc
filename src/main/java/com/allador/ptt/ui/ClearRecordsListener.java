/*
 * Handles confirming the clear-all dialog. It asks the data cache to clear every record. On
 * success it empties the fragment's list and redraws it; on failure it shows a toast.
 */
package com.allador.ptt.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.allador.main.R;

class ClearRecordsListener implements DialogInterface.OnClickListener {
	final RecordFragment fragment;
	
	ClearRecordsListener(RecordFragment instance) {
		fragment = instance;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean deleteSuccess = fragment.app.dataCache.clearRecords();
		if(deleteSuccess) {
			// Emptying the list in place keeps the same records object that loadRecords and the
			// delete listener work on.
			fragment.records.removeAll(fragment.records);
			fragment.adapter.updateMessages(fragment.records);
		} else {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ptt_record_delete_fail), 
				Toast.LENGTH_SHORT).show();
		}
	}
}
