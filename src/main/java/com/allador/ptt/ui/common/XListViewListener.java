/*
 * A two-method callback contract with no state or default behaviour.
 */
package com.allador.ptt.ui.common;

/**
 * Asked by an XListView whether a pull can load more, and told when one is released.
 */
public interface XListViewListener {
	public boolean hasMoreData();

	public void onRefresh();
}
