/*
 * Receives GuideScrollLayout's page selections and its release onto the last page.
 */
package com.allador.advertising;

public interface PageScrollListener {
	public void onPageSelected(int currentPage);
	public void onLastPageReached();
}
