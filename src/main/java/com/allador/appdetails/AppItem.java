/*
 * Holds one installed app's label, icon and package name; toAppItem fills it and AppListAdapter
 * shows it.
 */
package com.allador.appdetails;

import android.graphics.drawable.Drawable;

public class AppItem {
	private String label;

	private String packageName;

	private Drawable icon;

	public String getLabel() {
		return label;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
