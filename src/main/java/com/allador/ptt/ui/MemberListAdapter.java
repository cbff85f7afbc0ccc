/*
 * An adapter over fragment.items that builds the rows of the member list. setItems rebuilds
 * selectionMap with one false entry per person, then replaces fragment.items with the fragment's
 * sorted copy. getView fills each row and colours pending requests red. It also picks an online,
 * busy or offline icon and shows a letter header on the first row of each section. refresh pairs
 * setItems with notifyDataSetChanged.
 */
package com.allador.ptt.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allador.main.R;
import com.allador.ptt.ui.common.MemberItem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {

	final MemberFragment fragment;
	private LayoutInflater inflater;
	/**
	 * Keyed by row position, not by member id; true marks a selected row. The click listeners and
	 * the action-mode callback read and change it directly.
	 */
	public LinkedHashMap<Integer, Boolean> selectionMap;

	public MemberListAdapter(MemberFragment fragment, Context context, List<MemberItem> persons) {
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
		setItems(persons);
	}

	public void setItems(List<MemberItem> persons) {
		// A null or empty list returns early and leaves the previous selectionMap and
		// fragment.items unchanged.
		if ((persons == null) || (persons.size() <= 0)) {
			return;
		}
		selectionMap = new LinkedHashMap<Integer, Boolean>();

		System.out.println(">>persions.size()>>" + persons.size());

		for (int i = 0; i < persons.size(); ++i) {
			selectionMap.put(i, false);
		}

		// Replaces the fragment's list with a new one built from persons, then sorts it with
		// fragment.sorter.
		fragment.items = fragment.buildSortedList(persons);

		Collections.sort(fragment.items, fragment.sorter);
	}

	public void refresh(List<MemberItem> persons) {
		setItems(persons);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (fragment.items != null) && (fragment.items.size() > 0) ? fragment.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return fragment.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder = null;

		// A new row is inflated and its views are looked up once, then stored in the tag; a
		// recycled row skips this and reads the holder back from the tag.
		if (convertView == null) {
			holder = new MemberViewHolder(fragment);
			convertView = inflater.inflate(R.layout.member_listview_item, null);

			holder.image = ((ImageView) convertView.findViewById(R.id.member_image));
			holder.idText = ((TextView) convertView.findViewById(R.id.member_id));
			holder.nameText = ((TextView) convertView.findViewById(R.id.member_name));
			holder.friendText = ((TextView) convertView.findViewById(R.id.member_isfriend));
			holder.promptText = ((TextView) convertView.findViewById(R.id.member_prompt));
			holder.catalogText = (TextView) convertView.findViewById(R.id.catalog);
			convertView.setTag(holder);
		}

		if (holder == null) {
			holder = (MemberViewHolder) convertView.getTag();
		}

		// With no items, the row is returned without being filled.
		if ((fragment.items == null) || (fragment.items.size() <= 0)) {
			return convertView;
		}

		// The domain is stripped for display; MemberItemClickListener appends "@ekey" again when
		// it reads the id.
		holder.idText.setText(fragment.stripDomain(fragment.items.get(position).getLid()));
		holder.nameText.setText(fragment.items.get(position).getName());
		holder.friendText.setText(fragment.items.get(position).getState());
		holder.promptText.setText(fragment.items.get(position).getRemark());

		String isFriend = fragment.items.get(position).getState();
		// States "1" and "2" turn the row red and show a prompt from string resources; any other
		// state shows black text with the prompt hidden.
		if (isFriend.equals("1")) {
			holder.nameText.setTextColor(Color.RED);
			holder.idText.setTextColor(Color.RED);
			holder.friendText.setTextColor(Color.RED);
			holder.promptText.setTextColor(Color.RED);
			holder.promptText.setText(fragment.getString(R.string.ptt_addfriends_wait_other_sure));
			holder.promptText.setVisibility(View.VISIBLE);
		} else if (isFriend.equals("2")) {
			holder.nameText.setTextColor(Color.RED);
			holder.idText.setTextColor(Color.RED);
			holder.friendText.setTextColor(Color.RED);
			holder.promptText.setTextColor(Color.RED);
			holder.promptText.setText(fragment.getString(R.string.ptt_addfriends_wait_self_sure));
			holder.promptText.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setTextColor(Color.BLACK);
			holder.idText.setTextColor(Color.BLACK);
			holder.friendText.setTextColor(Color.BLACK);
			// promptText keeps whatever colour it had, but it is invisible in this branch.
			holder.promptText.setVisibility(View.INVISIBLE);
		}

		// Always hidden, but still filled, because the click listener reads their text.
		holder.idText.setVisibility(View.INVISIBLE);
		holder.friendText.setVisibility(View.INVISIBLE);

		String userId = fragment.items.get(position).getLid();
		// Busy is checked only for online members; an offline member always gets the plain icon.
		if (fragment.isOnline(userId)) {
			if (fragment.isBusy(userId))
				holder.image.setImageResource(R.drawable.people_busy);
			else
				holder.image.setImageResource(R.drawable.people_hl);
		} else {
			holder.image.setImageResource(R.drawable.people);
		}

		// Both backgrounds are set on every bind because recycled rows keep the background from
		// their previous position.
		if (this.selectionMap != null) {
			if ((this.selectionMap.get(position)).booleanValue())
				convertView.setBackgroundResource(R.color.item_select_bg);
			else {
				convertView.setBackgroundResource(R.color.item_normal_bg);
			}
		}

		// Only the row whose position equals the first position of its own section shows the
		// header; the other rows in that section use GONE so the header takes no space.
		int section = fragment.getSectionAt(position);

		if (position == fragment.getPositionForSection(section)) {
			holder.catalogText.setVisibility(View.VISIBLE);
			holder.catalogText.setText(fragment.items.get(position).getSortLetters());
		} else {
			holder.catalogText.setVisibility(View.GONE);
		}

		return convertView;
	}
}
