/*
 * Lists health-information notifications, reusing the notifica_health_act_item row layout. Each
 * row loads a picture through Glide from a resource address built from App.getUrl() and the
 * record's tpid. It shows the record's xgrq and title, hides the time field and puts the memo,
 * turned from HTML into plain text, in the location field. addList replaces the held records and
 * redraws.
 */
package com.obmevo.palmhealth.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Messager;

import java.util.ArrayList;
import java.util.List;

public class NotificationHealthInfoAdapter extends BaseAdapter<Messager> {
    private Context context;
    private List<Messager> items;

    public NotificationHealthInfoAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Clears first, then adds, so a null argument throws after the old rows are gone.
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
        return 0;
    }

    @Override
    protected View getLayout(int itemViewType,int position) {
        return LayoutInflater.from(context).inflate(R.layout.notifica_health_act_item, null);
    }

    @Override
    protected void initView(int position,int itemViewType, View v, ViewGroup parent, Messager item) {
        TextView currentTime = (TextView) v.findViewById(R.id.tv_current_time);
        TextView contents = (TextView) v.findViewById(R.id.tv_activity_contents);
        ImageView phote = (ImageView) v.findViewById(R.id.iv_activity_photo);
        TextView time = (TextView) v.findViewById(R.id.tv_activity_time);
        TextView location = (TextView) v.findViewById(R.id.tv_activity_location);

        // The address is App.getUrl() followed by "common/resource/" and the tpid, so it is never
        // empty and a load always starts; a null tpid ends the address with the text "null".
        String url = App.getUrl() + "common/resource/" + item.getTpid();
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(phote);
        }

        // Shows xgrq here, where the other notification adapters show lrrq.
        currentTime.setText(item.getXgrq());
        contents.setText(item.getTitle());

        String activityAdress = item.getMemo();
        time.setVisibility(View.GONE);
        // Parses the memo as HTML, keeps only its text and trims it; for example, "<p> Hall A
        // </p>" shows as "Hall A".
        String dest = Html.fromHtml(activityAdress).toString().trim();
        location.setText(dest);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }
}
