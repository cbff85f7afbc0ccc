/*
 * Records labelled timestamps in two parallel lists and logs each one with the gap since the
 * previous mark under the PTT_TIME tag.
 */
package com.allador.ptt;

import android.util.Log;

import java.util.ArrayList;

public class TimeLogger {
	public static ArrayList<String> labels = null;
	public static ArrayList<String> extraLabels = null;
	public static ArrayList<Long> timestamps = null;
	static long lastTimestamp = 0;

	private static boolean enabled = true;
	
	public static void reset() {
		
		if (labels != null) {
			labels.clear();
			timestamps.clear();
		}
		if (extraLabels != null) {
			extraLabels.clear();
		}
	}
	
	/**
	 * When enabled is false this overload does nothing; the two-argument form always records.
	 */
	public static void mark(String label) {
		if (enabled) {
			mark(label, System.currentTimeMillis());
		}
	}
	
	public static void mark(String label, long tm) {
		
		if (labels == null) {
			labels = new ArrayList<String>();
			timestamps = new ArrayList<Long>();
		}
		labels.add(label);
		timestamps.add(tm);

		// lastTimestamp starts at 0 and reset does not clear it, so the first dt equals the raw
		// time. Marks at 1000 and then 1250 log a dt of 250.
		long dt = tm-lastTimestamp;
		Log.d("PTT_TIME", label + ":" + tm + ", dt:" + dt);

		lastTimestamp = tm;
	}
}
