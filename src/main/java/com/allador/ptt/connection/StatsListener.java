/*
 * Callback that receives the speed-test report and the server message text.
 */
package com.allador.ptt.connection;

public interface StatsListener {
	public void onReport(String clientReport, String serverReport);
}
