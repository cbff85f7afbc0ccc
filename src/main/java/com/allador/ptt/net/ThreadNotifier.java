/*
 * Runnable that HttpRequestThread posts to its reply handler when an error code comes back; it
 * keeps that thread, and its run body is empty.
 */
package com.allador.ptt.net;

class ThreadNotifier implements Runnable {

	final HttpRequestThread thread;

	ThreadNotifier(HttpRequestThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {

	}
}
