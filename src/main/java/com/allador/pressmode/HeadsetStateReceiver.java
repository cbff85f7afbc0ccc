package com.allador.pressmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HeadsetStateReceiver extends BroadcastReceiver {
	final PressService pressService;

	HeadsetStateReceiver(PressService pressService) {
		this.pressService = pressService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (1 == intent.getIntExtra("state", 0)) {
			pressService.onHeadsetPlugged();
		} else if (0 == intent.getIntExtra("state", 0)) {
			pressService.onHeadsetUnplugged();
		}

	}

}
