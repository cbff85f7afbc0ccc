package com.allador.ptt;

import android.os.Handler;
import android.os.Message;

class StatusHandler extends Handler {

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
