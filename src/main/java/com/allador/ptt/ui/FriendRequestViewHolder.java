/*
 * Caches the views of one friend request row, so a recycled row needs no repeated findViewById
 * calls.
 */
package com.allador.ptt.ui;

import android.widget.Button;
import android.widget.TextView;

public final class FriendRequestViewHolder {
	public TextView titleView;
	public TextView idView;
	public TextView nameView;
	public Button acceptButton;
	public Button rejectButton;

	final AddFriendActivity activity;

	public FriendRequestViewHolder(AddFriendActivity activity) {
		this.activity = activity;
	}
}
