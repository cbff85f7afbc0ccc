/*
 * Lists user search results by name with an add button on each row, and reports taps to the
 * AddItemListener given at construction.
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
import com.allador.ptt.domain.User;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<User> items;
	AddItemListener listener;

	public SearchResultAdapter(Context context, List<User> res,
			AddItemListener l) {
		inflater = LayoutInflater.from(context);
		setItems(res);
		listener = l;
	}

	public void setItems(List<User> res) {
		// A null result list becomes an empty one, so the list shows no rows.
		if (res == null) {
			items = new ArrayList<User>();
		} else {
			items = res;
		}
	}

	public void updateItems(List<User> res) {
		setItems(res);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// At most 200 rows are shown. For example, 350 results give 200 rows and 50 results give
		// 50.
		return 200 >= items.size() ? items.size() : 200;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (null == convertView) {
			view = inflater.inflate(R.layout.search_result_item, null);
		} else {
			view = convertView;
		}

		TextView nameView = (TextView) view.findViewById(R.id.persion_name);
		Button addView = (Button) view.findViewById(R.id.add_to_friend);

		nameView.setText(items.get(position).u_name);
		// A new listener is set on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		addView.setOnClickListener(new AddButtonClickListener(this, position));

		return view;
	}
}
