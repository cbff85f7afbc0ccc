/*
 * Posted by onRefresh to reload records as a non-first load.
 */
package com.allador.ptt.ui;

class ReloadRecordsTask implements Runnable {
	final RecordFragment fragment;
	
	ReloadRecordsTask(RecordFragment instance) {
		fragment = instance;
	}
	
	@Override
	public void run() {
		fragment.loadRecords(false);
	}
}
