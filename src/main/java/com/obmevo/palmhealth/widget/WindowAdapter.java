/*
 * Adds a click listener to every row built by the plain text adapter. A tap sends a Message to the
 * handler given at construction, so the selection is handled on that handler's thread, with the
 * row index carried in the message's data Bundle.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Rows of the DownEditText drop-down. Tapping a row sends the handler a Message with what = 1
 * and the row index under "SelectIndex".
 */
public class WindowAdapter extends MyListViewAdapter {
    private Handler handler;

    public WindowAdapter(Context context, Handler handler, List<String> list) {
        super(context, list);
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The listener is replaced on each bind, so a recycled row reports its current position,
        // captured here as final.
        convertView = super.getView(position, convertView, parent);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtainMessage takes a pooled message with this handler as its target.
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
