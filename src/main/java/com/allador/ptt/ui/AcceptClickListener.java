/*
 * Accepts a pending friend request. A tap logs the event, then broadcasts an operation intent of
 * type 2 and closes the activity.
 */
package com.allador.ptt.ui;

import android.content.Intent;
import android.view.View;

import com.allador.ptt.net.AppConfig;

class AcceptClickListener implements View.OnClickListener {

	final FriendRequestAdapter adapter;

	AcceptClickListener(FriendRequestAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.allador.ptt.friend.operation");
		intent.putExtra("type", 2);
		intent.putExtra("userid.name", adapter.activity.friendNickname);
		// The requester goes in userid.a and the current user in userid.b, the reverse of the
		// order used when sending a request.
		intent.putExtra("userid.a", adapter.activity.friendId);
		intent.putExtra("userid.b", AppConfig.userId);

		adapter.activity.service.logger.logEvent("添加好友:" + adapter.activity.friendNickname,
				1);

		adapter.activity.sendBroadcast(intent);
		adapter.activity.finish();
	}
}
