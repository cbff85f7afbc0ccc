/*
 * Relays each stats report as an update.result broadcast carrying client.result and server.result.
 * TestResultReceiver shows only the client part, and only while a test runs.
 */
package com.allador.ptt.ui;

import android.content.Intent;

import com.allador.ptt.connection.StatsListener;

class TestResultBroadcaster implements StatsListener {
	final TestActivity activity;

	TestResultBroadcaster(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReport(String clientResult, String serverResult) {

		Intent intent = new Intent("update.result");
		intent.putExtra("client.result", clientResult);
		intent.putExtra("server.result", serverResult);
		activity.sendBroadcast(intent);

	}
};
