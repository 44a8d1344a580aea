/*
 * Lists health-activity notifications with the framework BaseAdapter typed to Messager, filling
 * each notifica_health_act_item row with the record date, title and memo. addList replaces the
 * held records and redraws, and getItem and getCount read that same list. Tapping a row's check
 * area opens HealthActivity from the adapter's context.
 */
package com.obmevo.palmhealth.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.HealthActivity;
import com.obmevo.palmhealth.bean.Messager;

import java.util.ArrayList;
import java.util.List;

public class NotificationHealthActivityAdapter extends BaseAdapter<Messager> {
    private Context context;
    private List<Messager> items;

    public NotificationHealthActivityAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Clears before adding, so the argument must not be null; addAll on null throws after the old
     * rows are already gone.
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

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected View getLayout(int itemViewType,int position) {
        return LayoutInflater.from(context).inflate(R.layout.notifica_health_act_item, null);
    }

    @Override
    protected void initView(int position,int itemViewType, View v, ViewGroup parent, Messager item) {
        // Views are looked up by id on every bind, with no holder cache.
        TextView currentTime = (TextView) v.findViewById(R.id.tv_current_time);
        TextView contents = (TextView) v.findViewById(R.id.tv_activity_contents);
        ImageView phote = (ImageView) v.findViewById(R.id.iv_activity_photo);
        TextView time = (TextView) v.findViewById(R.id.tv_activity_time);
        TextView location = (TextView) v.findViewById(R.id.tv_activity_location);
        LinearLayout llActivityCheck = (LinearLayout) v.findViewById(R.id.ll_activity_check);

        currentTime.setText(item.getLrrq());
        contents.setText(item.getTitle());
        // The time field is always blanked, and the memo is shown as the location.
        time.setText("");
        location.setText(item.getMemo());

        String url = null;
        if(!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(phote);
        }

        // The listener is set again on each bind and starts HealthActivity with no extras, so
        // every row opens the same screen.
        llActivityCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, HealthActivity.class));
            }
        });
    }

    @Override
    public int getCount() {
        // Reads the same list that addList fills; the constructor always creates it, so this
        // normally returns its size.
        return items != null ? items.size() : 0;
    }
}
