/*
 * Worker thread that makes one blocking HTTP GET through HttpUtil and posts the resulting state
 * back.
 */
package com.allador.ptt;

import com.allador.ptt.net.HttpUtil;

/** Sends the registration off the UI thread, then hands the server's state back to the UI thread. */
class RegistRequestThread extends Thread {
	final RegistionActivity activity;
	final String url;

	RegistRequestThread(RegistionActivity a, String url) {
		activity = a;
		this.url = url;
	}

	@Override
	public void run() {
		int state = HttpUtil.httpGetState(url);
		// The result step shows toasts and may finish the activity, so it has to run on the UI
		// thread.
		activity.runOnUiThread(new RegistResultRunnable(activity, state));
	}
}
