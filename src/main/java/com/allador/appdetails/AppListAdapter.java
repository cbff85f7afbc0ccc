/*
 * Backs the app list with the AppItem list it was given, keeping that list itself. Rows are
 * inflated once and reused through their AppViewHolder tag. Each bind fills the icon, label and
 * hidden package name, and sends label taps to AppLabelClickListener so they act as item clicks.
 */
package com.allador.appdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allador.main.R;

import java.util.List;

public class AppListAdapter extends BaseAdapter {

	private List<AppItem> items = null;
	LayoutInflater inflater = null;

	public AppListAdapter(Context context, List<AppItem> src) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = src;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0; AppItemClickListener works from the row's views, not the id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem item = items.get(position);
		AppViewHolder holder;
		// A recycled row without a holder tag is replaced by a fresh inflate.
		if (convertView != null && convertView.getTag() != null) {
			holder = (AppViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.app_appdetails_item, null);
			holder = new AppViewHolder(this,convertView);
			convertView.setTag(holder);
		}
		// New listeners are set on every bind, replacing those of a reused row.
		holder.appLabelView.setOnClickListener(new AppLabelClickListener(this));
		holder.packageNameView.setOnClickListener(new PackageNameClickListener(this));

		holder.iconView.setImageDrawable(item.getIcon());
		holder.appLabelView.setText(item.getLabel());
		holder.packageNameView.setText(item.getPackageName());
		// The package name is hidden but keeps its text, which AppItemClickListener reads on tap.
		holder.nameView.setVisibility(View.GONE);
		holder.packageNameView.setVisibility(View.GONE);
		holder.labelView.setVisibility(View.GONE);
		return convertView;
	}
}
