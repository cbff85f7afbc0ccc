/*
 * State is read when the timer fires, so if LoginManager has left state 4 by then, nothing is
 * sent.
 */
package com.allador.ptt.connection;

import java.util.TimerTask;

/**
 * Resends the logout request after 500 ms, only while still in state 4.
 */
class LogoutRetryTask extends TimerTask {
	final LoginManager manager;

	LogoutRetryTask(LoginManager manager) {
		this.manager = manager;
	}

	public void run() {
		if (4 == manager.state) {
			manager.sendLogoutRequest();
		}
	}
}
