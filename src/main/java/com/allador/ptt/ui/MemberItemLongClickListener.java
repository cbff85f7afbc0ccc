/*
 * A long press starts multi-select mode with the pressed row selected, or toggles that row if the
 * mode is already on. When the network is down, it only shows a toast.
 */
package com.allador.ptt.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.allador.main.R;
import com.allador.ptt.net.AppConfig;

class MemberItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final MemberFragment fragment;
	
	 MemberItemLongClickListener(MemberFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		if (AppConfig.netUnavailable) {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.memberfragment_net_unavailable), Toast.LENGTH_SHORT).show();
			// Returning true consumes the long press, so the click listener does not also fire on
			// release.
			return true;
		}

		if (!fragment.multiSelect) {
			// Set before the mode starts, so later taps go to the toggle branch of
			// MemberItemClickListener.
			fragment.multiSelect = true;

			// 刷新列表表示
			fragment.adapter.selectionMap.put(position, true);
			fragment.adapter.notifyDataSetChanged();

			// 进入多选模式
			fragment.startMultiSelect();
		} else {
			Boolean checked = fragment.adapter.selectionMap.get(position);
			fragment.adapter.selectionMap.put(position, !checked);
			fragment.adapter.notifyDataSetChanged();
		}

		return true;
	}
}
