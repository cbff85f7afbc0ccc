// Stand-in for the push SDK's message receiver base (the push service is not rebuilt here): a
// BroadcastReceiver that hands a delivered message, the intent extras "message" and
// "custom_content", to a(Context, String, String). Deliver one with a broadcast of action
// com.allador.push.MESSAGE to the subclass registered in the manifest.
package com.baidu.c.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class a extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		a(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
	}

	public abstract void a(Context context, String message, String customContent);

	public abstract void a(Context context, int errorCode, String appId, String userId, String channelId,
			String requestId);

	public abstract void a(Context context, int errorCode, String requestId);

	public abstract void a(Context context, String title, String description, String customContent);

	public abstract void a(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void b(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void a(Context context, int errorCode, List<String> tags, String requestId);
}
