/*
 * Handles the contact-list reply sent as message code 0, with a JSON string in obj. It parses the
 * string with Gson and rebuilds the static MemberFragment.contacts from it. It then opens
 * AddFriendActivity for each kept contact whose self_state is 0 and asks the fragment to query
 * contact states.
 */
package com.allador.ptt.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.allador.ptt.domain.FriendRequest;
import com.allador.ptt.net.AppConfig;

import java.util.List;

class ContactHandler extends Handler {

	final MemberFragment memberFragment;

	ContactHandler(MemberFragment fragment) {
		this.memberFragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		String info = (String) msg.obj;

		switch (msg.what) {
		case 0:
			System.out.println("********** recv contacts  !!!!!!!!!! [" + info + "]");

			// Reset before the null check, so contactRequest is cleared even when the reply is
			// null or too short to parse.
			memberFragment.contactRequest = null;

			if (info == null) {
				return;
			}

			// Replies shorter than five characters, such as "[]" with length 2, are not parsed and
			// leave contacts untouched.
			if (info.length() < 5) {
				System.out.println("********** recv contacts  2222222222222 ");
			} else {
				System.out.println("********** recv contacts   ");

				Gson gson = new Gson();

				@SuppressWarnings("unchecked")
				List<FriendRequest> list = gson.fromJson(info, new ContactListTypeToken(this).getType());

				// contacts is static, so clearing and refilling it affects every MemberFragment.
				MemberFragment.contacts.clear();

				if (list.size() > 0) {
					for (FriendRequest c : list) {
						FriendRequest.updateContact(c);

						// For duplicate us_lid values, only the first entry is kept.
						if (FriendRequest.isExistFiend(c.us_lid, MemberFragment.contacts)) {
							continue;
						}

						// Entries with cfm_state 2 are dropped; the log line prints only when
						// us_alid equals the current user.
						if (2 == c.cfm_state) {
							if (c.us_alid.equals(AppConfig.userId)) {
								System.out.println("********** 对方不同意添加好友");
							}
							continue;
						}

						MemberFragment.contacts.add(c);
					}
				}

				if (MemberFragment.contacts.size() > 0) {
					for (FriendRequest c : MemberFragment.contacts) {
						System.out.println("contact id:" + c.us_lid + ",name:" + c.us_name);
						System.out.println(">>>>state>:" + c.self_state + ",name:" + c.friend_state);

						// Each contact with self_state 0 starts its own AddFriendActivity, so two
						// such contacts open two screens.
						if (c.self_state == 0) {
							Intent i = new Intent(memberFragment.getActivity(), AddFriendActivity.class);
							i.putExtra("firend_id", c.us_lid);
							i.putExtra("firend_nickname", c.us_name);
							memberFragment.startActivity(i);
						}
					}
				}

				memberFragment.queryContactStates();
			}

			break;
		}
	}
}
