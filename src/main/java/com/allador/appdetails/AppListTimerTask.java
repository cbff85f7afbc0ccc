/*
 * Runs on the Timer's thread and sends what=1 to the activity's RefreshHandler, which builds the
 * list on the main thread.
 */
package com.allador.appdetails;

import android.os.Message;

import java.util.TimerTask;

class AppListTimerTask extends TimerTask {
	final AppDetailsActivity activity;
	AppListTimerTask(AppDetailsActivity activity) {
		this.activity=activity;
	}
	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		activity.handler.sendMessage(msg);
	}
}
