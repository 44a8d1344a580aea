/*
 * Lists system notices as notifica_system_info_item rows, each showing the record date, title and
 * memo of a Messager. The records sit in the adapter's own list. addList empties and refills that
 * list before asking the view to redraw, and getItem and getCount read it.
 */
package com.obmevo.palmhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Messager;

import java.util.ArrayList;
import java.util.List;

public class NotificationSystemInfoAdapter extends BaseAdapter<Messager> {
    private Context context;
    private List<Messager> items;

    public NotificationSystemInfoAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * A null argument throws after the list has already been cleared.
     */
    public void addList(List<Messager> list) {
        this.items.clear();
        this.items.addAll(list);
        this.notifyDataSetChanged();
    }


    @Override
    public Messager getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    protected View getLayout(int itemViewType,int position) {
        return LayoutInflater.from(context).inflate(R.layout.notifica_system_info_item, null);
    }

    @Override
    protected void initView(int position,int itemViewType, View v, ViewGroup parent, Messager item) {
        TextView currentTime = (TextView) v.findViewById(R.id.tv_current_time);
        TextView contents = (TextView) v.findViewById(R.id.tv_system_name);
        // The variable named time is the tv_system_contents view and receives the memo.
        TextView time = (TextView) v.findViewById(R.id.tv_system_contents);

        currentTime.setText(item.getLrrq());
        contents.setText(item.getTitle());
        time.setText(item.getMemo());
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }
}
