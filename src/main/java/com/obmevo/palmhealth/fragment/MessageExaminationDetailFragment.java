/*
 * Shows the examination reminder detail layout and sets the host activity's title to 体检提醒.
 */
package com.obmevo.palmhealth.fragment;

import android.view.View;

import com.obmevo.palmhealth.R;

/**
 * Examination (体检) reminder detail, shown by MessageDetailActivity.
 */
public class MessageExaminationDetailFragment extends BaseFragment {

    @Override
    protected int getLayout() {
        return R.layout.message_remind_examination_detail;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        getActivity().setTitle("体检提醒");
    }
}
