/*
 * Static status registry. Providers added with addProvider are polled by refreshStatus, which
 * stores each result in values. If a statusView is set, it then posts a what-0 message so
 * StatusHandler redraws the view from describe on the main thread. StatusUpdateThread drives
 * refreshStatus every intervalMillis while running is true.
 */
package com.allador.ptt;

import android.os.Message;
import android.widget.TextView;

import java.util.HashMap;

public class StatusReporter {

	static TextView statusView = null;
	private static StatusHandler handler = new StatusHandler();
	private static boolean started = false;
	private static StatusUpdateThread updateThread = null;
	static boolean running = false;
	static long intervalMillis = 1000L;

	private static HashMap<String, StatusProvider> providers = null;
	private static HashMap<String, String> values = null;

	/**
	 * Joins entries as "key = value" pairs in HashMap order and strips the final ", "; for
	 * example, {a=1, b=2} gives "a = 1, b = 2" in some order, and no values gives "".
	 */
	public static String describe() {
		
		StringBuilder s = new StringBuilder("");
		if (values != null) {
			synchronized (values) {
				for (String k : values.keySet()) {
					s.append(k);
					s.append(" = ");
					s.append(values.get(k));
					s.append(", ");
				}
			}
		}

		int l = s.length();
		if (l >= 2 && s.charAt(l - 2) == ',' && s.charAt(l - 1) == ' ') {
			s.setLength(l - 2);
		}
		
		return s.toString();
	}

	public static void addProvider(String key, StatusProvider provider) {
		// The map is created lazily on first registration; the creation itself happens outside the
		// synchronized block.
		if (providers == null) {
			providers = new HashMap<String, StatusProvider>();
		}
		synchronized (providers) {
			providers.put(key, provider);
		}
	}

	public static void putValue(String key, String v) {
		if (values == null) {
			values = new HashMap<String, String>();
		}
		synchronized (values) {
			values.put(key, v);
		}
	}

	/**
	 * A message is posted only when a view exists, so refreshes before a view is attached just
	 * update values.
	 */
	private synchronized static void notifyHandler() {
		
		if (statusView != null) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	static void refreshStatus() {
		
		// With no providers registered, nothing is stored and no redraw is posted.
		if (providers != null) {
			synchronized (providers) {
				for (String k : providers.keySet()) {
					String value = providers.get(k).getStatus();
					StatusReporter.putValue(k, value);
				}
			}
			notifyHandler();
		}
	}
}
