/*
 * Handles the timer's what=1 message on the main thread: it builds the app list, then stops the
 * timer, and passes other messages to Handler.
 */
package com.allador.appdetails;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	final AppDetailsActivity activity;
	RefreshHandler(AppDetailsActivity activity){
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.setupList();
			activity.stopTimer();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
