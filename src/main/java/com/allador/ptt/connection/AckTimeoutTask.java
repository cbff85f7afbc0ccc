/*
 * Each tick counts a missed heartbeat ack and resends the heartbeat; at 20 misses it stops
 * waiting, sets login state 0 and rearms the heartbeat timer with 30000.
 */
package com.allador.ptt.connection;

import java.util.TimerTask;

class AckTimeoutTask extends TimerTask
{
	final LoginManager manager;

	AckTimeoutTask(LoginManager loginManager)
	{
		manager = loginManager;
	}

	public void run()
	{
		manager.missedAcks ++;
		if (20 <= manager.missedAcks)
		{
			manager.stopWaitAckTimer();
			manager.state = 0;
			manager.service.startHeartbeatTimer(30000);
		}
		else
		{
			manager.sendHeartbeat();
		}
	}
}
