/*
 * A swipe-menu list of notices whose rows reveal a single grey Delete item when swiped. All
 * constructors call initView, which sets accelerating open and close animations, forwards row
 * clicks to a NoticeListListener, installs the menu creator and attaches a NoticeListAdapter.
 * updateList passes new NoticeData on to that adapter. A separately inflated swipe_listview layout
 * is kept in mView and returned by getView, and this class does not add it to the list.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenu;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuCreator;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuItem;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuListView;

import java.util.List;

public class NoticeListView extends SwipeMenuListView {

    /**
     * Receives the clicked row view and its position.
     */
    public interface NoticeListListener {
        void onItemClicked(View v, int position);
    }

    private Context mContext;
    private NoticeListAdapter noticeAdapter;
    private View mView;

    private NoticeListListener listener;

    public void setNoticeListener(NoticeListListener listener) {
        this.listener = listener;
    }

    public NoticeListView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public NoticeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    public NoticeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.swipe_listview, null);
        setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        setOpenInterpolator(new AccelerateInterpolator());
        setCloseInterpolator(new AccelerateInterpolator());

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are dropped while no listener is set, so setNoticeListener may be called
                // at any time after construction.
                if (view != null && listener != null) {
                    listener.onItemClicked(view, position);
                }
            }
        });

        // The adapter is attached during construction and starts empty, so updateList can be
        // called at once.
        initSwipeMenu();
        noticeAdapter = new NoticeListAdapter(mContext);
        setAdapter(noticeAdapter);
    }

    public void updateList(List<NoticeData> list) {
        noticeAdapter.updateList(list);
    }

    private void initSwipeMenu() {
        // The overload that takes a position builds the menu: one Delete item with id 0, 60 dp
        // wide, on a light grey background.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
            } 

            @Override
            public void create(SwipeMenu menu, int position) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(20);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(205, 207, 206)));
                // dp2px(60) at density 2.0 gives 120 pixels.
                deleteItem.setWidth(dp2px(60));

                deleteItem.setId(0);
                menu.addMenuItem(deleteItem);
            }
        };
        setMenuCreator(creator);

        setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            }
        });
    }

    /**
     * Returns the separately inflated layout, not this list.
     */
    public View getView() {
        return mView;
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates, so 15 dp at
     * density 1.5 gives 22 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }


    /**
     * A plain holder for one row. The constructor sets every field to 0 or an empty string, so the
     * row's text views receive "" rather than null until the fields are assigned.
     */
    public static class NoticeData {
        public int icon_res;
        public int unread_msg;
        public String title;
        public String content;
        public String time;

        public NoticeData() {
            icon_res = 0;
            unread_msg = 0;
            title = "";
            content = "";
            time = "";
        }
    }
}
