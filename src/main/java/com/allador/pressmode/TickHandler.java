package com.allador.pressmode;

import android.os.Handler;
import android.os.Message;

class TickHandler extends Handler {
	final PressService pressService;

	TickHandler(PressService pressService) {
		this.pressService = pressService;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			this.pressService.tickCount++;
			System.out.println("=====toltime======" + this.pressService.tickCount);
			if (5 < this.pressService.tickCount) {
				this.pressService.stopTicking();
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
