/*
 * Reacts to connectivity broadcasts for the PTT service. It reads whether Wi-Fi and mobile data
 * are connected and enabled, logs an event when one of them newly connects, and drives the service
 * state. The service's last* fields carry the previous reading between broadcasts and are
 * overwritten on every connectivity event. No link gives state 0 when both switches are off or 1
 * when at least one is on; any link gives state 2.
 */
package com.allador.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allador.ptt.net.AppConfig;

class NetworkChangeReceiver extends BroadcastReceiver {
	final PTTService service;
	NetworkChangeReceiver(PTTService s) {
		service = s;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String strAction = intent.getAction(); 

		if (strAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean isWifiConnected = wifi.isConnected();
            // Enabled is the switch setting read through the service's static helpers; connected
            // is the current link state from the connectivity manager.
            boolean isWifiEnabled = PTTService.isWifiEnabled(context);
			boolean isGprsConnected = gprs != null && gprs.isConnected(); // 没有移动网络的设备上为 null
			boolean isGprsEnabled = PTTService.isMobileDataEnabled(context);

			System.out.println("===wifi isConnected:"+isWifiConnected);
			System.out.println("===wifi isEnable:"+isWifiEnabled);
			System.out.println("===data isConnected:"+isGprsConnected);
			System.out.println("===data isEnable:"+isGprsEnabled);
			System.out.println("===wifi2 isConnected:"+service.lastWifiConnected);
			System.out.println("===wifi2 isEnable:"+service.lastWifiEnabled);
			System.out.println("===data2 isConnected:"+service.lastGprsConnected);
			System.out.println("===data2 isEnable:"+service.lastGprsEnabled);

			// lastWifiConnected holds the last seen flag, so this logs only when Wi-Fi newly connects.
			if ( isWifiConnected && service.lastWifiConnected != isWifiConnected )
            {
                service.logger.logEvent("已连接WIFI", AppConfig.networkLogType);
            }
            else if ((!isWifiEnabled || !isWifiConnected) && isGprsConnected  && isGprsConnected != service.lastGprsConnected )
            {
                service.logger.logEvent("已连接GPRS", AppConfig.networkLogType);
            }

			if ( !isWifiConnected && !isGprsConnected )
			{
				// Saved for the next event.
				service.lastWifiEnabled = isWifiEnabled;
				service.lastGprsEnabled = isGprsEnabled;
				service.lastWifiConnected = isWifiConnected;
				service.lastGprsConnected = isGprsConnected;

				// Both switches off maps to state 0; a switch on without a link maps to state 1,
				// e.g. Wi-Fi enabled but out of range.
				if ( !isWifiEnabled && !isGprsEnabled ) {
					System.out.println("======网络关闭=====");
					service.logger.logEvent("网络关闭", AppConfig.networkLogType);
                    service.changeState(0);
				} else {
					System.out.println("======网络异常=====");
					service.logger.logEvent("网络异常", AppConfig.networkLogType);

                    service.changeState(1);
				}
			} else {
				service.lastWifiEnabled = isWifiEnabled;
				service.lastGprsEnabled = isGprsEnabled;
				service.lastWifiConnected = isWifiConnected;
				service.lastGprsConnected = isGprsConnected;

                // A prior state of 2 means a link was already up, so this is treated as a network
                // switch and not logged; any other prior state logs the recovery.
                if ( 2 == service.getState() )
                {
                    System.out.println("======切网=====");
                }
                else{
                    System.out.println("=====网络恢复正常=====");
                    service.logger.logEvent("网络恢复正常", AppConfig.networkLogType);
                }

                // Set only after the check above, because that check reads the previous state.
                service.changeState(2);
			}
		}
	}
}
