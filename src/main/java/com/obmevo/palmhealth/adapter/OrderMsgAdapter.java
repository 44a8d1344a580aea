/*
 * Shows order messages as item_order_msg rows by overriding getLayout, getItems and initView of
 * the project's widget BaseAdapter. Each row gets a date, a title and a memo, with missing or
 * "null" values blanked. It also gets an icon chosen from the constructor type and the message
 * type. When the message has contents, the row holds a nested InternalListView backed by a new
 * OrderMsgItemAdapter. addList ignores null and otherwise replaces the held records.
 */
package com.obmevo.palmhealth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Messager;
import com.obmevo.palmhealth.widget.BaseAdapter;
import com.obmevo.palmhealth.widget.InternalListView;

import java.util.ArrayList;
import java.util.List;

public class OrderMsgAdapter extends BaseAdapter {

    private Context context;
    private List<Messager> items;
    private int type;

    public OrderMsgAdapter(Context context, int type) {
        this.context = context;
        this.items = new ArrayList<>();
        this.type = type;
    }

    public void addList(List<Messager> list) {
        if (list != null) {
            this.items.clear();
            this.items.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    @Override
    protected View getLayout() {
        return LayoutInflater.from(context).inflate(R.layout.item_order_msg, null);
    }

    @Override
    public List<Messager> getItems() {
        return items;
    }

    @Override
    protected void initView(int position, View v, ViewGroup parent, Object obj) {
        super.initView(position, v, parent, obj);
        Messager item = (Messager) obj;
        ImageView ivTitle = (ImageView) v.findViewById(R.id.iv_title);
        TextView timeRecord = (TextView) v.findViewById(R.id.tv_time_record);
        TextView tvTip = (TextView) v.findViewById(R.id.tv_tip);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvSet(timeRecord, item.getLrrq());
        tvSet(tvTitle, item.getTitle());
        tvSet(tvTip, item.getMemo());

        // For type 1, message type "4" and "9" each set their own drawable and any other value
        // sets no icon; type 2 always shows the abnormal-state icon.
        if (type == 1) {
            switch (item.getType()) {
                case "4":
                    ivTitle.setImageResource(R.drawable.gotoappiot);
                    break;
                case "9":
                    ivTitle.setImageResource(R.drawable.cancleapponit);
                    break;
            }
        } else if (type == 2) {
            ivTitle.setImageResource(R.drawable.abnormalstate);
        }

        // A nested list is built only when contents are non-empty, and a new OrderMsgItemAdapter
        // is created on each bind; setFocusable(false) keeps the nested list from taking focus
        // from the outer row.
        if (item.getContents() != null && item.getContents().size() != 0) {
            InternalListView listView = (InternalListView) v.findViewById(R.id.listview);
            OrderMsgItemAdapter mAdapter = new OrderMsgItemAdapter(context, item.getContents(), type);
            listView.setAdapter(mAdapter);
            listView.setFocusable(false);
        }

    }

    private boolean isEmptyString(String s) {
        return TextUtils.isEmpty(s) || "null".equals(s);
    }

    /**
     * Blanks missing values; for example, a memo of "null" shows as an empty tip.
     */
    private void tvSet(TextView tv, String s) {
        if (isEmptyString(s)) {
            tv.setText("");
        } else {
            tv.setText(s);
        }
    }

}
