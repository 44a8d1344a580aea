package com.obmevo.palmhealth.fragment;

import android.view.View;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

/**
 * Examination (体检) reminder detail, shown by MessageDetailActivity.
 */
public class MessageExaminationDetailFragment extends BaseFragment {
    TextView title, data, time, address;

    @Override
    protected int getLayout() {
        return R.layout.message_remind_examination_detail;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        getActivity().setTitle("体检提醒");

        title = (TextView) v.findViewById(R.id.title);
        data = (TextView) v.findViewById(R.id.date);
        time = (TextView) v.findViewById(R.id.time);
        address = (TextView) v.findViewById(R.id.address);
    }
}
