/*
 * A contact row read from App.getUserDatabase() through DatabaseUtil. Two static helpers turn
 * stored rows into EaseUser objects by copying username, nick and avatar. The unread count stays
 * on Contact and is never copied into an EaseUser.
 */
package com.obmevo.palmhealth.bean;

import com.hyphenate.easeui.domain.EaseUser;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Contact {

    public String username;
    public String nick;
    public String avatar;
    public int unreadmsg;

    public Contact() {

    }

    /**
     * Keys the map by username, so when two rows share a username the later one in the query
     * result replaces the earlier.
     */
    public static Map<String, EaseUser> getContactList() {
        List<Contact> contacts = DatabaseUtil.query(App.getUserDatabase(), Contact.class, null, null, null);
        // Stays null, not an empty map, when the query returns null or no rows, so callers must
        // check for null.
        Map<String, EaseUser> contactList = null;
        if (contacts != null && contacts.size() > 0) {
            contactList = new HashMap<>();
            for (Contact contact : contacts) {
                // The username becomes the EaseUser identity, and nick and avatar are copied over.
                // A null nick or avatar is passed through as null.
                EaseUser user = new EaseUser(contact.username);
                user.setAvatar(contact.avatar);
                user.setNick(contact.nick);
                contactList.put(contact.username, user);
            }
        }
        return contactList;
    }

    /**
     * Returns null when no row matches, else the first matching row's username, nick and avatar.
     */
    public static EaseUser getUser(String username) {
        // Filters by username through a bound argument, so the value is not spliced into the query
        // text.
        Contact contact = DatabaseUtil.query(App.getUserDatabase(), Contact.class, "username = ?", username);
        EaseUser user = null;
        if (contact != null) {
            user = new EaseUser(contact.username);
            user.setAvatar(contact.avatar);
            user.setNick(contact.nick);
        }
        return user;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUnreadmsg() {
        return unreadmsg;
    }

    public void setUnreadmsg(int unreadmsg) {
        this.unreadmsg = unreadmsg;
    }
}
