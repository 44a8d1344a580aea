/*
 * Lists follow-up notices and opens the message detail screen in follow-up mode when one is
 * tapped. initView registers the click listener. initData then attaches a NoticeListAdapter and
 * fills it with a single notice built in code, with icon, time, title, content and an unread count
 * of 2. The NOTICE_* constants are an extras key and values for it.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.NoticeListAdapter;
import com.obmevo.palmhealth.widget.NoticeListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity extends BaseActivity {
    /**
     * Bundle key under which initParams reads the notice type; the other constants are values for
     * it.
     */
    public static final String NOTICE_TYPE = "notice_type";
    public static final String NOTICE_REPORT = "notice_report";
    public static final String NOTICE_ADVICE = "notice_advice";
    public static final String NOTICE_WARNING = "notice_warning";
    public static final String NOTICE_ACTIVITY = "notice_activity";
    public static final String NOTICE_FOLLOWUP = "notice_followup";
    public static final String NOTICE_EXAMINATION = "notice_examination";

    private NoticeListAdapter adapter;

    private NoticeListView listView;
    private List<NoticeListView.NoticeData> list = new ArrayList<>();
    private String noticeType;

    @Override
    protected int getLayout() {
        return R.layout.message_notice;
    }

    @Override
    protected void initParams(Bundle parms) {
        super.initParams(parms);
        // Reads from parms, which must be non-null; without NOTICE_TYPE the value is null.
        noticeType = parms.getString(NOTICE_TYPE);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("随访提醒");
        listView = (NoticeListView) findViewById(R.id.listview);
        listView.setNoticeListener(new NoticeListView.NoticeListListener() {
            @Override
            public void onItemClicked(View view, int position) {
                Intent intent = new Intent(NoticeListActivity.this, MessageDetailActivity.class);
                intent.putExtra(MessageDetailActivity.MESSAGE_DETAIL_TYPE, MessageDetailActivity.MESSAGE_DETAIL_FOLLOWUP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new NoticeListAdapter(this);
        // The adapter is attached here, after initView has already registered the click listener
        // on the list.
        listView.setAdapter(adapter);
        NoticeListView.NoticeData noticeData = new NoticeListView.NoticeData();
        noticeData.icon_res = R.drawable.message_detail_hypertension;
        noticeData.time = "10:33";
        noticeData.title = "您有一个高血压上门随访提醒";
        noticeData.content = "请您在手术史";
        noticeData.unread_msg = 2;
        list.add(noticeData);
        // updateList hands the whole list to the adapter after the entry is added.
        adapter.updateList(list);
    }
}
