package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

/**
 * The 40 pregnancy weeks "1周".."40周" for the week dialog grid. Cell position p is week p + 1;
 * the current week set with setWeek is marked.
 */
public class PopGridViewAdapter extends BaseAdapter {
    private static final int WEEKS = 40;
    private Context context;
    private int currentWeek;

    public PopGridViewAdapter(Context context) {
        this.context = context;
    }

    public void setWeek(int currentWeek) {
        this.currentWeek = currentWeek;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return WEEKS;
    }

    @Override
    public Object getItem(int position) {
        return (position + 1) + "周";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.widget_week_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.widget_item_text);
        text.setText((position + 1) + "周");
        boolean current = position + 1 == currentWeek;
        text.setTextColor(current ? Color.WHITE : Color.DKGRAY);
        text.setBackgroundColor(current ? Color.rgb(0x4C, 0xAF, 0x50) : Color.TRANSPARENT);
        return convertView;
    }
}
