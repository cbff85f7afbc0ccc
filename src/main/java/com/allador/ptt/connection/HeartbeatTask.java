package com.allador.ptt.connection;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {

	final TalkManager talkManager;

	HeartbeatTask(TalkManager talkManager) {
		this.talkManager = talkManager;
	}

	@Override
	public void run() {
		if (talkManager.talkId != 65535) {
			talkManager.sendKeepAlive();
		}
	}

}
