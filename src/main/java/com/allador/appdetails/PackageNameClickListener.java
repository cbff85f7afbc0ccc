/*
 * Marks the tapped package-name view selected; unlike a label tap, it is not passed on as an item
 * click.
 */
package com.allador.appdetails;

import android.view.View;

class PackageNameClickListener implements View.OnClickListener {

	final AppListAdapter adapter;
	PackageNameClickListener(AppListAdapter adapter) {
		this.adapter=adapter;
	}
	
	@Override
	public void onClick(View v) {
		v.setSelected(true);
	}

}
