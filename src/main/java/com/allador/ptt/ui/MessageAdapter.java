/*
 * Shows chat messages in a list with two row layouts: one for messages of type 1 and one for every
 * other type. Rows are reused through MessageViewHolder. updateMessages swaps the list and
 * refreshes the view.
 */
package com.allador.ptt.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allador.main.R;
import com.allador.ptt.domain.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ContactInfo> messages;

	public MessageAdapter(Context context, List<ContactInfo> messages) {
		inflater = LayoutInflater.from(context);
		setMessages(messages);
	}

	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of failing.
	 */
	private void setMessages(List<ContactInfo> messages) {
		if (messages == null) {
			this.messages = new ArrayList<ContactInfo>();
		} else {
			this.messages = messages;
		}
	}

	public void updateMessages(List<ContactInfo> messages) {
		setMessages(messages);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Type 1 maps to view type 1 and every other type maps to 0, matching the count of 2 above.
	 * This keeps a recycled row's layout matched to its message: a to-me row is never handed a
	 * type 1 message.
	 */
	@Override
	public int getItemViewType(int position) {
		return ((ContactInfo) getItem(position)).type == 1 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactInfo entity = messages.get(position);

		MessageViewHolder holder = null;
		// The layout is chosen only when a row is created. Reused rows already have the right
		// layout because getItemViewType separates them.
		if (convertView == null) {
			holder = new MessageViewHolder(this);
			if (entity.type == 1) {
				convertView = inflater.inflate(
						R.layout.fragment_chat_from_me_text_item, null);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.chat_content);
			} else {
				convertView = inflater.inflate(
						R.layout.fragment_chat_to_me_text_item, null);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.chat_content);
			}
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		holder.contentView.setText(entity.content);
		holder.timeView.setText(entity.createTime);

		return convertView;
	}

}
