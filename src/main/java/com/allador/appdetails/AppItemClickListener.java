/*
 * Saves a tapped app row as the single- or double-click choice, reading the label and package name
 * back from the row's TextViews.
 */
package com.allador.appdetails;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allador.main.R;

class AppItemClickListener implements AdapterView.OnItemClickListener {
	final AppDetailsActivity activity;
	AppItemClickListener(AppDetailsActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The package name view is GONE but still holds the text getView set, so it can be read
		// here.
		TextView pkgNameView = (TextView) view.findViewById(R.id.tvPkgName);
		TextView appLabelView = (TextView) view.findViewById(R.id.tvAppLabel);
		SharedPreferences spf;
		// Mode 1 writes app_name and package_name, and mode 2 writes the double_ keys. Both set
		// their spinner key to -1, a value none of the button actions write.
		if (1 == activity.clickMode) {
			spf = activity.getSharedPreferences("preference_appdetail",
					Context.MODE_PRIVATE);
			spf.edit()
					.putString("app_name",
							appLabelView.getText().toString())
					.commit();
			spf.edit()
					.putString("package_name",
							pkgNameView.getText().toString())
					.commit();
			spf = activity.getSharedPreferences("SharedPreferences",
					Context.MODE_PRIVATE);
			spf.edit().putInt("spinnerDefault", -1).commit();
		} else if(2 == activity.clickMode){
			spf = activity.getSharedPreferences("doubleclick_preference_appdetail",
					Context.MODE_PRIVATE);
			spf.edit()
					.putString("double_app_name",
							appLabelView.getText().toString())
					.commit();
			spf.edit()
					.putString("double_package_name",
							pkgNameView.getText().toString())
					.commit();
			spf = activity.getSharedPreferences("SharedPreferences",
					Context.MODE_PRIVATE);
			spf.edit().putInt("doubleclick_spinnerDefault", -1).commit();
		}
		// The toast shows for any mode, even one that saved nothing.
		activity.showChosenToast(appLabelView.getText().toString());
	}

}
