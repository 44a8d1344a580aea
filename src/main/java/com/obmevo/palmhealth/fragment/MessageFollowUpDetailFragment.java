/*
 * Shows a message detail screen. initView sets a fixed title on the host activity and stores the
 * title, date, time and phone text views and the phone and message icons from its layout in
 * fields. initData adds nothing to the base class.
 */
package com.obmevo.palmhealth.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

public class MessageFollowUpDetailFragment extends BaseFragment {
    TextView title,data,time,phone,button;
    ImageView phoneImg,msgImg;

    @Override
    protected int getLayout() {
        return R.layout.message_remind_followup_detail;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        getActivity().setTitle("随访提醒");

        title = (TextView) v.findViewById(R.id.title);
        // The date view is kept in the field named data.
        data = (TextView) v.findViewById(R.id.date);
        time = (TextView) v.findViewById(R.id.time);
        phone = (TextView) v.findViewById(R.id.phone_number);
        phoneImg = (ImageView) v.findViewById(R.id.phone_img);
        msgImg = (ImageView) v.findViewById(R.id.msg_img);

    }

    @Override
    protected void initData() {
        super.initData();
    }
}
