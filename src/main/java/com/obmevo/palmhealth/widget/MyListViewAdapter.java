/*
 * Shows each string of a list as one text row, inflating the row layout only when there is no view
 * to reuse. The constructor stores the given list itself, and getView reads from it on each bind.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

import java.util.List;

/**
 * One text row per string (the filter pop-up lists; PopAdapter and WindowAdapter are the same rows).
 */
public class MyListViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public MyListViewAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives no rows, so getItem and getView are not reached for it.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.widget_text_item, parent, false);
        }
        // Looked up on every bind, since no holder is cached on the row.
        TextView text = (TextView) convertView.findViewById(R.id.widget_item_text);
        text.setText(list.get(position));
        return convertView;
    }
}
