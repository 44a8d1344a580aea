/*
 * Shows one system message whose title, time and body arrive as intent extras, so no request is
 * made. initParams copies the extras into fields, and initView binds the views and hides the
 * shared header's title and right icon. initData then writes the fields into tv_topic, tv_time and
 * tv_contents, and a missing extra leaves its view empty. The back button finishes the activity.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

public class NotificationSystemInfoActivity extends BaseActivity {


    private String type;
    /**
     * lrrq is the text shown in tv_time; NotificationDetailAcitivity fills it from the Messager's
     * getLrrq() value.
     */
    private String lrrq;
    private String title;
    private String memo;
    private ImageButton ib_back;
    private TextView tv_contents;
    private TextView tv_time;
    private TextView tv_topic;
    private TextView tv_title;
    private ImageView iv_right;

    @Override
    protected int getLayout() {
        return R.layout.activity_notification_systeminfo;
    }


    @Override
    protected void initParams(Bundle bundle) {
        type = getIntent().getStringExtra("type");
        lrrq = getIntent().getStringExtra("lrrq");
        title = getIntent().getStringExtra("title");
        memo = getIntent().getStringExtra("memo");
        super.initParams(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putString("type", type);
        outState.putString("type", type);
        outState.putString("lrrq", lrrq);
        outState.putString("title", title);
        outState.putString("memo", memo);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void initView() {
        super.initView();
        tv_topic = (TextView) findViewById(R.id.tv_topic);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_contents = (TextView) findViewById(R.id.tv_contents);
        ib_back = (ImageButton) findViewById(R.id.ib_back);

        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);

        // The header title is removed because tv_topic shows the message title instead.
        tv_title.setVisibility(View.GONE);
        iv_right.setVisibility(View.GONE);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void initData() {
        tv_topic.setText(title);
        tv_time.setText(lrrq);
        tv_contents.setText(memo);
        super.initData();
    }
}
