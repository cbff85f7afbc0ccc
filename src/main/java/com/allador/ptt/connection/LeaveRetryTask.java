/*
 * Timer task that resends the leave request, except when talkManager.talkId holds 65535 at the
 * moment it fires.
 */
package com.allador.ptt.connection;

import java.util.TimerTask;

class LeaveRetryTask extends TimerTask {

	final TalkManager talkManager;

	LeaveRetryTask(TalkManager talkManager) {
		this.talkManager = talkManager;
	}

	@Override
	public void run() {
		if (talkManager.talkId != 65535) {
			talkManager.sendLeaveRequest();
		}
	}

}
