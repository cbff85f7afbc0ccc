/*
 * Builds a one-row list for a single pending friend request from the launching intent's extras.
 * FriendRequestAdapter receives this activity twice, and the PTTService from the application
 * object is kept in service.
 */
package com.allador.ptt.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.allador.main.R;
import com.allador.ptt.PTTService;
import com.allador.ptt.PttApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the friend request named by the extras "firend_id" and "firend_nickname", to be accepted
 * or rejected.
 */
public class AddFriendActivity extends ActionBarActivity {

	String friendId;
	String friendNickname;
	PTTService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);

		// The keys must match what the sender uses, spelling included; an absent extra leaves the
		// id or name null.
		friendId = getIntent().getStringExtra("firend_id");
		friendNickname = getIntent().getStringExtra("firend_nickname");
		// The cast requires the application class to be PttApplication; any other class throws
		// here.
		service = ((PttApplication) getApplicationContext()).getPttService();

		FriendRequestItem request = new FriendRequestItem(this);
		request.setTitle(getString(R.string.ptt_addfriends_wait_self_sure));
		request.setId(friendId);
		request.setName(friendNickname);
		List<FriendRequestItem> requests = new ArrayList<FriendRequestItem>();
		requests.add(request);
		((ListView) findViewById(R.id.friend_request_list)).setAdapter(new FriendRequestAdapter(this, this, requests));
	}
}
