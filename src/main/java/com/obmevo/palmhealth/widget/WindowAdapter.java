package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

import java.util.List;

/**
 * Rows of the DownEditText drop-down. Tapping a row sends the handler a Message with what = 1
 * and the row index under "SelectIndex".
 */
public class WindowAdapter extends BaseAdapter {
    private Context context;
    private Handler handler;
    private List<String> list;

    public WindowAdapter(Context context, Handler handler, List<String> list) {
        this.context = context;
        this.handler = handler;
        this.list = list;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.widget_text_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.widget_item_text);
        text.setText(list.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage(1);
                Bundle bundle = new Bundle();
                bundle.putInt("SelectIndex", position);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
