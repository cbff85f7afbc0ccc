/*
 * Timer task that tears down the PTT connection: it resets talk state, stops session timers,
 * disconnects, releases the wake lock, stops heartbeats and updates the view.
 */
package com.allador.ptt;

import java.util.TimerTask;

class ServiceMaintenanceTask extends TimerTask {
	final PTTService service;
	ServiceMaintenanceTask(PTTService s) {
		service = s;
	}
	
	@Override
	public void run() {
		service.talkManager.reset();
		service.sessionManager.stopAllTimers();
		service.sessionManager.disconnect();
		service.releaseWakeLock();
		service.stopHeartbeatTimer();
		service.sendViewUpdate();
		service.stopWaitNetworkResume();
	}
}
