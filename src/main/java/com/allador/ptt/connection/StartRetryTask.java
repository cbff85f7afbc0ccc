package com.allador.ptt.connection;

import java.util.TimerTask;

/**
 * Resends the start request every 500 ms while STARTING. Once retriesLeft drops below 0 the test
 * fails instead. It exits quietly once state leaves STARTING.
 */
class StartRetryTask extends TimerTask {
	private final int retriesLeft;
	private final int seq;
	private final int nextRetries;

	StartRetryTask(int retriesLeft, int seq, int nextRetries) {
		this.retriesLeft = retriesLeft;
		this.seq = seq;
		this.nextRetries = nextRetries;
	}

	public void run() {
		if (SpeedTest.state != SpeedTest.STARTING) {
			return;
		}

		if (retriesLeft >= 0) {
			SpeedTest.sendStartRequest(seq);
			SpeedTest.scheduleStartRetry(seq, nextRetries);
		} else {
			SpeedTest.onStartTestFailed();
		}
	}
}
