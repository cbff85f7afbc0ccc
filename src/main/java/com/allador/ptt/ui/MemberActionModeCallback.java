/*
 * Runs the multi-select delete mode. Clicking the action item collects every selected position
 * from the adapter's selectionMap and sends a type-6 friend-operation broadcast per row, which
 * FriendBroadcastReceiver handles. It then removes those rows from the list and finishes the mode.
 * Ending the mode clears all selections and turns multiSelect off.
 */
package com.allador.ptt.ui;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.allador.main.R;
import com.allador.ptt.net.AppConfig;
import com.allador.ptt.ui.common.MemberItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 多选删除联系人的操作模式
 */
class MemberActionModeCallback implements ActionMode.Callback {

	final MemberFragment fragment;

	MemberActionModeCallback(MemberFragment memberPage) {
		this.fragment = memberPage;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		LinkedHashMap<Integer, Boolean> smap = fragment.adapter.selectionMap;
		List<MemberItem> deleteList = new ArrayList<MemberItem>();
		// Rows are collected first and removed afterwards, because removing by index during the
		// loop would shift later positions.
		for (Integer i : smap.keySet()) {
			if (smap.get(i)) {
				deleteList.add(fragment.items.get(i));
			}
		}

		for(MemberItem c : deleteList) {
			Intent intent = new Intent("com.allador.ptt.friend.operation");
			intent.putExtra("type", 6);
			intent.putExtra("userid.name", c.getName());
			intent.putExtra("userid.a", AppConfig.userId);
			intent.putExtra("userid.b", c.getLid());
			fragment.getActivity().sendBroadcast(intent);
		}
		
		fragment.items.removeAll(deleteList);
		// refresh rebuilds selectionMap for the new size, so old indices no longer mark rows that
		// were removed.
		fragment.adapter.refresh(fragment.items);

		MemberFragment.actionMode.finish();
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.actionmode, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		LinkedHashMap<Integer, Boolean> smap = fragment.adapter.selectionMap;
		// Replacing values for existing keys does not change the map's structure, so iterating
		// keySet while calling put is allowed.
		for (Integer i : smap.keySet()) {
			smap.put(i, false);
		}
		fragment.adapter.notifyDataSetChanged();
		fragment.multiSelect = false;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework that the menu was not changed.
		return false;
	}
}
