package com.allador.pressmode;

import android.os.Message;

import java.util.TimerTask;

class PressTickTask extends TimerTask {
	final PressService pressService;

	PressTickTask(PressService pressService) {
		this.pressService = pressService;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		this.pressService.tickHandler.sendMessage(msg);
	}
}
