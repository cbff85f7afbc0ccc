/*
 * Sends a friend request for the tapped search result. The current user and anyone already in
 * MemberFragment.contacts are refused first, and each outcome shows a short toast.
 */
package com.allador.ptt.ui;

import android.content.Intent;
import android.widget.Toast;

import com.allador.main.R;
import com.allador.ptt.domain.FriendRequest;
import com.allador.ptt.domain.User;
import com.allador.ptt.net.AppConfig;

class AddFriendClickListener implements AddItemListener {

    final AddActivity activity;

    AddFriendClickListener(AddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddItem(int position) {
        User u = activity.users.get(position);

        // The state is set to 1 before any check, so it changes even when the request is refused
        // below.
        u.state = 1;
        if (u.u_lid.equals(AppConfig.userId)) {
            Toast.makeText(activity, activity.getString(R.string.ptt_addfriends_addself_error), Toast.LENGTH_SHORT).show();
        } else if (FriendRequest.isExistFiend(u.u_lid, MemberFragment.contacts)) {
            Toast.makeText(activity, activity.getString(R.string.ptt_addfriends_is_yourfriend), Toast.LENGTH_SHORT).show();
        } else {
            // Type 0 is a new request, with the sender as userid.a and the target as userid.b.
            Intent intent = new Intent("com.allador.ptt.friend.operation");
            intent.putExtra("type", 0);
            intent.putExtra("userid.a", AppConfig.userId);
            intent.putExtra("userid.b", u.u_lid);
            intent.putExtra("userid.name", u.u_name);

            activity.sendBroadcast(intent);
            Toast.makeText(activity, activity.getString(R.string.ptt_addfriends_send_success), Toast.LENGTH_SHORT).show();
        }
    }

}
