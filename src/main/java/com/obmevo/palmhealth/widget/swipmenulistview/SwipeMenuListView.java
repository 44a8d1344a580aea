/*
 * Wraps the caller's adapter in MenuAdapter, which puts each row view into a RowLayout and calls
 * bindRow to rebuild that row's menu buttons on every bind. Touch handling runs through
 * dispatchTouchEvent, onInterceptTouchEvent and onTouchEvent, which share the down point,
 * touchState, touchRow and openRow. The first move past the slop chooses between swiping the row
 * and scrolling the list. A swipe moves the row by translation, and on release the row animates
 * open or shut. openRow holds the one row left open, and opening another row closes it.
 */
package com.obmevo.palmhealth.widget.swipmenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows can be swiped left to show a row of menu buttons. Each time a row is bound
 * the SwipeMenuCreator fills a fresh SwipeMenu for it (create(menu), then create(menu, position)
 * with the position in the caller's adapter); rows with an empty menu don't swipe. A tap on a
 * button closes the menu and reports (position, menu, index of the button in the menu) to the
 * OnMenuItemClickListener. Touching anywhere else while a menu is open just closes it. Row taps
 * still reach the OnItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * index is the button's place in the menu, in the order items were added.
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        /**
         * Called once the gesture is judged a swipe; onSwipeEnd follows on release with the same
         * row position.
         */
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * NONE: direction not decided yet. X: the row is being swiped. Y: the list scrolls. SWALLOW:
     * the gesture only closed an open menu and is consumed to its end.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_X = 1;
    private static final int STATE_Y = 2;
    private static final int STATE_SWALLOW = 3;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private Interpolator openInterpolator;
    private Interpolator closeInterpolator;

    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * The row's offset when the swipe began, so dragging an already open row continues from there
     * rather than from 0.
     */
    private float startOffset;
    private int touchState;
    /**
     * Row under the down point, or null when the touch is not on a RowLayout.
     */
    private RowLayout touchRow;
    /**
     * Null when no row is open. Cleared when its row is closed or bound to other data.
     */
    private RowLayout openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // Rows already on screen are bound again so they get their menus.
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        this.openInterpolator = interpolator;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        this.closeInterpolator = interpolator;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        // The rows of any previous adapter are gone, so nothing stays open. getAdapter now returns
        // the wrapper; the caller's adapter is reached through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            touchState = STATE_NONE;
            touchRow = rowAt((int) downX, (int) downY);
            if (openRow != null) {
                float x = downX - openRow.getLeft();
                // The menu begins at the row width plus the negative offset. With a row 1080 wide
                // and offset -300, the menu covers x from 780 on.
                boolean onMenu = touchRow == openRow && x >= openRow.getWidth() + openRow.offset;
                if (!onMenu) {
                    closeRow(openRow);
                    // The rest of this gesture is consumed, so the list neither scrolls nor
                    // reports a row tap for it.
                    touchState = STATE_SWALLOW;
                    return true;
                }
            }
        }
        if (touchState == STATE_SWALLOW) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = STATE_NONE;
            }
            // Returning without calling the superclass keeps every event of a swallowed gesture
            // from the list and its rows.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting lets the list take a horizontal swipe that started on a clickable child of
        // the row.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipeIfNeeded(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                startSwipeIfNeeded(ev);
                if (touchState == STATE_X) {
                    // Example: a row that started closed (0), with the finger moved 120 left, gets
                    // offset -120. The clamp keeps the row between -menuWidth and 0, so it never
                    // moves right or past its menu.
                    float offset = startOffset + ev.getX() - downX;
                    touchRow.setOffset(Math.max(-touchRow.menuWidth, Math.min(0, offset)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == STATE_X) {
                    touchState = STATE_NONE;
                    RowLayout row = touchRow;
                    // A release past half the menu width opens it fully. With a 300-pixel menu,
                    // offset -160 opens and -140 closes.
                    if (row.offset < -row.menuWidth / 2f) {
                        if (openRow != null && openRow != row) {
                            closeRow(openRow);
                        }
                        animateRow(row, -row.menuWidth, openInterpolator);
                        openRow = row;
                    } else {
                        closeRow(row);
                    }
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(row.position);
                    }
                    return true;
                }
                // Vertical and undecided gestures end here, leaving the next down to start
                // undecided.
                touchState = STATE_NONE;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Decides from the first movement past the touch slop whether this gesture swipes the row
     * (mostly horizontal, row has a menu) or scrolls the list. Returns true while swiping.
     */
    private boolean startSwipeIfNeeded(MotionEvent ev) {
        if (touchState != STATE_NONE) {
            // Once decided, the direction holds for the rest of the gesture.
            return touchState == STATE_X;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Vertical wins ties, so an even diagonal move scrolls the list.
        if (dy > touchSlop && dy >= dx) {
            touchState = STATE_Y;
            return false;
        }
        // Rows whose menu is empty or has zero total width never enter the swipe state.
        if (dx > touchSlop && touchRow != null && touchRow.menuWidth > 0) {
            touchState = STATE_X;
            startOffset = touchRow.offset;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // Drops the list's pending tap / long press on this row.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            // Sent to the superclass directly, so the cancel doesn't run through this class's own
            // onTouchEvent.
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (onSwipeListener != null) {
                onSwipeListener.onSwipeStart(touchRow.position);
            }
            return true;
        }
        return false;
    }

    private RowLayout rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition returns an adapter position; subtracting the first visible position
        // turns it into a child index.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof RowLayout ? (RowLayout) child : null;
    }

    private void closeRow(RowLayout row) {
        animateRow(row, 0, closeInterpolator);
        if (openRow == row) {
            openRow = null;
        }
    }

    private void animateRow(final RowLayout row, float target, Interpolator interpolator) {
        if (row.animator != null) {
            // Cancelling first keeps two animators from writing the same row's offset.
            row.animator.cancel();
        }
        // Starts from the current offset, so a row released half open animates only the remaining
        // distance.
        ValueAnimator animator = ValueAnimator.ofFloat(row.offset, target);
        animator.setDuration(200);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                row.setOffset((Float) animation.getAnimatedValue());
            }
        });
        row.animator = animator;
        animator.start();
    }

    /** Fills the menu buttons of a row for the given adapter position. */
    private void bindRow(final RowLayout row, int position) {
        // A recycled row may still be animating, or be open for its old position. These steps
        // reset it before it takes new data.
        if (row.animator != null) {
            row.animator.cancel();
            row.animator = null;
        }
        if (openRow == row) {
            openRow = null;
        }
        row.setOffset(0);
        row.position = position;
        // A fresh menu on every bind, so buttons from the row's previous position never carry
        // over.
        row.menu = new SwipeMenu();
        if (menuCreator != null) {
            menuCreator.create(row.menu);
            menuCreator.create(row.menu, position);
        }
        row.menuView.removeAllViews();
        row.menuWidth = 0;
        for (int i = 0; i < row.menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = row.menu.getMenuItem(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            // A title size of 0 or less keeps the TextView's default size.
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            if (item.getBackground() != null) {
                button.setBackgroundDrawable(item.getBackground());
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes before reporting, so the listener sees the row already closing.
                    closeRow(row);
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
                    }
                }
            });
            row.menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            // menuWidth is the sum of the item widths. It sets both the swipe limit and the menu's
            // measured width in RowLayout.
            row.menuWidth += item.getWidth();
        }
        // Needed because the new menu width changes measurement and layout even when the content
        // view is the same.
        row.requestLayout();
    }

    /**
     * One list row: the caller's row view, with the menu buttons laid out just past its right
     * edge. Swiping moves both left by offset pixels.
     */
    private static class RowLayout extends ViewGroup {
        View content;
        final LinearLayout menuView;
        int position;
        SwipeMenu menu;
        int menuWidth;
        float offset;
        ValueAnimator animator;

        RowLayout(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView);
        }

        void setContent(View view) {
            // The adapter returned the row's current content again, so nothing needs to change.
            if (content == view) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            // A view still attached to another parent must be detached before it can be added
            // here.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content = view;
            // Index 0 puts the content first in drawing order, before the menu.
            addView(view, 0);
        }

        void setOffset(float x) {
            offset = x;
            // Translation moves both views without a new layout, so swiping doesn't remeasure the
            // list.
            content.setTranslationX(x);
            menuView.setTranslationX(x);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // A fixed height from the content's layout params is kept; otherwise the content is
            // measured at its natural height.
            int heightSpec = lp != null && lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            // The menu sits just right of the row's width, off screen until a negative offset
            // moves it in.
            menuView.layout(width, 0, width + menuWidth, height);
        }
    }

    /**
     * Wraps the caller's adapter: each row view is put in a RowLayout and gets its menu.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : null;
            // The caller's adapter gets its own earlier view as convertView, never the RowLayout
            // wrapper.
            View content = adapter.getView(position, row != null ? row.content : null, parent);
            if (row == null) {
                row = new RowLayout(getContext());
            }
            row.setContent(content);
            bindRow(row, position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Types pass through unchanged, so the list reuses a RowLayout only for rows of the
            // same type, whose content the caller's adapter can recycle.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
