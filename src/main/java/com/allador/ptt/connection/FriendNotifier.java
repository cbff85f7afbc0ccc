/*
 * Sends friend add, confirm and delete messages and handles the matching server notices.
 * sendFriendMessage sends types 123, 127 and 131 at once. It appends any other type to the static
 * queue and starts a SendThread when the running flag is false; that thread resends from the same
 * queue and clears running when it ends. onFriendAck flags the queued message an ack answers, so
 * the thread can finish. The three notice handlers check the argument count, broadcast a
 * com.allador.ptt.friend.operation intent, then reply with one of the send-once types.
 */
package com.allador.ptt.connection;

import android.content.Intent;

import com.allador.ptt.PTTService;
import com.allador.ptt.PttApplication;
import com.allador.ptt.net.AppConfig;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class FriendNotifier {
    /**
     * Set here just before a SendThread starts and reset by that thread when its loop exits; while
     * it is true, new messages only join the queue.
     */
    static Boolean running = false;
    /**
     * Created on the first queued message and shared with SendThread; copy-on-write lets the
     * for-each in onFriendAck walk a snapshot while entries are added or cleared.
     */
    static CopyOnWriteArrayList<PendingMessage> queue = null;
    private static SendThread sendThread = null;

    public static void sendFriendMessage(int msgType, int to, String content) {
        PTTService service = PttApplication.getInstance().getPttService();
        switch(msgType) {
            // these are sent once; all other types are queued and resent until acknowledged
            case 123:
            case 127:
            case 131: {
                service.sendMessage(msgType, to, AppConfig.appName, content);
                break;
            }
            default: {
                if (null == queue) {
                    queue = new CopyOnWriteArrayList<PendingMessage>();
                }
                queue.add(new PendingMessage(msgType, to, content));
                System.out.println("<>>>>>>>>>>>>>>>>> add add friend msg to send queue:" + content);

                // A running thread rereads the queue size on every pass, so it also sends the
                // entry just added.
                if (!running) {
                    sendThread = new SendThread();
                    running = true;
                    sendThread.start();

                    System.out.println("<>>>>>>>>>>>>>>>>> start new send add friend msg thread");
                }

                break;
            }
        }
    }

    /**
     * Needs exactly two args, the second matching the queued content. The ack type must be the
     * queued type plus one, e.g. queued type 10 is answered by type 11. Only the first match is
     * flagged, and SendThread removes it later.
     */
    public static void onFriendAck(int msgType, ArrayList<String> args) {
        if (2 != args.size()) {
            System.out.println("add friend ack error !!!");
            return;
        }

        if (null != queue && queue.size() > 0) {
            for (PendingMessage pm : queue) {
                System.out.println("<>>>>>>>>>>>>>>>>> recv contact msg ack, user:" + args.get(1) + ", msgType=" + msgType);
                System.out.println("<>>>>>>>>>>>>>>>>> local, user:" + pm.content + ", msgType=" + pm.msgType);
                if (pm.content.equals(args.get(1)) && msgType == (pm.msgType + 1)) {
                    pm.acked = true;
                    System.out.println("<>>>>>>>>>>>>>>>>> recv contact msg ack, removing msg from queue");
                    break;
                }
            }
        }
    }

    /**
     * args[1] goes to userid.a and args[0] to userid.b; after the type 1 broadcast, type 123 is
     * sent straight back with args[1], without going through the queue.
     */
    public static void onFriendNotify(ArrayList<String> args) {
        if (3 != args.size()) {
            System.out.println("add friend notify error !!!");
            return;
        }
        System.out.println("<>>>>>>>>>>>>>>>>> recv add friend notify");
        Intent i = new Intent("com.allador.ptt.friend.operation");
        i.putExtra("type", 1);
        i.putExtra("userid.a", args.get(1));
        i.putExtra("userid.b", args.get(0));
        i.putExtra("userid.name", args.get(2));
        PttApplication.getInstance().getPttService().sendBroadcast(i);
        System.out.println("broadcast add friend notify:" + args.get(1));

        PttApplication.getInstance().getPttService().sendMessage(123, 0, AppConfig.appName, args.get(1));
    }

    public static void onFriendConfirm(int type, ArrayList<String> args) {
        if (3 != args.size()) {
            System.out.println("add friend confirm notify error !!!");
            return;
        }
        System.out.println("<>>>>>>>>>>>>>>>>> recv add friend confirm notify:" + type);
        Intent i = new Intent("com.allador.ptt.friend.operation");
        // 0 gives broadcast type 3 and any other value gives type 5; the extras are the same in
        // both branches.
        if (0 == type) {
            i.putExtra("type", 3);
            i.putExtra("userid.a", args.get(0));
            i.putExtra("userid.b", args.get(1));
            i.putExtra("userid.name", args.get(2));
        } else {
            i.putExtra("type", 5);
            i.putExtra("userid.a", args.get(0));
            i.putExtra("userid.b", args.get(1));
            i.putExtra("userid.name", args.get(2));
        }
        PttApplication.getInstance().getPttService().sendBroadcast(i);
        System.out.println("broadcast add friend notify:" + args.get(1));

        PttApplication.getInstance().getPttService().sendMessage(127, 0, AppConfig.appName, args.get(1));
    }

    public static void onFriendDelete(ArrayList<String> args) {
        if (3 != args.size()) {
            System.out.println("delete friend notify error !!!");
            return;
        }

        System.out.println("<>>>>>>>>>>>>>>>>> recv delete friend notify");
        Intent i = new Intent("com.allador.ptt.friend.operation");
        i.putExtra("type", 7);
        i.putExtra("userid.a", args.get(1));
        i.putExtra("userid.b", args.get(1));
        i.putExtra("userid.name", args.get(2));
        PttApplication.getInstance().getPttService().sendBroadcast(i);
        System.out.println("broadcast delete friend notify:" + args.get(1));

        PttApplication.getInstance().getPttService().sendMessage(131, 0,  AppConfig.appName, args.get(1));
    }
}
