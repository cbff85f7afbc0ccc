package com.allador.appdetails;

import android.view.View;

class AppLabelClickListener implements View.OnClickListener {

	final AppListAdapter adapter;
	AppLabelClickListener(AppListAdapter adapter) {
		this.adapter=adapter;
	}
	
	@Override
	public void onClick(View v) {
		// Marks the tapped label view as selected. Nothing here clears that state.
		v.setSelected(true);
	}

}
