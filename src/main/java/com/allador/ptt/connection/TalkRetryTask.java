/*
 * Timer task scheduled 500 ms after each invite send. It repeats the invite only while the manager
 * is still in state 5, so any change of state stops the retries.
 */
package com.allador.ptt.connection;

import java.util.TimerTask;

class TalkRetryTask extends TimerTask {

	final TalkManager talkManager;

	TalkRetryTask(TalkManager talkManager) {
		this.talkManager = talkManager;
	}

	@Override
	public void run() {
		if (talkManager.state == 5) {
			talkManager.retryMemberInvite();
		}
	}

}
