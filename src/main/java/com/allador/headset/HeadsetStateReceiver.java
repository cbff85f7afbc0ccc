/*
 * Handles headset plug broadcasts for HeadsetService. State 1 shows the mode dialog and sets
 * AppConfig.headsetMode to 0. State 0, which is also the reading when the extra is missing, sets
 * it to 2 and cancels any dialog.
 */
package com.allador.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allador.ptt.net.AppConfig;

class HeadsetStateReceiver extends BroadcastReceiver {
	final HeadsetService service;

	HeadsetStateReceiver(HeadsetService service) {
		this.service = service;
	}

	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra("state", 0);
		if (1 == state) {
			this.service.showModeDialog(context);
			AppConfig.headsetMode=0;
		} else if (intent.getIntExtra("state", 0) == 0) {
			AppConfig.headsetMode=2;
			if(this.service.dialog != null)
			{
				this.service.dialog.cancel();
			}
		}
	}
}
