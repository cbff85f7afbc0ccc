/*
 * Resends each unacknowledged entry of SmsHandler.smsQueue at most once every 500 ms, until every
 * entry is acknowledged or has been sent five times. It then empties the queue and clears
 * SmsHandler.queueRunning. Each pass over the queue runs under the queue's lock, so other code
 * that synchronizes on the queue can only run between passes.
 */
package com.allador.ptt.connection;

import com.allador.ptt.PTTService;
import com.allador.ptt.PttApplication;
import com.allador.ptt.net.AppConfig;

class RequestRetryThread extends Thread {
	@Override
	public void run() {
		PTTService ptt = PttApplication.getInstance().getPttService();

		while (SmsHandler.queueRunning && SmsHandler.smsQueue != null
				&& SmsHandler.smsQueue.size() > 0) {
			synchronized (SmsHandler.smsQueue) {
				for (int i = 0; i < SmsHandler.smsQueue.size(); ++i) {
					PendingRequest r = SmsHandler.smsQueue.get(i);
					// After five sends an entry is marked acknowledged so that it no longer blocks
					// completion; for example, sendCount 5 ends that entry's retries without any
					// reply.
					if (r.sendCount >= 5) {
						r.acknowledged = true;
					} else {
						long now = System.currentTimeMillis();
						if (r.lastSentTime + 500L < now) {
							ptt.sendMessage(r.code, 0, AppConfig.userId, ""
									+ r.sequence, r.key, r.value);
							r.lastSentTime = now;
							++r.sendCount;
						}
					}
				}
				// The queue is cleared only once every entry is acknowledged, whether by a reply
				// or by running out of sends.
				boolean complete = true;
				for (int i = 0; i < SmsHandler.smsQueue.size(); ++i) {
					PendingRequest r = SmsHandler.smsQueue.get(i);
					if (!r.acknowledged) {
						complete = false;
						break;
					}
				}
				if (complete) {
					SmsHandler.smsQueue.clear();
					break;
				}
			}
		}
		SmsHandler.queueRunning = false;
	}
}
