/*
 * Shows the message centre: a NoticeListView filled with six fixed notice categories, each with an
 * icon, title, preview text, time label and unread count. initView wires the row listener, and
 * initData fills noticeList, pushes it to the view and then posts a refresh; onResume posts
 * another. A Handler shows or hides a connection-error container on messages 0 and 1.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.NoticeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 *
 */
public class MessageActivity extends BaseActivity {

    private static final int MSG_REFRESH = 2;
    private TextView errorText;
    private NoticeListView noticeListView;
    private InputMethodManager inputMethodManager;
    /**
     * Backing data for the notice list; onItemClicked indexes it by the clicked location, so it
     * must stay in step with what was passed to updateList.
     */
    private List<NoticeListView.NoticeData> noticeList = new ArrayList<>();

    private FrameLayout errorItemContainer;

    /**
     * A what of 0 shows the error container and 1 hides it; any other code, MSG_REFRESH included,
     * lands in default and does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onConnectionDisconnected();
                    break;
                case 1:
                    onConnectionConnected();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.message;
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle("消息");

        noticeListView = (NoticeListView) findViewById(R.id.notice_list);
        noticeListView.setNoticeListener(new NoticeListView.NoticeListListener() {
            @Override
            public void onItemClicked(View view, int location) {
                // Every row opens NoticeListActivity with notice_type set to notice_followup,
                // whatever its location.
                NoticeListView.NoticeData data = noticeList.get(location);

                Intent it = new Intent(MessageActivity.this, NoticeListActivity.class);
                it.putExtra("notice_type", "notice_followup");
                MessageActivity.this.startActivity(it);
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();

        loadNoticeListData();


        refresh();
    }

    /**
     * Builds the six entries in display order with fixed values and hands the whole list to the
     * view in one updateList call. noticeList is never cleared in this class, so a second call
     * would append six more entries.
     */
    private void loadNoticeListData() {
        NoticeListView.NoticeData item = new NoticeListView.NoticeData();
        item.icon_res = R.drawable.message_followup_icon;
        item.title = "随访提醒";
        item.content = "责任医生发给您的随访提醒";
        item.time = "14:26";
        item.unread_msg = 0;
        noticeList.add(item);

        item = new NoticeListView.NoticeData();
        item.icon_res = R.drawable.message_examination_icon;
        item.title = "体检通知";
        item.content = "请您在嘻嘻嘻";
        item.time = "昨天";
        item.unread_msg = 6;
        noticeList.add(item);

        item = new NoticeListView.NoticeData();
        item.icon_res = R.drawable.message_report_icon;
        item.title = "报告提醒";
        item.content = "";
        item.time = "11:30";
        item.unread_msg = 6;
        noticeList.add(item);

        item = new NoticeListView.NoticeData();
        item.icon_res = R.drawable.message_health_consult_icon;
        item.title = "健康咨询";
        item.content = "";
        item.time = "";
        item.unread_msg = 10;
        noticeList.add(item);

        item = new NoticeListView.NoticeData();
        item.icon_res = R.drawable.message_monitor_icon;
        item.title = "监测预警";
        item.content = "";
        item.time = "";
        item.unread_msg = 11;
        noticeList.add(item);

        item = new NoticeListView.NoticeData();
        item.icon_res = R.drawable.message_health_activity_icon;
        item.title = "健康活动";
        item.content = "";
        item.time = "";
        item.unread_msg = 22;
        noticeList.add(item);

        noticeListView.updateList(noticeList);
    }


    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The hasMessages guard keeps at most one MSG_REFRESH pending, so back-to-back calls from
     * initData and onResume collapse into one message.
     */
    private void refresh() {
        if (!handler.hasMessages(MSG_REFRESH)) {
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * Acts only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and some view has
     * focus, because the window token comes from the focused view. HIDE_NOT_ALWAYS leaves a
     * keyboard that was shown with SHOW_FORCED.
     */
    private void hideSoftKeyboard() {
        if (MessageActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

            if (MessageActivity.this.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(MessageActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void onConnectionConnected() {
        errorItemContainer.setVisibility(View.GONE);
    }

    private void onConnectionDisconnected() {
        errorItemContainer.setVisibility(View.VISIBLE);
    }
}
