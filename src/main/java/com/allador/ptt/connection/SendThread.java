/*
 * Resends queued friend messages until each is acked or has gone out five times, then clears the
 * queue and resets FriendNotifier.running.
 */
package com.allador.ptt.connection;

import com.allador.ptt.PTTService;
import com.allador.ptt.PttApplication;
import com.allador.ptt.net.AppConfig;

class SendThread extends Thread {

    @Override
    public void run() {
        PTTService service = PttApplication.getInstance().getPttService();

        while (FriendNotifier.running && null != FriendNotifier.queue && FriendNotifier.queue.size() > 0) {
            for (int i = 0; i < FriendNotifier.queue.size(); i++) {
                PendingMessage pm = FriendNotifier.queue.get(i);

                // Five sends with no ack are treated as acked, so an unanswered message cannot
                // keep the thread looping.
                if (pm.sendCount >= 5) {
                    pm.acked = true;
                    continue;
                }

                long curtime = System.currentTimeMillis();
                // Because lastSendTime starts at 0, the first send is immediate; later sends wait
                // over 1000 ms, so sends near 0, 1, 2, 3 and 4 s reach the limit of five.
                if (pm.lastSendTime + 1000 < curtime) {
                    service.sendMessage(pm.msgType, pm.extra, AppConfig.appName, pm.content);
                    pm.lastSendTime = curtime;
                    pm.sendCount++;
                }
            }

            boolean allAcked = true;
            for (int i = 0; i < FriendNotifier.queue.size(); i++) {
                PendingMessage pm = FriendNotifier.queue.get(i);
                if (!pm.acked) {
                    allAcked = false;
                    break;
                }
            }

            // The queue is cleared only when every entry is done, so finished entries stay until
            // the last one is.
            if (allAcked) {
                FriendNotifier.queue.clear();
                break;
            }
        }
        FriendNotifier.running = false;
    }
}
