/*
 * Holds one queued request together with its resend bookkeeping, which RequestRetryThread reads
 * and updates.
 */
package com.allador.ptt.connection;

class PendingRequest {
	int code;
	String key;
	String value;
	long lastSentTime;
	int sendCount;
	int sequence;
	public boolean acknowledged;
}
