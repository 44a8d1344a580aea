/*
 * Scrolls a row of adapter items horizontally by moving its own scroll X, keeping children
 * attached only for the positions currently visible. Touches go through a GestureDetector. Drags
 * call scrollToX directly, while flings and smoothScrollToX drive the Scroller through the
 * scrollStep runnable. Every path clamps to getMinScrollX..getMaxScrollX and ends in
 * onScrollFinished. layoutItems moves children that leave the visible range into the recycled
 * list, asks the adapter for the new ones and places each at position * item width. Subclasses
 * hook in through onTouchStart, onScrollFinished and the protected width and position helpers.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out left to right that scrolls horizontally (drag and fling). All items get the same
 * width: the fixed width given with setItemWidth, otherwise the width of the first item. Tapping an
 * item reports it to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Width measured from the first item. 0 means not measured yet; setAdapter and setItemWidth
     * reset it so getItemWidth measures again.
     */
    private int itemWidth;
    /**
     * 0 or less means no fixed width, so the measured width is used.
     */
    private int fixedItemWidth;
    /**
     * Position passed to setSelection before the view had a width or adapter. onLayout applies it
     * once both exist; -1 means none.
     */
    private int pendingSelection = -1;
    /**
     * Set by the observer. The next onLayout recycles every child, so all visible positions are
     * bound again with the new data.
     */
    private boolean dataChanged;
    /**
     * Passed to onScrollFinished when the Scroller stops. It is true for a fling and carries the
     * caller's flag for smoothScrollToX.
     */
    private boolean scrollByUser;
    private final Scroller scroller;
    private final GestureDetector gesture;
    /**
     * Views the adapter may reuse as convertView. layoutItems takes them from the end of the list.
     */
    private final List<View> recycled = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            // requestLayout leads to onLayout, where dataChanged is acted on.
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset advances the Scroller to the current time and returns false once
            // the scroll has ended.
            boolean more = scroller.computeScrollOffset();
            scrollToX(scroller.getCurrX());
            if (more && !scroller.isFinished()) {
                // Delayed rather than posted, so a looper that is idled does not spin on it.
                postDelayed(this, 16);
            } else {
                onScrollFinished(scrollByUser);
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling or smooth scroll where it is, so the finger
                // takes over from the current offset.
                removeCallbacks(scrollStep);
                scroller.forceFinished(true);
                onTouchStart();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a vertically scrolling parent from taking the gesture once the row is
                    // being dragged.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                dragging = true;
                // distanceX is the old finger position minus the new one. Dragging left gives a
                // positive distance, which raises scroll X and brings later items into view.
                scrollToX(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                dragging = false;
                scrollByUser = true;
                // The velocity is negated because a leftward fling (negative velocity) must move
                // scroll X to the right. The Scroller keeps the end point inside the scroll range.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, getMinScrollX(), getMaxScrollX(), 0, 0);
                postDelayed(scrollStep, 16);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the touch from screen coordinates to content coordinates, the same
                // space the children are laid out in.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        int position = positionOf(child);
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * True from the first onScroll until up or cancel. dispatchTouchEvent uses it to report the
     * end of a drag that had no fling.
     */
    private boolean dragging;

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        itemWidth = 0;
        recycled.clear();
        removeAllViewsInLayout();
        // New data always starts at the first item.
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls just enough that the item at position is fully visible.
     */
    @Override
    public void setSelection(int position) {
        // Without a width or adapter, the item width and scroll range are unknown, so the position
        // is kept for onLayout.
        if (adapter == null || getWidth() == 0) {
            pendingSelection = position;
            return;
        }
        // Example: with item width 100, view width 350 and scroll X 0, position 5 gives left 500.
        // Since 600 > 350, scroll X becomes 250 and item 5 ends at the right edge.
        int w = getItemWidth();
        int left = position * w;
        if (left < getScrollX()) {
            scrollToX(left);
        } else if (left + w > getScrollX() + getWidth()) {
            scrollToX(left + w - getWidth());
        }
    }

    /** Gives every item this width in pixels (0: use the first item's own width). */
    protected void setItemWidth(int width) {
        if (width != fixedItemWidth) {
            fixedItemWidth = width;
            itemWidth = 0;
            // Children were laid out with the old width. Dropping them makes layoutItems rebuild
            // every visible one at the new width.
            removeAllViewsInLayout();
            layoutItems();
        }
    }

    protected int getItemWidth() {
        if (fixedItemWidth > 0) {
            return fixedItemWidth;
        }
        if (itemWidth == 0 && adapter != null && adapter.getCount() > 0) {
            // The view built for measuring is put in recycled afterwards, so layoutItems can reuse
            // it instead of creating another.
            View first = adapter.getView(0, null, this);
            ViewGroup.LayoutParams lp = first.getLayoutParams();
            if (lp != null && lp.width > 0) {
                itemWidth = lp.width;
            } else {
                // The width is unconstrained so the item reports its natural width; the height is
                // capped at this view's height.
                first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(Math.max(getHeight(), 0), MeasureSpec.AT_MOST));
                itemWidth = first.getMeasuredWidth();
            }
            recycled.add(first);
        }
        // Until an item width is known (no adapter, no items or a measured 0), the width falls
        // back to a seventh of the view width. It is at least 1, so positionOf and the index
        // formulas never divide by zero.
        return itemWidth > 0 ? itemWidth : Math.max(1, getWidth() / 7);
    }

    protected int getMinScrollX() {
        return 0;
    }

    protected int getMaxScrollX() {
        int count = adapter == null ? 0 : adapter.getCount();
        // Example: 40 items of width 100 in a 350-pixel view give a maximum of 3650. If all items
        // fit, the result is 0.
        return Math.max(getMinScrollX(), count * getItemWidth() - getWidth());
    }

    /** Adapter position of a child of this view. */
    protected int positionOf(View child) {
        // Inverts the placement in layoutItems, where each child's left is position * item width.
        return child.getLeft() / getItemWidth();
    }

    /** Index of the item under the left edge (negative when scrolled before the first item). */
    protected int getFirstVisibleIndex() {
        // floor rather than integer division, so a negative scroll X gives a negative index: -50
        // with width 100 gives -1, not 0.
        return (int) Math.floor(getScrollX() / (double) getItemWidth());
    }

    /** Called when a touch starts. */
    protected void onTouchStart() {
    }

    /** Called when a drag, fling or smooth scroll has come to rest. */
    protected void onScrollFinished(boolean byUser) {
    }

    protected void smoothScrollToX(int x, boolean byUser) {
        removeCallbacks(scrollStep);
        scrollByUser = byUser;
        // Clamped first so the Scroller animates only the distance that can actually be scrolled.
        x = Math.max(getMinScrollX(), Math.min(getMaxScrollX(), x));
        // Before the first layout nothing is drawn, so the position is set at once and the end is
        // reported immediately.
        if (getWidth() == 0) {
            scrollToX(x);
            onScrollFinished(byUser);
            return;
        }
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 300);
        postDelayed(scrollStep, 16);
    }

    protected void scrollToX(int x) {
        // Clamping is skipped before layout because the scroll range depends on the width. A value
        // set then is clamped later by the scrollToX call in onLayout.
        if (getWidth() > 0 && adapter != null) {
            x = Math.max(getMinScrollX(), Math.min(getMaxScrollX(), x));
        }
        scrollTo(x, 0);
        // A new scroll position changes which positions are visible, so children are rebuilt on
        // every drag and animation step.
        layoutItems();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dispatch passes every event to the detector, including events over children, so dragging
        // works wherever the finger lands.
        boolean handled = gesture.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            // If a fling started, scrollStep reports the end instead, once the Scroller stops.
            if (scroller.isFinished()) {
                scrollByUser = true;
                onScrollFinished(true);
            }
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When the height isn't exact, it comes from the first item measured unconstrained. Under
        // AT_MOST it is capped by the given limit.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
                && adapter.getCount() > 0) {
            View first = adapter.getView(0, null, this);
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int wanted = first.getMeasuredHeight();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dataChanged) {
            dataChanged = false;
            // Children go to recycled rather than being dropped, so their views can be bound again
            // to the new data.
            for (int i = 0; i < getChildCount(); i++) {
                recycled.add(getChildAt(i));
            }
            removeAllViewsInLayout();
        }
        if (pendingSelection >= 0 && adapter != null && getWidth() > 0) {
            int position = pendingSelection;
            pendingSelection = -1;
            setSelection(position);
        }
        // Re-clamps the current scroll to the new size and data, and lays the children out again.
        scrollToX(getScrollX());
    }

    /**
     * Keeps one child per visible position, each laid out at position * itemWidth (the view's
     * scroll offset moves them on screen).
     */
    private void layoutItems() {
        if (adapter == null || getWidth() == 0) {
            return;
        }
        int count = adapter.getCount();
        int w = getItemWidth();
        int first = Math.max(0, getFirstVisibleIndex());
        // Example: scroll X 250, width 350 and item width 100 give first 2 and last floor(599 /
        // 100) = 5, so positions 2 to 5 are shown. With only 3 items, last is capped at 2. With
        // none it is -1 and nothing is added.
        int last = Math.min(count - 1, (int) Math.floor((getScrollX() + getWidth() - 1) / (double) w));
        SparseArray<View> kept = new SparseArray<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            // Children still in range keep their view without asking the adapter again.
            if (position >= first && position <= last) {
                kept.put(position, child);
            } else {
                recycled.add(child);
            }
        }
        // All children are detached here and re-added below in position order.
        removeAllViewsInLayout();
        int height = getHeight();
        for (int position = first; position <= last; position++) {
            View child = kept.get(position);
            if (child == null) {
                View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
                child = adapter.getView(position, convert, this);
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // A child without layout params gets params of the item width and full height.
                lp = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Positions are in content coordinates; the scroll X shifts them on screen.
            child.layout(position * w, 0, position * w + w, height);
        }
    }
}
