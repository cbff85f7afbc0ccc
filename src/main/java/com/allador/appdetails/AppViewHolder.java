/*
 * Caches the five views of one inflated row, so AppListAdapter finds them once per row instead of
 * on every bind.
 */
package com.allador.appdetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allador.main.R;

class AppViewHolder{
	ImageView iconView;
	TextView nameView;
	TextView appLabelView;
	TextView packageNameView;
	TextView labelView;
	final AppListAdapter adapter;
	public AppViewHolder(AppListAdapter adapter,View convertView){
		this.adapter=adapter;
		iconView = (ImageView) convertView.findViewById(R.id.imgApp);
		// tvAppLabel and tvPkgName are the ids AppItemClickListener reads back on tap.
		appLabelView = (TextView) convertView.findViewById(R.id.tvAppLabel);
		packageNameView = (TextView) convertView.findViewById(R.id.tvPkgName);
		nameView = (TextView) convertView.findViewById(R.id.tvName);
		labelView = (TextView) convertView.findViewById(R.id.tvLabel);
	}
	
}
