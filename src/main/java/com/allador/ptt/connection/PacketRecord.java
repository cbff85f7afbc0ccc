/*
 * Holds one test packet's send, receive and delay data; reset clears only the two flags.
 */
package com.allador.ptt.connection;

class PacketRecord {

	boolean received = false;
	int seq;
	long sendTime;
	long recvTime;
	long delay;
	boolean lost = false;

	public void reset() {
		received = false;
		lost = false;
	}
}
