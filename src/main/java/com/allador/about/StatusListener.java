/*
 * Called after the strip recolors its tabs; newState is the zero-based page position.
 */
package com.allador.about;

/**
 * Told the page PagerSlidingTabStrip has selected.
 */
public interface StatusListener {
	void onStateChanged(int newState);
}
