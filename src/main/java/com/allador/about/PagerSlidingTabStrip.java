/*
 * Horizontal tab row bound to a ViewPager. setViewPager builds one TextView per adapter page and
 * registers the strip as the pager's page listener. A tap moves the pager, and each page selection
 * recolors the tabs, scrolls the row and passes the position to the optional StatusListener. Style
 * setters store a value, then rerun updateTabs when the tab views hold that value, or only repaint
 * when onDraw alone reads it.
 */
package com.allador.about;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page title. Tapping a tab selects its page; the current
 * tab is drawn in the selected color with the indicator under it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Children are added in page order, so a tab's child index is its page position; onClick and
	 * onDraw both rely on this.
	 */
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private StatusListener listener;
	private boolean shouldExpand;
	private int dividerColor = 0x1A000000;
	private int underlineColor = 0x1A000000;
	private int underlineHeight = 2;
	private int indicatorColor = 0xFF666666;
	private int indicatorHeight = 8;
	private int textSize = 24;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport makes the container at least as wide as the strip, which lets expanded
		// tabs share the full width.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the underline, indicator and dividers
		// are never painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		pager.setOnPageChangeListener(this);
		tabsContainer.removeAllViews();
		// The pager must already have its adapter; old tabs are removed first, so calling again
		// after the adapter changes rebuilds the row.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 0, 24, 0);
			tab.setOnClickListener(this);
			tabsContainer.addView(tab);
		}
		updateTabs();
	}

	public void setChangListener(StatusListener statusListener) {
		listener = statusListener;
	}

	private void updateTabs() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Expanded tabs get width 0 and weight 1 and so split the row evenly, e.g. three tabs
			// on a 600 px strip get 200 px each; otherwise each tab wraps its title.
			tab.setLayoutParams(shouldExpand ? new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1f) : new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// textSize is applied as raw pixels, not scaled sp.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// With the default colors, selected and normal text look the same, so only the
			// indicator marks the current tab until setSelectedTextColor is called.
			tab.setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// No tabs means setViewPager has not run yet; returning here also keeps pager from being
		// read while still null.
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		final int height = getHeight();
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		View current = tabsContainer.getChildAt(pager.getCurrentItem());
		paint.setColor(indicatorColor);
		canvas.drawRect(current.getLeft(), height - indicatorHeight, current.getRight(), height, paint);
		paint.setColor(dividerColor);
		for (int i = 1; i < tabsContainer.getChildCount(); i++) {
			int x = tabsContainer.getChildAt(i).getLeft();
			// Dividers are 1 px wide at the left edge of every tab but the first and cover the
			// middle half of the height, e.g. y 12 to 36 on a 48 px strip.
			canvas.drawRect(x, height / 4, x + 1, height - height / 4, paint);
		}
	}

	@Override
	public void onClick(View v) {
		pager.setCurrentItem(tabsContainer.indexOfChild(v));
	}

	@Override
	public void onPageSelected(int position) {
		updateTabs();
		// Scrolls so the selected tab's left edge meets the strip's left edge, as far as the
		// scroll range allows.
		smoothScrollTo(tabsContainer.getChildAt(position).getLeft(), 0);
		if (listener != null) {
			listener.onStateChanged(position);
		}
	}

	/**
	 * Left empty, so the indicator jumps to the new tab on selection instead of following a drag.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabs();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeight) {
		this.underlineHeight = underlineHeight;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeight) {
		this.indicatorHeight = indicatorHeight;
		invalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		updateTabs();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabs();
	}
}
