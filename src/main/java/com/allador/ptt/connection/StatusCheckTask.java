/*
 * Login watchdog that LoginManager runs every 2 seconds. In states 1 to 3 it resends that step's
 * request and counts a retry; in state 4 it counts soft timeouts and, unless the talk index is 3
 * to 6, sends a heartbeat once 10 have built up.
 */
package com.allador.ptt.connection;

import com.allador.ptt.net.AppConfig;

import java.util.TimerTask;

class StatusCheckTask extends TimerTask
{
	final LoginManager manager;

	StatusCheckTask(LoginManager loginManager) {
		manager = loginManager;
	}

	public void run()
	{	
		// Gives up once more than 20 retries pile up during a login: broadcasts status 5, falls
		// back to state 0 and rearms the heartbeat timer.
		if (0 != manager.state && 4 != manager.state && 20 < manager.retryCount)
		{
			// tried too many times!!!
			manager.broadcastLoginStatus(5);
			manager.state = 0;
			manager.service.startHeartbeatTimer(30000);
			return;
		}

		switch (manager.state)
		{
		case 1:
			manager.service.sendMessage(4, 0, AppConfig.userId, AppConfig.password);
			manager.retryCount ++;
			break;
			
		case 2:
			manager.service.sendMessage(6, 0, AppConfig.userId, AppConfig.password);
			manager.retryCount ++;
			break;

		case 3:
			manager.service.sendMessage(8, 0, AppConfig.userId);
			manager.retryCount ++;
			break;
			
		case 4:
			System.out.println("-------- soft hartbeat timer timeout *******" + manager.softTimeoutCount);
			manager.softTimeoutCount ++;			
			int index = manager.service.getTalkIndex();

			switch(index)
			{
				case 3:
				case 4:
				case 5:
				case 6:
					break;
					
				default:
					if (10 <= manager.softTimeoutCount)
					{
						manager.sendHeartbeat();
					}
					break;
			}
			break;

		default:
			break;
		}//end switch
		
	}
}
