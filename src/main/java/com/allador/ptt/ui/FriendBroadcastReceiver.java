/*
 * Reacts to app broadcasts for the member page. A page change refreshes the side bar, a
 * contact-state broadcast re-queries states, and a user-update broadcast refreshes the list.
 * Friend operations, types 0 to 7, edit fragment.contacts in place, send a FriendNotifier message
 * where needed, and then refresh. Every friend operation needs the userid.a, userid.b and
 * userid.name extras; if any is missing, nothing changes. The peer is userid.b for operations the
 * local user starts (0, 3, 5, 6) and userid.a for ones received from the peer (1, 2, 4, 7).
 */
package com.allador.ptt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.allador.ptt.connection.FriendNotifier;
import com.allador.ptt.domain.FriendRequest;
import com.allador.ptt.net.AppConfig;
import com.allador.ptt.net.RequestUtil;

/**
 * 联系人更新，联系人变化
 */
class FriendBroadcastReceiver extends BroadcastReceiver {

	final MemberFragment fragment;
	
	FriendBroadcastReceiver(MemberFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.allador.viewpager.change".equals(action)) {
			// Only page 0 updates the side bar; a missing extra defaults to -1 and is ignored.
			if (intent.getIntExtra("page", -1) == 0) {
				fragment.updateSideBar();
			}
		} else if ("com.allador.update.contactstate".equals(action)) {
			fragment.queryContactStates();
		} else if ("com.allador.update.localdata".equals(action)) {
			int groupPosition = intent.getIntExtra("groupPosition", 0);
			if (groupPosition == -1) {
				intent.getIntArrayExtra("childPosition");
			} else {
				intent.getIntExtra("childPosition", 0);
			}
		} else if ("com.allador.update.contact".equals(action)) {
			// 无需处理
		} else if ("com.allador.ptt.friend.operation".equals(action)) {
			// The default of 100 matches no case, so a broadcast without "type" passes the extra
			// checks and then reaches default, doing nothing.
			int type = intent.getIntExtra("type", 100);
			String ownUserId = intent.getStringExtra("userid.a");
			if (ownUserId == null) {
				System.out.println("<>>>>>>>>>>>>>>>> broadcast error 1111");
				return;
			}
			String friendUserId = intent.getStringExtra("userid.b");
			if (friendUserId == null) {
				System.out.println("<>>>>>>>>>>>>>>>> broadcast error 2222");
				return;
			}
			String nickName = intent.getStringExtra("userid.name");
			if (nickName == null) {
				System.out.println("<>>>>>>>>>>>>>>>> broadcast error 3333");
				return;
			}

			switch (type) {
			case 0: {
				// 请求添加对方为好友
				if (!FriendRequest.isExistFiend(friendUserId, fragment.contacts)) {
					System.out.println("<>>>>>>>>>>>>>>>>> recv add friend req broadcast, wait friend confirm ");

					String time = RequestUtil.formatTime(System.currentTimeMillis());
					// The third argument is the same id that the existence check used, so later
					// GetContact lookups by that id find this entry.
					FriendRequest c = new FriendRequest(ownUserId, friendUserId, friendUserId, nickName, time, 1, 0, 0);
					fragment.contacts.add(c);
					FriendNotifier.sendFriendMessage(120, 0, friendUserId);
				}
				break;
			}
			case 1: {
				// 收到对方的添加请求
				if (!FriendRequest.isExistFiend(ownUserId, fragment.contacts)) {
					System.out.println("<>>>>>>>>>>>>>>>>> recv add friend notify broadcast, need confirm ");

					String time = RequestUtil.formatTime(System.currentTimeMillis());
					FriendRequest c = new FriendRequest(ownUserId, friendUserId, ownUserId, nickName, time, 0, 1, 0);
					fragment.contacts.add(c);

					// Opens the confirm screen at once, the same activity ContactHandler opens for
					// contacts with self_state 0.
					Intent i = new Intent(fragment.getActivity(), AddFriendActivity.class);
					i.putExtra("firend_id", ownUserId);
					i.putExtra("firend_nickname", nickName);
					fragment.startActivity(i);
				}
				break;
			}
			case 2: {
				// 同意对方的请求
				FriendRequest c = FriendRequest.GetContact(ownUserId, fragment.contacts);
				if (c == null) {
					System.out.println("<>>>>>>>>>>>>>>>>> FRIEND_OPERATION_CONFIRM_FRIEND error !!!!! ");
					return;
				}

				// Both fields are set before the peer is notified; refreshList then lets the
				// adapter show the new state.
				c.cfm_state = 1;
				c.self_state = 1;

				FriendNotifier.sendFriendMessage(124, 0, ownUserId);
				fragment.refreshList();
				break;
			}
			case 3: {
				// 对方同意了请求
				FriendRequest c = FriendRequest.GetContact(friendUserId, fragment.contacts);
				if (c == null) {
					System.out.println("<>>>>>>>>>>>>>>>>> FRIEND_OPERATION_CONFIRM_FRIEND_NOTIFY error !!!!! ");
					return;
				}
				c.cfm_state = 1;
				c.friend_state = 1;

				// Unlike case 2, no message is sent to the peer; the event is only logged with
				// AppConfig.notifyType.
				fragment.service.logger.logEvent(nickName + "  " + "添加您为好友", AppConfig.notifyType);
				fragment.refreshList();
				break;
			}
			case 4: {
				// 拒绝对方的请求
				FriendRequest c = FriendRequest.GetContact(ownUserId, fragment.contacts);
				if (c == null) {
					System.out.println("<>>>>>>>>>>>>>>>>> FRIEND_OPERATION_REJECT_FRIEND error !!!!! ");
					return;
				}
				// The GetContact result is only a guard; the removal itself goes by id.
				FriendRequest.DeleteContact(ownUserId, fragment.contacts);

				FriendNotifier.sendFriendMessage(124, 1, ownUserId);
				fragment.refreshList();
				break;
			}
			case 5: {
				// 对方拒绝了请求
				FriendRequest c = FriendRequest.GetContact(friendUserId, fragment.contacts);
				if (c == null) {
					System.out.println("<>>>>>>>>>>>>>>>>> FRIEND_OPERATION_REJECT_FRIEND error !!!!! ");
					return;
				}
				FriendRequest.DeleteContact(friendUserId, fragment.contacts);
				fragment.refreshList();
				break;
			}
			case 6: {
				// 删除好友
				FriendRequest.DeleteContact(friendUserId, fragment.contacts);
				// No existence check here, so the message is sent even for an id not in contacts;
				// MemberActionModeCallback sends this type for each deleted row.
				FriendNotifier.sendFriendMessage(128, 0, friendUserId);

				System.out.println(">>>>>>>>>>>4444>>>>>" + friendUserId);

				fragment.refreshList();
				break;
			}
			case 7: {
				// 被对方删除
				FriendRequest c = FriendRequest.GetContact(ownUserId, fragment.contacts);
				if (c == null) {
					System.out.println("<>>>>>>>>>>>>>>>>> FRIEND_OPERATION_DELETE_FRIEND error !!!!! ");
					return;
				}

				FriendRequest.DeleteContact(ownUserId, fragment.contacts);

				fragment.refreshList();
				break;
			}
			default:
				break;
			}
		} else if (action.equals("com.allador.ptt.user.update.complete")) {
			fragment.refreshList();
		}
	}
}
