/*
 * Timer task that, when it fires, posts a message with what = 1 to the TalkManager's handler,
 * which TalkHandler treats as a join timeout.
 */
package com.allador.ptt.connection;

import android.os.Message;

import java.util.TimerTask;

class JoinTimeoutTask extends TimerTask {

	final TalkManager talkManager;

	JoinTimeoutTask(TalkManager talkManager) {
		this.talkManager = talkManager;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		talkManager.handler.sendMessage(msg);
	}
}
