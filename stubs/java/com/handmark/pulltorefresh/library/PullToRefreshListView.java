// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView (Chris Banes' Android-PullToRefresh,
// see PullToRefreshBase). The inner ListView always carries exactly one (empty) header row, so item positions
// start at 1 as with the real library, whose loading header sits at position 0.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.addHeaderView(new View(context), null, false);
        listView.setHeaderDividersEnabled(false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        return lv.getFirstVisiblePosition() == 0
                && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        return lv.getLastVisiblePosition() >= lv.getCount() - 1
                && (lv.getChildCount() == 0
                || lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** Uses the inner ListView's scroll listener; called each time the last row scrolls into view. */
    public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
        // This replaces any scroll listener set on the inner ListView and fires during scrolling,
        // as soon as the last row comes into view. The real library keeps its own scroll listener
        // and fires only when scrolling stops with the last row visible.
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean lastVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (visible && !lastVisible && listener != null) {
                    listener.onLastItemVisible();
                }
                lastVisible = visible;
            }
        });
    }
}
