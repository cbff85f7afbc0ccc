package com.allador.appdetails;

import android.view.View;
import android.widget.AdapterView;

class AppLabelClickListener implements View.OnClickListener {

	final AppListAdapter adapter;
	AppLabelClickListener(AppListAdapter adapter) {
		this.adapter=adapter;
	}
	
	@Override
	public void onClick(View v) {
		// Marks the tapped label view as selected. Nothing here clears that state.
		v.setSelected(true);
		// The label takes the tap from its row, so it is passed on as the list's item click.
		View row = (View) v.getParent().getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

}
