/*
 * Keeps references to the title, date, time, name, phone image, instruction name and value, and
 * detail button views of the monitoring-detail layout. Nothing in this class fills those views
 * with content or attaches listeners to them.
 */
package com.obmevo.palmhealth.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

/**
 * 监测详情
 */

public class MessageMonitorDetailFragment extends BaseFragment {

    private TextView title;
    private TextView data;
    private TextView time;
    private TextView name;
    private ImageView phoneImg;
    private TextView instructionName;
    private TextView instructionValue;
    private TextView detailButton;
    @Override
    protected int getLayout() {
        // initView looks its views up in this layout by id, and an id missing from it leaves the
        // matching field null.
        return R.layout.message_remind_monitor_detail;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        title = (TextView) v.findViewById(R.id.title);
        // The field named data holds the view whose id is date.
        data = (TextView) v.findViewById(R.id.date);
        time = (TextView) v.findViewById(R.id.time);
        name = (TextView) v.findViewById(R.id.name);
        phoneImg = (ImageView) v.findViewById(R.id.phone_img);
        instructionName = (TextView) v.findViewById(R.id.instructionname);
        instructionValue = (TextView) v.findViewById(R.id.instructionvalue);
        detailButton = (TextView) v.findViewById(R.id.detail_button);
    }
}
