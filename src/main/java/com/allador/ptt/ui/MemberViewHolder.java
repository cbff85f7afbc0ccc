/*
 * Holds the view references of one member row, so MemberListAdapter looks them up once when the
 * row is inflated and reads them back from the tag on reuse.
 */
package com.allador.ptt.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class MemberViewHolder {
	
	final MemberFragment fragment;
	
	 public MemberViewHolder(MemberFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public ImageView image;

	public TextView idText;

	public TextView nameText;

	public TextView friendText;

	public TextView promptText;

	TextView catalogText;
}
