// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Chris Banes' Android-PullToRefresh; no
// registry serves it as a jar/aar). A vertical LinearLayout: a status line on top, the refreshable view, and a
// status line at the bottom. A refresh starts from a touch pull past a threshold at the top of the content
// (or at its end in Mode.BOTH), or from setRefreshing(); it calls the listener, and onRefreshComplete() ends it.
// Views declared inside it in XML are added to the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes exist in this stub. The real enum also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        /** Pull down from the top only. */
        PULL_FROM_START,
        /** Pull down from the top, or up from the end. */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final TextView headerLabel;
    private final TextView footerLabel;
    private final int touchSlop;
    private final float pullThreshold;

    /**
     * The mode starts as PULL_FROM_START and changes only through setMode. The real library also
     * reads it from the ptrMode XML attribute.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private boolean scrollingWhileRefreshingEnabled;
    private float downY;
    private boolean dragging;
    private boolean dragFromStart;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, 0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        headerLabel = createLabel(context);
        footerLabel = createLabel(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(headerLabel, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLabel, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Called from the constructor, before the subclass's own fields are set. The XML attributes stay on this
     * outer layout (id, size, visibility), so the inner view is built without them. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    private static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics()));
        label.setPadding(0, pad, 0, pad);
        label.setVisibility(GONE);
        return label;
    }

    /** XML children belong to the refreshable view (a ListView accepts none). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh from the top, as a pull down would, and calls the listener. */
    public final void setRefreshing() {
        if (!refreshing) {
            startRefresh(true);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        headerLabel.setVisibility(GONE);
        footerLabel.setVisibility(GONE);
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        if (fromStart) {
            headerLabel.setText("正在刷新...");
            headerLabel.setVisibility(VISIBLE);
            footerLabel.setVisibility(GONE);
        } else {
            footerLabel.setText("正在加载...");
            footerLabel.setVisibility(VISIBLE);
            headerLabel.setVisibility(GONE);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh this stub takes every event, the down event included, so taps on the
        // content are blocked. The real library takes only move events then.
        if (refreshing && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getY() - downY);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return !refreshing && (isReadyForPullStart() || (mode == Mode.BOTH && isReadyForPullEnd()));
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(dy);
                }
                if (dragging) {
                    TextView label = dragFromStart ? headerLabel : footerLabel;
                    // The content never follows the finger here: only the label text changes, and
                    // the threshold is a fixed 60 dp. The real library scrolls a loading header
                    // into view and measures the pull against that header's size.
                    boolean past = Math.abs(dy) > pullThreshold;
                    label.setText(past ? "松开刷新" : (dragFromStart ? "下拉刷新" : "上拉加载"));
                    label.setVisibility(VISIBLE);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    boolean pastThreshold = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (dragFromStart ? dy : -dy) > pullThreshold;
                    if (pastThreshold) {
                        startRefresh(dragFromStart);
                    } else {
                        headerLabel.setVisibility(GONE);
                        footerLabel.setVisibility(GONE);
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    private void checkDragStart(float dy) {
        if (refreshing) {
            return;
        }
        if (dy > touchSlop && isReadyForPullStart()) {
            dragging = true;
            dragFromStart = true;
        } else if (-dy > touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
            dragging = true;
            dragFromStart = false;
        }
    }
}
