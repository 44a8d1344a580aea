/*
 * Lists health-file notifications as notifica_health_file_item rows, each showing the record date,
 * the title as the file name and the memo as the file contents. addList swaps in a new set of
 * records held in the adapter's own list, and getItem and getCount read from that list for the
 * framework BaseAdapter.
 */
package com.obmevo.palmhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Messager;

import java.util.ArrayList;
import java.util.List;

public class NotificationHealthFileAdapter extends BaseAdapter<Messager> {
    private Context context;
    private List<Messager> items;

    public NotificationHealthFileAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Needs a non-null list: existing rows are cleared first, and addAll then throws on null.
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
        // All rows share id 0.
        return 0;
    }

    @Override
    protected View getLayout(int itemViewType,int position) {
        return LayoutInflater.from(context).inflate(R.layout.notifica_health_file_item, null);
    }

    @Override
    protected void initView(int position,int itemViewType, View v, ViewGroup parent, Messager item) {
        // Each bind looks up the row's views by id and copies three text fields from the item.
        TextView currentTime = (TextView) v.findViewById(R.id.tv_current_time);
        TextView fileName = (TextView) v.findViewById(R.id.tv_file_name);
        TextView fileContents = (TextView) v.findViewById(R.id.tv_file_contents);
        LinearLayout llActivityCheck = (LinearLayout) v.findViewById(R.id.ll_activity_check);
        currentTime.setText(item.getLrrq());
        fileName.setText(item.getTitle());
        fileContents.setText(item.getMemo());
    }

    @Override
    public int getCount() {
        // Counts the adapter's own list, which the constructor always creates.
        return items != null ? items.size() : 0;
    }
}
