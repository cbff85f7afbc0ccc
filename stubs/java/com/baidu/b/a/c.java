// Stand-in for the push SDK's start call (the push service is not rebuilt here): it only records
// that push work was started and with which key.
package com.baidu.b.a;

import android.content.Context;
import android.util.Log;

public class c {
	public static int startedType = -1;
	public static String startedKey;

	public static void a(Context context, int type, String apiKey) {
		startedType = type;
		startedKey = apiKey;
		Log.i("push", "push work started, type " + type + ", key " + apiKey);
	}
}
