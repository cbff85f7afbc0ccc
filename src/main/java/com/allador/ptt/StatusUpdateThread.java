/*
 * Polling loop that calls StatusReporter.refreshStatus whenever at least intervalMillis has passed
 * since the last refresh. It checks the clock continuously without sleeping and exits once
 * StatusReporter.running is false.
 */
package com.allador.ptt;

class StatusUpdateThread extends Thread {
	@Override
	public void run() {
		
		long before = System.currentTimeMillis();
		while (StatusReporter.running) {
			long now = System.currentTimeMillis();
			if (now >= (before + StatusReporter.intervalMillis)) {
				before = now;
				StatusReporter.refreshStatus();
			}
		}
	}
}
