/*
 * Refuses a pending friend request. A tap broadcasts an operation intent of type 4, with the
 * requester as userid.a and the current user as userid.b, then closes the activity.
 */
package com.allador.ptt.ui;

import android.content.Intent;
import android.view.View;

import com.allador.ptt.net.AppConfig;

class RejectClickListener implements View.OnClickListener {

	final FriendRequestAdapter adapter;

	RejectClickListener(FriendRequestAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.allador.ptt.friend.operation");
		intent.putExtra("type", 4);
		intent.putExtra("userid.name", adapter.activity.friendNickname);
		intent.putExtra("userid.a", adapter.activity.friendId);
		intent.putExtra("userid.b", AppConfig.userId);

		adapter.activity.sendBroadcast(intent);
		adapter.activity.finish();
	}
}
