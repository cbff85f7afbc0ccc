/*
 * Updates the test screen from three broadcasts: the start outcome, the stop outcome and live
 * results. testRunning is set on a successful start, cleared on stop, and gates the live results.
 */
package com.allador.ptt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TestResultReceiver extends BroadcastReceiver {
	final TestActivity activity;

	TestResultReceiver(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.allador.ptt.start.test")) {
			// A missing result defaults to 1, the failure case. Values other than 0 and 1 change
			// no text but still re-enable the button.
			int result = intent.getIntExtra("result", 1);
			if (result == 1) {
				activity.statusText.setText("测试失败\n");
			} else if (result == 0) {
				activity.statusText.setText("测试已开始\n");
				activity.testRunning = true;
				activity.testButton.setText("结束测试");
			}
			activity.testButton.setEnabled(true);
		} else if (action.equals("com.allador.ptt.stop.test")) {
			activity.testButton.setText("开始测试");
			activity.testRunning = false;
			int result = intent.getIntExtra("result", 1);
			if (result == 1) {
				activity.statusText.getText().toString();
				// On a stop without a server reply the notice is appended, so the last results
				// stay shown. A successful stop replaces the text with both result sets.
				activity.statusText.append("\n测试已结束，但服务器没有响应\n");
			} else if (result == 0) {
				String serverResult = intent
						.getStringExtra("server.message");
				String clientResult = intent
						.getStringExtra("client.message");
				activity.statusText.setText("测试已结束，本地结果如下：\n" + clientResult
						+ "\n\n服务器结果如下：\n" + serverResult);
			}
			activity.testButton.setEnabled(true);
		} else if (action.equals("update.result")) {
			if (activity.testRunning) {
				String result = intent.getStringExtra("client.result");
				activity.statusText.setText(result);
			}
		}
	}
}
