/*
 * Handles a tap on a member row, using the id, name and state read from the row's own TextViews.
 * When the network is down, every tap only shows a toast. In multi-select mode, a tap toggles the
 * row's selection. Otherwise, only an online member who is not busy reacts: state "1" shows a
 * toast, state "2" opens AddFriendActivity, and any other state opens the talk page and starts an
 * invite.
 */
package com.allador.ptt.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.allador.main.R;
import com.allador.ptt.PTTMainActivity;
import com.allador.ptt.net.AppConfig;

class MemberItemClickListener implements AdapterView.OnItemClickListener {

	final MemberFragment fragment;
	
	MemberItemClickListener(MemberFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// The adapter keeps these id and state views invisible but filled, and the id is stored
		// without its domain, so "@ekey" is appended for every lookup.
		TextView idTextView = (TextView) view.findViewById(R.id.member_id);
		TextView nameTextView = (TextView) view.findViewById(R.id.member_name);
		TextView friendTextView = (TextView) view.findViewById(R.id.member_isfriend);
		String friendId = idTextView.getText().toString();
		String friendName = nameTextView.getText().toString();
		String isFriend = friendTextView.getText().toString();

		if (AppConfig.netUnavailable) {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.memberfragment_net_unavailable), Toast.LENGTH_SHORT).show();
			return;
		}

		if (fragment.multiSelect) {
			// Relies on setItems having put a key for every position; a missing key would make the
			// negation fail on null.
			Boolean checked = fragment.adapter.selectionMap.get(position);
			fragment.adapter.selectionMap.put(position, !checked);
			fragment.adapter.notifyDataSetChanged();
			return;
		}

		// A tap on an offline or busy member does nothing, not even a toast.
		if (fragment.isOnline(friendId + "@ekey") && !fragment.isBusy(friendId + "@ekey")) {
			if (fragment.multiSelect) {
				Boolean checked = fragment.adapter.selectionMap.get(position);
				fragment.adapter.selectionMap.put(position, !checked.booleanValue());
				fragment.adapter.notifyDataSetChanged();
			} else {
				if (isFriend.equals("1")) {
					Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ptt_addfriends_not_friend), Toast.LENGTH_SHORT).show();
				} else if (isFriend.equals("2")) {
					Intent i = new Intent(fragment.getActivity(), AddFriendActivity.class);
					i.putExtra("firend_id", friendId + "@ekey");
					i.putExtra("firend_nickname", friendName);
					fragment.startActivity(i);
				} else {
					SharedPreferences sp = fragment.getActivity().getSharedPreferences("loginactivity", Activity.MODE_PRIVATE);
					// Falls back to an empty name if no login was saved; the value is passed to
					// showTalkPage.
					String login = sp.getString("loginName", "");
					// Checked before switching pages, so a talk in progress is left as it is.
					if (fragment.service.isSpeaking()) {
						Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ptt_talk_stop_istalking), Toast.LENGTH_SHORT).show();
						return;
					}

					PTTMainActivity pttMainActivity = (PTTMainActivity) fragment.getActivity();
					pttMainActivity.showTalkPage(login);

					fragment.service.getTalkManager().startInvite(0, new String[] { friendId + "@ekey" });
				}
			}
		}
	}
}
