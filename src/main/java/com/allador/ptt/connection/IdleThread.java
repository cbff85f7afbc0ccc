/*
 * A thread whose run does nothing, so it ends at once.
 */
package com.allador.ptt.connection;

class IdleThread extends Thread {

	@Override
	public void run()
	{
	}
}
