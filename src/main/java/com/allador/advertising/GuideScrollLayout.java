/*
 * Lays its children side by side, each measured with the view's own specs, and lets the user drag
 * horizontally between them, then settles on one page with an animated scroll. Touch moves scroll
 * the view directly. On release, the fling speed or the nearest page picks the target, and
 * scrollToPage starts a Scroller that computeScroll advances frame by frame. currentPage is shared
 * by measuring, flinging and scrolling, and an attached PageScrollListener hears of each selected
 * page and of a release onto the last one.
 */
package com.allador.advertising;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class GuideScrollLayout extends ViewGroup{
    
    /**
     * snapToNearest calls this without a null check, so it needs to be set before a release can
     * settle on the last page.
     */
    private PageScrollListener listener;
    
	/**
	 * Drives the settle animation: scrollToPage starts it and computeScroll reads each step's
	 * position from it.
	 */
	private Scroller             scroller;              
    private int                  initialPage = 0;       
    private int                  currentPage = 0;     
    /**
     * X of the last touch that was applied; each move scrolls by the distance from it.
     */
    private float                lastX;   
    /**
     * Collects the samples of one gesture for the fling speed; it is recycled and nulled on
     * release.
     */
    private VelocityTracker      velocityTracker; 
    
    public GuideScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public GuideScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuideScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    	currentPage = initialPage;
    	scroller = new Scroller(context);
    }

    /**
     * A drag of dx may not leave the range 0 to width*(count-1): only a dx whose new offset stays
     * in it passes. A positive dx moves the content left.
     */
    private boolean canScrollBy(int dx) {
    	return getScrollX() + dx >= 0 && getScrollX() + dx <= getWidth() * (getChildCount() - 1);
    }

    public void snapToNearest() {
    	// Adding half a width rounds to the nearest page: with width 480, scrollX 250 gives
    	// (250+240)/480 = 1, and scrollX 230 gives 0.
    	int nearestPage = (getScrollX() + getWidth() / 2) / getWidth();
    	// Landing on the last page hands over to the listener instead of scrolling, so the offset
    	// stays where the drag left it.
    	if (nearestPage == getChildCount() - 1) {  
    		listener.onLastPageReached();
    	} else {
			scrollToPage(nearestPage);
    	}
    }

    public void scrollToPage(int position) {
    	// Clamps into 0..count-1 first, so 5 with three children becomes 2.
    	position = Math.max(0, Math.min(position, getChildCount() - 1));
    	// Already aligned on the target: nothing animates and the listener is not told again.
    	if (getScrollX() == getWidth() * position) {
    		return;
    	}
    	int dx = getWidth() * position - getScrollX();
    	// Duration is twice the distance in milliseconds, so 300 px to go takes 600 ms.
    	scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
    	currentPage = position;
	    // The redraw calls computeScroll, which starts the animation frames.
	    invalidate();
	    if (listener != null) {
	    	listener.onPageSelected(currentPage);
	    }
    }

    public void setScrollListener(PageScrollListener listener) {
		this.listener = listener;
	}
    
    @Override
    public void computeScroll() {
    	// computeScrollOffset stays true while the animation runs; each step scrolls and posts
    	// another redraw, which keeps the loop going until it ends.
    	if (scroller.computeScrollOffset()) {
    		scrollTo(scroller.getCurrX(), scroller.getCurrY());
    		postInvalidate();
    	}
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// Children are placed only when size or position changed; each visible child starts where
    	// the previous one ended, and GONE children take no space.
    	if (changed) {
	        int childLeft = 0;
	        final int childCount = getChildCount();
	        for (int i = 0; i < childCount; i++) {
	            final View child = getChildAt(i);
	            if (child.getVisibility() != View.GONE) {
	                final int childWidth = child.getMeasuredWidth();
	                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
	                childLeft += childWidth;
	            }
            }
    	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	final int width = MeasureSpec.getSize(widthMeasureSpec);
    	final int childCount = getChildCount();
    	for (int i = 0; i < childCount; i++) {
    		// Each child gets the parent's own specs, so with an exact width every page is as wide
    		// as the view.
    		getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
    	}
    	// Re-aligns the offset to currentPage after every measure, so a size change keeps the same
    	// page in view.
    	scrollTo(currentPage * width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    final int action = event.getAction();
	    final float x = event.getX();
	    switch (action) {
	    case MotionEvent.ACTION_DOWN:
	    	// The tracker is created only when none exists, and the down sample is added only
	    	// then.
	    	if (velocityTracker == null) {
	    		velocityTracker = VelocityTracker.obtain();
	    		velocityTracker.addMovement(event);
	    	}
	    	// A touch during the settle animation stops it in place, so the drag continues from
	    	// the visible offset.
	    	if (!scroller.isFinished()) {
	    		scroller.abortAnimation();
	    	}
		    lastX = x;
		    break;
	    case MotionEvent.ACTION_MOVE:   
	        // lastX minus x: a finger moving left gives a positive delta, which scrolls the
	        // content toward later pages.
	        int deltaX = (int)(lastX - x);
	        // A move that would pass the first or last page is dropped whole, and lastX is kept,
	        // so the next move measures from the last applied point.
	        if (canScrollBy(deltaX)) {        
	        	if (velocityTracker != null) {
	        		velocityTracker.addMovement(event);  
	        	}
	        	lastX = x;
	        	scrollBy(deltaX, 0);    
	        }
		    break;
	    case MotionEvent.ACTION_UP:
	    	int velocityX = 0;
	    	if (velocityTracker != null) {
	    		velocityTracker.addMovement(event);
	    		// 1000 gives the velocity in pixels per second.
	    		velocityTracker.computeCurrentVelocity(1000);
	    		velocityX = (int) velocityTracker.getXVelocity();     
	    	}	    	
    		// A fling right faster than 600 px/s goes back a page and one left goes forward, if
    		// that page exists; otherwise the view snaps to the nearest page. For example, -900 on
    		// page 1 of 3 goes to page 2.
    		if      (velocityX > 600 && currentPage > 0)                    scrollToPage(currentPage - 1);
    		else if (velocityX < -600 && currentPage < getChildCount() - 1) scrollToPage(currentPage + 1);
    		else   snapToNearest();
	         
		    if (velocityTracker != null) {
		    	velocityTracker.recycle();
		    	velocityTracker = null;
		    }
		    break;
	    }   
	    // Claiming every event keeps the rest of the gesture coming to this view.
	    return true;
    }
}
