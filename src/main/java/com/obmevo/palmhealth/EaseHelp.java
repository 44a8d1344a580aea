package com.obmevo.palmhealth;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.obmevo.palmhealth.bean.Contact;

/**
 * Chat set-up, run once from App.onCreate: registers the user-profile provider that
 * EaseUserUtils.getUserInfo asks (nick and avatar of a chat user from the local Contact table).
 * Works offline; it only touches the database when a profile is looked up.
 */
public class EaseHelp {

    public void init() {
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                // One-row query; a null username (ChatActivity without "userId") is not bound
                // into it, since SQLite refuses a null argument, and matches no contact.
                return username == null ? null : Contact.getUser(username);
            }
        });
    }
}
