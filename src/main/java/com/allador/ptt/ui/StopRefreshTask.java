/*
 * Posted by showLoadSuccess to end the list view's pull refresh.
 */
package com.allador.ptt.ui;

class StopRefreshTask implements Runnable {
	final RecordFragment fragment;
	
	StopRefreshTask(RecordFragment instance) {
		fragment = instance;
	}
	
	@Override
	public void run() {
		fragment.listView.stopRefresh();
	}
}
