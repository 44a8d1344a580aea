/*
 * Adapter for NoticeListView rows that keeps its own copy of NoticeData entries. It fills each
 * inflated row with the entry's icon, unread count, title, content and time. updateList replaces
 * the whole copy and notifies the list.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter<NoticeListView.NoticeData> {
    private Context mContext;
    private List<NoticeListView.NoticeData> list = new ArrayList<>();

    public NoticeListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Entries are copied, so later changes to the caller's list appear only after another
     * updateList call. The argument must not be null.
     */
    public void updateList(List<NoticeListView.NoticeData> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    protected View getLayout(int itemViewType, int position) {
        // Every row uses the same layout, whatever the view type or position.
        return LayoutInflater.from(mContext).inflate(R.layout.my_attention_notice_list_item, null);
    }

    @Override
    protected void initView(int position, int itemViewType, View v, ViewGroup parent, NoticeListView.NoticeData item) {
        ImageView icon = ((ImageView) v.findViewById(R.id.icon));
        TextView unreadMsg = ((TextView) v.findViewById(R.id.unread_msg_number));
        TextView title = ((TextView) v.findViewById(R.id.title));
        TextView content = (TextView) v.findViewById(R.id.content);
        TextView message_time = (TextView) v.findViewById(R.id.message_time);
        icon.setImageResource(item.icon_res);
        // A count of zero or less leaves the badge text untouched.
        if (item.unread_msg > 0) {
            unreadMsg.setText(String.valueOf(item.unread_msg));
        }
        title.setText(item.title);
        content.setText(item.content);
        message_time.setText(item.time);
    }

    @Override
    public List<NoticeListView.NoticeData> getItems() {
        return list;
    }
}
