package com.allador.ptt.connection;

import java.util.TimerTask;

/**
 * Resends the logout request after 500 ms, only while still in state 4.
 */
class LoginRetryTask extends TimerTask {
	final LoginManager manager;

	LoginRetryTask(LoginManager manager) {
		this.manager = manager;
	}

	public void run() {
		if (4 == manager.state) {
			manager.sendLogoutRequest();
		}
	}
}
