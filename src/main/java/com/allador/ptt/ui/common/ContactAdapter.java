/*
 * Adapter over a list it does not copy: every call reads the caller's current list, which must
 * already be sorted with its section entries in place. Changes to that list show after
 * notifyDataSetChanged.
 */
package com.allador.ptt.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Phone contacts under their letter sections; a section row shows its letter and is not tappable.
 */
public class ContactAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<ContactItem> contacts;

	public ContactAdapter(Context context, List<ContactItem> contacts) {
		inflater = LayoutInflater.from(context);
		this.contacts = contacts;
	}

	/**
	 * section is a character code, e.g. 'C' (67); the scan from the top returns the first section
	 * entry with that letter, or -1 if there is none.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).isSection() && contacts.get(i).getSortLetter().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning false makes the list check isEnabled row by row instead of treating every row as
	 * tappable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !contacts.get(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Every row uses the same two-line layout, so any recycled view fits as is.
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ContactItem item = contacts.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getPhone());
		return convertView;
	}
}
