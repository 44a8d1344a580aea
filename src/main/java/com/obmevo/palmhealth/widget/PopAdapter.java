package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

import java.util.ArrayList;

/**
 * Names in the pregnant-woman pop-up list, one row each.
 */
public class PopAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> names;

    public PopAdapter(Context context, ArrayList<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names != null ? names.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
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
        TextView text = (TextView) convertView.findViewById(R.id.widget_item_text);
        text.setText(names.get(position));
        return convertView;
    }
}
