package com.obmevo.palmhealth.dto;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

/**
 * Endless strip of pregnancy week labels, seven items across, that fills itself: position p
 * shows week (p + 1) % 40 ("40周" for 0). Three empty slots before position 0 let any item reach
 * the centre slot. When a drag or fling comes to rest the strip snaps to whole items and sends the
 * handler a Message whose Bundle int "SelectIndex" is the index of the left-most slot (the centre
 * item is that + 3, and it is negative near the start): what = 0 when the strip moved back towards
 * the start, 1 when it moved forward or stayed.
 */
public class HorizontalListView extends com.obmevo.palmhealth.widget.HorizontalListView {

    private static final int WEEKS = 40;
    /** Positions offered; callers keep adding blocks of 40, so this is far more than needed. */
    private static final int COUNT = WEEKS * 1000;
    private static final int SIDE = 3;

    private Handler handler;
    private int initPosition = -1;
    private int startIndex;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new WeekAdapter());
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Scrolls the strip to a position, with items itemWidth pixels wide. Without smooth, position
     * ends up in the centre slot. With smooth the strip animates to where position - 1 is in the
     * centre (callers pass one past the item they mean: "selects 42 and views position 41").
     */
    public void setSelection(int position, int itemWidth, boolean smooth) {
        if (itemWidth > 0) {
            setItemWidth(itemWidth);
        }
        int w = getItemWidth();
        if (smooth) {
            smoothScrollToX((position - 1 - SIDE) * w, false);
        } else {
            scrollToX((position - SIDE) * w);
        }
    }

    /** The selected position; its label is drawn highlighted. */
    public void setInitPosition(int position) {
        initPosition = position;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected int getMinScrollX() {
        return -SIDE * getItemWidth();
    }

    @Override
    protected int getMaxScrollX() {
        return (COUNT - 1 - SIDE) * getItemWidth();
    }

    @Override
    protected void onTouchStart() {
        startIndex = getFirstVisibleIndex();
    }

    @Override
    protected void onScrollFinished(boolean byUser) {
        if (!byUser) {
            return;
        }
        int w = getItemWidth();
        int snapped = Math.round(getScrollX() / (float) w) * w;
        if (snapped != getScrollX()) {
            smoothScrollToX(snapped, true);
            return;
        }
        if (handler != null) {
            int index = getFirstVisibleIndex();
            Message msg = handler.obtainMessage(index < startIndex ? 0 : 1);
            Bundle bundle = new Bundle();
            bundle.putInt("SelectIndex", index);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    private class WeekAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.yunfu_week_item, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.item_textview);
            int week = (position + 1) % WEEKS;
            text.setText((week == 0 ? WEEKS : week) + "周");
            text.setTextColor(getResources().getColor(position == initPosition ? R.color.green : R.color.black));
            return convertView;
        }
    }
}
