/*
 * Callback through which a list adapter reports the row whose add action was tapped.
 */
package com.allador.ptt.ui;

public interface AddItemListener {
	public void onAddItem(int position);
}
