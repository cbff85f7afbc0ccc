/*
 * Holds one chat row's time and content views, cached in the row view's tag.
 */
package com.allador.ptt.ui;

import android.widget.TextView;

class MessageViewHolder {
	TextView timeView;
	TextView contentView;
	final MessageAdapter adapter;

	MessageViewHolder(MessageAdapter adapter) {
		this.adapter = adapter;
	}
}
