package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * mIsScrollable is static, so one setting applies to every PttViewPager at once.
 */
public class PttViewPager extends ViewPager {

    // When false, touch swiping between pages is disabled
    public static boolean mIsScrollable = true;

    public PttViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsScrollable ) {
            // Declining the event leaves swipes unhandled.
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mIsScrollable) {
            // Not intercepting leaves a drag that starts on a child with that child.
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }


}
