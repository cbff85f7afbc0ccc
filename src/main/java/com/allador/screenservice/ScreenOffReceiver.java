/*
 * Bridges the screen-off broadcast to ScreenService by holding the service instance it was built
 * with and stopping it on every receive.
 */
package com.allador.screenservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SCREEN_OFF. Ends the service, whose onDestroy re-enables the keyguard and
 * releases the wake lock.
 */
class ScreenOffReceiver extends BroadcastReceiver {
	final ScreenService service;

	ScreenOffReceiver(ScreenService screenService) {
		service = screenService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.stopSelf();
	}
}
