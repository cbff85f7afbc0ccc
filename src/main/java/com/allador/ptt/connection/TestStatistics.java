/*
 * Collects speed-test results in a fixed array of PacketRecords indexed by sequence number.
 * markSent counts a send; recordReceive stores arrival time and delay and updates the min, max and
 * total of delays and of gaps between arrivals; the getters average them. reset restores the
 * 9999999 minimum sentinels.
 */
package com.allador.ptt.connection;

class TestStatistics {

	PacketRecord[] records;
	String serverMessage = "";

	int sentCount;
	int receivedCount;
	long minDelay;
	long maxDelay;
	long totalDelay;
	int lostCount;
	int disorderCount;
	int seqWindow;

	int lastSeq;
	long lastRecvTime;
	long minInterval;
	long maxInterval;
	long totalInterval;

	int capacity;

	public TestStatistics(int capacity) {
		this.capacity = capacity;
		this.records = new PacketRecord[this.capacity];
		for (int i = 0; i < capacity; i++) {
			this.records[i] = new PacketRecord();
		}

		reset();
	}

	public void reset() {
		sentCount = 0;
		receivedCount = 0;
		minDelay = 9999999;
		maxDelay = 0;
		totalDelay = 0;
		lostCount = 0;
		disorderCount = 0;
		seqWindow = 0;

		lastSeq = -1;
		lastRecvTime = 0;
		minInterval = 9999999;
		maxInterval = 0;
		totalInterval = 0;

		for (int i = 0; i < capacity; i++) {
			records[i].reset();
		}
		serverMessage = "";
	}

	/**
	 * There is no bounds check here: seq must be below capacity, which addPacketHeader ensures
	 * before calling.
	 */
	public void markSent(int seq) {
		records[seq].lost = true;
		sentCount++;
	}

	public void recordReceive(int seq, long sendTime) {
		if (seq >= capacity) {
			return;
		}
		long recvTime = System.currentTimeMillis();

		records[seq].seq = seq;
		records[seq].received = true;
		if (receivedCount > 0) {
			// An arrival with a lower sequence than the previous one counts as out of order; e.g.
			// 5 arriving after 7.
			if (seq < lastSeq) {
				disorderCount++;
			}
		}
		records[seq].received = true;
		receivedCount++;
		// Loss is sends minus receives so far, so packets still in flight count as lost; e.g. 100
		// sent and 97 received gives 3.
		lostCount = sentCount - receivedCount;
		lastSeq = seq;

		records[seq].sendTime = sendTime;
		records[seq].recvTime = recvTime;
		records[seq].delay = (recvTime - sendTime);

		totalDelay += records[seq].delay;
		if (records[seq].delay < minDelay) {
			minDelay = records[seq].delay;
		}
		if (records[seq].delay > maxDelay) {
			maxDelay = records[seq].delay;
		}

		if (lastRecvTime > 0) {
			long interval = recvTime - lastRecvTime;
			totalInterval += interval;
			if (interval < minInterval) {
				minInterval = interval;
			}
			if (interval > maxInterval) {
				maxInterval = interval;
			}
		}

		lastRecvTime = recvTime;
	}

	public long getAverageDelay() {
		return receivedCount > 0 ? totalDelay / receivedCount : 0;
	}

	/**
	 * Total interval divided by interval count: 3 receipts 20 ms apart give 40 / 2 = 20.
	 */
	public long getAverageInterval() {
		return receivedCount > 1 ? totalInterval / (receivedCount - 1) : 0;
	}
}
