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
import com.obmevo.palmhealth.bean.MessagerList;
import com.obmevo.palmhealth.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per MessagerList: an unread badge, a preview of its latest message, and a title and icon
 * chosen by its type.
 */
public class NotificationCenterListViewAdapter extends BaseAdapter {

    private List<MessagerList> data;
    private Context context;

    public NotificationCenterListViewAdapter(Context context) {
        this.context = context;
        data = new ArrayList<MessagerList>();
    }


    /**
     * A non-null list is kept by reference, so later changes by the caller show up here, and null
     * leaves an empty list. clear() runs on the previously held list, which is the caller's
     * earlier list.
     */
    public void updateData(List<MessagerList> list) {
        data.clear();
        if (list != null) {
            data = list;
        }
        this.notifyDataSetChanged();
    }

    @Override
    protected View getLayout() {
        return LayoutInflater.from(context).inflate(R.layout.item_notifiycenter, null);
    }

    /**
     * Returns the live list, so the base adapter always sees what updateData last set.
     */
    @Override
    public List getItems() {
        return data;
    }

    @Override
    protected void initView(int position, View v, ViewGroup parent, Object obj) {
        super.initView(position, v, parent, obj);

        MessagerList messagerList = (MessagerList) obj;

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        TextView tvCount = (TextView) v.findViewById(R.id.tv_count);
        TextView tvTime = (TextView) v.findViewById(R.id.tv_time);
        TextView Tvcontent = (TextView) v.findViewById(R.id.tv_content);
        ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);

        /*消息数量*/
        if (messagerList.getTs() > 0) {
            // The badge shows only for a count above zero; zero or negative hides it.
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(messagerList.getTs() + "");
        } else {
            tvCount.setVisibility(View.GONE);
        }

        // With no message, the time is blank and a placeholder is shown. A message whose title is
        // empty or "null" gets the same placeholder.
        Messager message = messagerList.getMessager();
        if (message == null) {
            tvTime.setText("");
            Tvcontent.setText("暂无消息");
        } else {
            if (TextUtils.isEmpty(message.getLrrq()) || "null".equals(message.getLrrq())) {
                tvTime.setText("");
            } else {
                tvTime.setText(message.getLrrq());
            }

            if (TextUtils.isEmpty(message.getTitle()) || "null".equals(message.getTitle())) {
                Tvcontent.setText("暂无消息");
            } else {
                Tvcontent.setText(message.getTitle());
            }
        }


        /*类型判断*/

        String type = messagerList.getType();
        // Types "1" to "7" each set their own title and icon. Any other value, or null, leaves
        // both views as they were.
        if ("1".equals(type)) {
            tvTitle.setText("订单消息");
            iv_icon.setImageResource(R.drawable.ordermessage);
        }
        if ("2".equals(type)) {
            tvTitle.setText("挂号提醒");
            iv_icon.setImageResource(R.drawable.nc_guahua);
        }
        if ("3".equals(type)) {
            tvTitle.setText("健康资讯");
            iv_icon.setImageResource(R.drawable.nc_info);
        }
        if ("4".equals(type)) {
            tvTitle.setText("监测预警");
            iv_icon.setImageResource(R.drawable.nc_jiance);
        }
        if ("5".equals(type)) {
            tvTitle.setText("健康活动");
            iv_icon.setImageResource(R.drawable.nc_activity);
        }
        if ("6".equals(type)) {
            tvTitle.setText("健康档案");
            iv_icon.setImageResource(R.drawable.nc_record);
        }
        if ("7".equals(type)) {
            tvTitle.setText("系统消息");
            iv_icon.setImageResource(R.drawable.nc_system);
        }
    }

}
