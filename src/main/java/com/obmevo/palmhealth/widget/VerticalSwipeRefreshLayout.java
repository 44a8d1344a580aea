/*
 * Watches each gesture in onInterceptTouchEvent. Once the movement from the down point passes the
 * touch slop and is more horizontal than vertical, the rest of the gesture is left to the child.
 * Otherwise the standard SwipeRefreshLayout handling decides.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that only takes over vertical drags, so a horizontal swipe (for example on a
 * SwipeMenuListView row) stays with the child.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Stays set for the rest of the gesture once it is judged horizontal; reset on each down, up
     * and cancel.
     */
    private boolean horizontal;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontal) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Example: with a slop of 16, moving 20 across and 5 down marks the gesture
                // horizontal. Moving 20 across and 25 down stays with the refresh handling.
                if (dx > touchSlop && dx > dy) {
                    horizontal = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontal = false;
                break;
        }
        // Down, up and undecided moves still reach the superclass, so it tracks the gesture from
        // its start.
        return super.onInterceptTouchEvent(ev);
    }
}
