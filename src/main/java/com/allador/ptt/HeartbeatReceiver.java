/*
 * Broadcast receiver tied to the PTT service. When an intent with the heartbeat timer action
 * arrives, it prints a console line and tells the service's session manager that a heartbeat timed
 * out.
 */
package com.allador.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HeartbeatReceiver extends BroadcastReceiver {
	final PTTService service;
	HeartbeatReceiver(PTTService aService) {
		service = aService;
	}

    @Override
	public void onReceive(Context context, Intent intent ) {
        String strAction = intent.getAction();
        if ( strAction.equals("com.allador.ptt.hartbeat.timer") || strAction == "com.allador.ptt.hartbeat.timer" )
        {
        	System.out.println("到时间了:");
        	service.sessionManager.onHeartbeatTimeout();
        }
    }
}
