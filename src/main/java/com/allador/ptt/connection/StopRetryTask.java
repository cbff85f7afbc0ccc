/*
 * While SpeedTest is STOPPING, resends the stop request with its report and schedules the next
 * attempt 500 ms later; once retriesLeft falls below 0 it reports a stop error instead, and it
 * exits quietly in any other state.
 */
package com.allador.ptt.connection;

import java.util.TimerTask;

class StopRetryTask extends TimerTask {
	private final int retriesLeft;
	private final int seq;
	private final int nextRetries;
	private final String message;

	StopRetryTask(int retriesLeft, int seq, String message, int nextRetries) {
		this.retriesLeft = retriesLeft;
		this.seq = seq;
		this.message = message;
		this.nextRetries = nextRetries;
	}

	public void run() {
		if (SpeedTest.state != SpeedTest.STOPPING) {
			return;
		}

		if (retriesLeft >= 0) {
			SpeedTest.sendStopRequest(seq, message);
			SpeedTest.scheduleStopRetry(seq, message, nextRetries);
		} else {
			SpeedTest.onStopTestError(seq, message);
		}
	}
}
