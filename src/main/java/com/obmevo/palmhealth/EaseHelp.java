package com.obmevo.palmhealth;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.obmevo.palmhealth.bean.Contact;

import java.util.Map;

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
                Map<String, EaseUser> contacts = Contact.getContactList();
                return contacts == null ? null : contacts.get(username);
            }
        });
    }
}
