/*
 * Main-thread handler for status updates: a what-0 message copies StatusReporter.describe() into
 * statusView when a view is set, and every message is then passed to the base Handler method.
 */
package com.allador.ptt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class StatusHandler extends Handler {
	StatusHandler() {
		super(Looper.getMainLooper()); // 状态视图只能在主线程更新
	}

	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 0:
			if (StatusReporter.statusView != null) {
				StatusReporter.statusView.setText(StatusReporter.describe());
			}
			break;
		}
		super.handleMessage(msg);
	}
}
