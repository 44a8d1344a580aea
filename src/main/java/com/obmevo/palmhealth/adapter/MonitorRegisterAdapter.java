/*
 * Binds Messager records to rows of the item_monitor_register layout by overriding getLayout,
 * getItems and initView of the project's widget BaseAdapter. addList replaces the contents of the
 * adapter's own list and redraws, and a null argument leaves the current rows. The type passed at
 * construction decides how initView fills a row. Type 1 sets the title, memo, date and first label
 * and hides the state views of the second and third blocks, while other types leave the inflated
 * row untouched.
 */
package com.obmevo.palmhealth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Messager;
import com.obmevo.palmhealth.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MonitorRegisterAdapter extends BaseAdapter {

    private Context context;
    private List<Messager> items;
    /**
     * Set once by the caller and never changed; initView fills rows only when it is 1.
     */
    private int type;

    public MonitorRegisterAdapter(Context context, int type) {
        this.context = context;
        this.items = new ArrayList<>();
        this.type = type;
    }

    /**
     * Copies into the adapter's own list rather than keeping the caller's, so later changes to the
     * argument show only after another addList.
     */
    public void addList(List<Messager> list) {
        if (list != null) {
            this.items.clear();
            this.items.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public List getItems() {
        return items;
    }

    @Override
    protected View getLayout() {
        return LayoutInflater.from(context).inflate(R.layout.item_monitor_register, null);
    }

    @Override
    protected void initView(int position, View v, ViewGroup parent, Object obj) {
        // Runs the base class binding first, then looks up every child view by id on each call.
        super.initView(position, v, parent, obj);
        Messager item = (Messager) obj;
        ImageView ivTitle = (ImageView) v.findViewById(R.id.iv_title);
        TextView timeRecord = (TextView) v.findViewById(R.id.tv_time_record);
        TextView tvTip = (TextView) v.findViewById(R.id.tv_tip);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

        LinearLayout llLayout1 = (LinearLayout) v.findViewById(R.id.ll_layout1);
        TextView typename1 = (TextView) v.findViewById(R.id.type_name1);
        TextView realname1 = (TextView) v.findViewById(R.id.real_name1);

        LinearLayout llLayout2 = (LinearLayout) v.findViewById(R.id.ll_layout2);
        TextView typename2 = (TextView) v.findViewById(R.id.type_name2);
        TextView realname2 = (TextView) v.findViewById(R.id.real_name2);
        ImageView ivState2 = (ImageView) v.findViewById(R.id.iv_state2);
        TextView tvState2 = (TextView) v.findViewById(R.id.tv_state2);

        LinearLayout llLayout3 = (LinearLayout) v.findViewById(R.id.ll_layout2);
        TextView typename3 = (TextView) v.findViewById(R.id.type_name3);
        TextView realname3 = (TextView) v.findViewById(R.id.real_name3);
        ImageView ivState3 = (ImageView) v.findViewById(R.id.iv_state3);
        TextView tvState3 = (TextView) v.findViewById(R.id.tv_state3);

        LinearLayout llLayout4 = (LinearLayout) v.findViewById(R.id.ll_layout4);
        TextView typename4 = (TextView) v.findViewById(R.id.type_name4);
        TextView realname4 = (TextView) v.findViewById(R.id.real_name4);

        LinearLayout llLayout5 = (LinearLayout) v.findViewById(R.id.ll_layout5);
        TextView typename5 = (TextView) v.findViewById(R.id.type_name5);
        TextView realname5 = (TextView) v.findViewById(R.id.real_name5);
        TextView realname5Two = (TextView) v.findViewById(R.id.real_name_two5);

        // For type 1 the text comes straight from the item, and block one's label is fixed to
        // "医院".
        if (type == 1) {

            ivState2.setVisibility(View.GONE);
            tvState2.setVisibility(View.GONE);
            ivState3.setVisibility(View.GONE);
            tvState3.setVisibility(View.GONE);

            tvTitle.setText(item.getTitle());
            tvTip.setText(item.getMemo());
            timeRecord.setText(item.getLrrq());
            typename1.setText("医院");

        }

    }

    /**
     * Treats null, empty and the literal text "null" alike as empty.
     */
    private boolean isEmptyString(String s) {
        return TextUtils.isEmpty(s) || "null".equals(s);
    }

    /**
     * Shows an empty string in place of a missing value; for example, "null" shows nothing and
     * "abc" shows abc.
     */
    private void tvSet(TextView tv, String s) {
        if (isEmptyString(s)) {
            tv.setText("");
        } else {
            tv.setText(s);
        }
    }

}
