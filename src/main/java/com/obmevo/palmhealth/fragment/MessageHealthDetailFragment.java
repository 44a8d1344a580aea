/*
 * Shows a health event message detail screen. initView sets a fixed title on the host activity and
 * stores the title, date, time, address and detail-button text views and the navigation icon in
 * fields. initData only calls the base class.
 */
package com.obmevo.palmhealth.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

public class MessageHealthDetailFragment extends BaseFragment {
    private TextView title,data,time,addr,detailButton;
    private ImageView navigation;

    @Override
    protected int getLayout() {
        return R.layout.message_remin_healthactivity_detail;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        getActivity().setTitle("健康活动");

        title = (TextView) v.findViewById(R.id.title);
        // As in the follow-up screen, the date view goes into the field named data.
        data = (TextView) v.findViewById(R.id.date);
        time = (TextView) v.findViewById(R.id.time);
        addr = (TextView) v.findViewById(R.id.addr);
        navigation = (ImageView) v.findViewById(R.id.navigation);
        detailButton = (TextView) v.findViewById(R.id.detail_button);




    }

    @Override
    protected void initData() {
        super.initData();

    }
}
