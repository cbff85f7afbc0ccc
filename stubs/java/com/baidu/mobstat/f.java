// Stand-in for the statistics SDK (the statistics service is not rebuilt here): it keeps the
// calls' values in-process and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class f {
	public static String appKey;
	public static String channel;
	public static boolean channelSaved;
	public static int sessionTimeout;
	public static int reportPolicy;
	public static int resumeCount;
	public static int pauseCount;

	public static void a(String key) {
		appKey = key;
	}

	public static void a(Context context, String channelName, boolean save) {
		channel = channelName;
		channelSaved = save;
	}

	public static void a(int seconds) {
		sessionTimeout = seconds;
	}

	public static void a(Context context, int policy) {
		reportPolicy = policy;
	}

	public static void a(Context context) {
		resumeCount++;
	}

	public static void b(Context context) {
		pauseCount++;
	}
}
