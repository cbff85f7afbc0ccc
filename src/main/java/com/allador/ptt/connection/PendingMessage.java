/*
 * One queued friend message plus its resend state; SendThread updates sendCount, lastSendTime and
 * acked, and onFriendAck also sets acked.
 */
package com.allador.ptt.connection;

class PendingMessage {
    int msgType;
    int extra;
    String content;

    public boolean acked;
    int sendCount;
    long lastSendTime;

    public PendingMessage(int msgType, int extra, String content) {
        this.msgType = msgType;
        this.extra = extra;
        this.content = content;

        sendCount = 0;
        lastSendTime = 0;
        acked = false;
    }
}
