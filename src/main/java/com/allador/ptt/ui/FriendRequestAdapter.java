/*
 * Binds friend request items to list rows, each with title, id and name texts and accept and
 * reject buttons. Rows are recycled through a FriendRequestViewHolder kept in the view's tag.
 */
package com.allador.ptt.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.allador.main.R;

import java.util.List;

public class FriendRequestAdapter extends BaseAdapter {

	final AddFriendActivity activity;
	private LayoutInflater inflater;
	private List<FriendRequestItem> requests;

	public FriendRequestAdapter(AddFriendActivity activity, Context context,
			List requests) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		this.requests = requests;
	}

	@Override
	public int getCount() {
		return requests.size();
	}

	@Override
	public Object getItem(int position) {
		return requests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendRequestViewHolder holder = null;

		// A new row is inflated and its views are looked up once. The holder goes into the tag, so
		// a recycled row skips these lookups.
		if (convertView == null) {
			holder = new FriendRequestViewHolder(activity);
			convertView = inflater.inflate(R.layout.addfriends_item, null);
			holder.idView = (TextView) convertView
					.findViewById(R.id.firends_text_id);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.firends_text_name);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.firends_title);
			holder.acceptButton = (Button) convertView
					.findViewById(R.id.firends_accept);
			holder.rejectButton = (Button) convertView
					.findViewById(R.id.firends_reject);

			convertView.setTag(holder);
		}

		// Holder is still null here only when convertView was passed in for reuse.
		if (holder == null) {
			holder = (FriendRequestViewHolder) convertView.getTag();
		}

		holder.titleView.setText(this.requests.get(position).getTitle());
		holder.idView.setText(this.requests.get(position).getId());
		holder.nameView.setText(this.requests.get(position).getName());

		// New listeners are attached on every bind. They get the adapter but not the position, so
		// what they broadcast comes from the activity's friendId and friendNickname, whichever row
		// was tapped.
		holder.acceptButton.setOnClickListener(new AcceptClickListener(this));
		holder.rejectButton.setOnClickListener(new RejectClickListener(this));
		return convertView;
	}

}
