/*
 * A ScrollView whose first child can be dragged past the top or bottom scroll edge, then slides
 * back when the finger lifts. onFinishInflate captures that child. onTouchEvent passes each event
 * through handleTouch before ScrollView's own scrolling. savedRect holds the child's bounds from
 * the first edge drag until release, and an empty rect means no drag is in progress.
 */
package com.allador.main;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 创建一个能上下拖动的ScrollView类
 */
public class CustomerScrollView extends ScrollView {
    /**
     * First child, set only in onFinishInflate; stays null when the view has no children, and then
     * touch events skip handleTouch.
     */
    private View contentView;
    private float lastTouchY;
    private Rect savedRect = new Rect();
    
    public CustomerScrollView(Context context) {
        super(context);
    }
    
    public CustomerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CustomerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void handleTouch(MotionEvent evt) {
        switch (evt.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = evt.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float curTouchY = evt.getY();
            // Positive when the finger moves up, e.g. last Y 300 and current Y 280 give 20, so the
            // content scrolls down 20 px (ScrollView's own handling of the event scrolls it).
            int offset = (int) (lastTouchY - curTouchY);
            lastTouchY = curTouchY;
            if (isAtEdge()) {
                // Bounds are saved once per drag, so later moves cannot overwrite the original
                // position with an already shifted one.
                if(savedRect.isEmpty()) {
                    savedRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                }
                // The new top must stay strictly between -200 and 200: top 0 with offset -150
                // gives 150 and moves, but a further -60 would give 210, so that move is dropped.
                if (contentView.getTop() - offset < 200 && contentView.getTop() - offset > -200) {
                    contentView.layout(contentView.getLeft(), contentView.getTop() - offset, contentView.getRight(),
                            contentView.getBottom() - offset);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // Only a drag that reached an edge saved bounds, so a plain scroll leaves the layout
            // alone on release.
            if(hasSavedLayout()) {
                restoreLayout();
            }
            break;
        default:
            break;
        }
    }
    
    private boolean isAtEdge() {
        // Largest scroll position: a child 1500 px high in an 800 px view gives 700, so scrollY 0
        // or 700 counts as an edge; a child shorter than the view gives a negative value, leaving
        // only 0.
        int offset = contentView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        if (scrollY == 0 || scrollY == offset) {
            return true;
        }
        return false;
    }
    
    private boolean hasSavedLayout() {
        return false == savedRect.isEmpty();
    }
    
    private void restoreLayout() {
        // A 200 ms vertical animation runs between the dragged top and the saved top while the
        // child is put back at its saved bounds; clearing savedRect lets the next edge drag record
        // fresh bounds.
        TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop(), savedRect.top);
        anim.setDuration(200);
        contentView.startAnimation(anim);
        contentView.layout(savedRect.left, savedRect.top, savedRect.right, savedRect.bottom);
        savedRect.setEmpty();
    }
    
    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // The result is always ScrollView's own, so normal scrolling still happens; handleTouch
        // only shifts the child's layout.
        if (contentView == null) {
            return super.onTouchEvent(evt);
        } else {
            handleTouch(evt);
            return super.onTouchEvent(evt);
        }
    }
}
