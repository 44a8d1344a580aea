/*
 * Shows the chat SDK's local conversation with one chat account as a list, and sends typed text to
 * that account. Arguments are read in initParams, and the list, input and send button are wired in
 * initView. onResume, sendText and clearHistory all call refresh, which reloads the shared
 * messages list from the conversation and scrolls to the last row. The Adapter's getItems returns
 * that same field, so the rows always show what refresh last loaded.
 */
package com.obmevo.palmhealth.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat with the doctor. Arguments (ChatActivity's extras): "userId" (the doctor's chat
 * account), "doctorName", "uesrImage" (doctor avatar, sic) and "myImage" (own avatar), avatars
 * being file names under common/resource/. Messages are kept by the chat SDK's local
 * conversation; the user must be logged in to the chat (MyDoctorInfoFragment does it).
 */
public class ChatFragment1 extends BaseFragment {

    private String toChatUsername;
    private String userImage;
    private String myImage;
    private ListView listView;
    private EditText etInput;
    /**
     * Filled only by refresh; it starts empty, so the list has no rows until the first load.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private Adapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.chat_fragment1;
    }

    @Override
    protected void initParams() {
        super.initParams();
        Bundle args = getArguments();
        if (args != null) {
            toChatUsername = args.getString("userId");
            userImage = args.getString("uesrImage");
            myImage = args.getString("myImage");
        }
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        listView = (ListView) v.findViewById(R.id.chat_list);
        etInput = (EditText) v.findViewById(R.id.chat_input);
        v.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        adapter = new Adapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void sendText() {
        String content = etInput.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the field as typed.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        EMClient.getInstance().chatManager().sendMessage(message);
        etInput.setText("");
        refresh();
    }

    private void refresh() {
        // clearHistory can be called by the hosting activity before initView has built the
        // adapter; the local messages are still cleared then, only the list update is skipped.
        if (adapter == null) {
            return;
        }
        messages.clear();
        messages.addAll(EMClient.getInstance().chatManager().getConversation(toChatUsername).getAllMessages());
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // Scrolls to the newest row; this is skipped for an empty conversation, where the
            // index would be -1.
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * Deletes the local messages of this conversation (ChatActivity's "删除" menu).
     */
    public void clearHistory() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        conversation.clearAllMessages();
        refresh();
    }

    private class Adapter extends BaseAdapter<EMMessage> {
        private final ImageOptions options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.default_no_image)
                .setLoadingDrawableId(R.drawable.default_no_image)
                .build();

        @Override
        public List<EMMessage> getItems() {
            return messages;
        }

        @Override
        protected View getLayout(int itemViewType, int position) {
            return ChatFragment1.this.inflate(R.layout.chat_fragment1_item);
        }

        @Override
        protected void initView(int position, int itemViewType, View v, ViewGroup parent, EMMessage item) {
            ImageView ivDoctor = (ImageView) v.findViewById(R.id.chat_item_avatar_left);
            ImageView ivMine = (ImageView) v.findViewById(R.id.chat_item_avatar_right);
            TextView tvContent = (TextView) v.findViewById(R.id.chat_item_content);
            // A message counts as the user's own only when the SDK marks it as sent; every other
            // message is drawn as the doctor's.
            boolean mine = item.direct() == EMMessage.Direct.SEND;
            // INVISIBLE, unlike GONE, keeps the hidden avatar's space in the row.
            ivDoctor.setVisibility(mine ? View.INVISIBLE : View.VISIBLE);
            ivMine.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
            tvContent.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            // Any body that is not a text body shows an empty string.
            tvContent.setText(item.getBody() instanceof EMTextMessageBody
                    ? ((EMTextMessageBody) item.getBody()).getMessage() : "");
            bindAvatar(mine ? ivMine : ivDoctor, mine ? myImage : userImage);
        }

        private void bindAvatar(ImageView imageView, String image) {
            // An empty or null file name shows the default image without making a request.
            if (TextUtils.isEmpty(image)) {
                imageView.setImageResource(R.drawable.default_no_image);
                return;
            }
            // The URL joins App.getUrl(), "common/resource/" and the file name; the options show
            // the default image while loading and when loading fails.
            x.image().bind(imageView, App.getUrl() + "common/resource/" + image, options);
        }
    }
}
