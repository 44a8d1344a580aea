/*
 * Opens a chat with the user given by the "userId" extra by hosting ChatFragment1 and passing it
 * the full extras bundle. The title is the chat user's nickname from EaseUserUtils, or the
 * "doctorName" extra when there is no nickname. A static field points at the live instance and is
 * cleared in onDestroy, which also logs out of the EMClient session. An options item clears the
 * conversation history through the fragment.
 */
package com.obmevo.palmhealth.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.fragment.ChatFragment1;

public class ChatActivity extends BaseActivity{
    String toChatUsername;
    private ChatFragment1 chatFragment1;
    public static ChatActivity activityInstance;
    private String name;

    @Override
    protected int getLayout() {
        return R.layout.em_activity_chat;
    }

    @Override
    protected void initView()
    {
        super.initView();
        activityInstance = this;
        //获取传递过来的用户名
        name=getIntent().getExtras().getString("doctorName");

        toChatUsername = getIntent().getExtras().getString("userId");
        //创建参数为具体用户名的会话页面
        chatFragment1 = new ChatFragment1();
        //往页面传递参数
        chatFragment1.setArguments(getIntent().getExtras());

        EaseUser user = EaseUserUtils.getUserInfo(toChatUsername);
        String nickname = null;
        if(user != null){
            nickname = user.getNick();
        }
        if(TextUtils.isEmpty(nickname)){
            setTitle(name);
        }else{
            setTitle(nickname);
        }

        //添加fragment
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment1).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset so that code reading the static instance does not reach a destroyed activity.
        activityInstance = null;
        //登出
        EMClient.getInstance().logout(true);
    }
    //更新菜单
    private static final int DELETE = 1;
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        addMenu(menu, DELETE, "删除", R.drawable.ease_mm_title_remove);
        return super.onPrepareOptionsMenu(menu);
    }

    //删除对话记录
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case DELETE:
                // Local messages are cleared through the fragment; the menu then stays as it is.
                chatFragment1.clearHistory();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
