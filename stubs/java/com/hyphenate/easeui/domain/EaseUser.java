// Stand-in for com.hyphenate.easeui.domain.EaseUser (Easemob EaseUI kit, not published): a chat user's
// profile. Only the nick is kept: the chat title reads it, and nothing here reads the name or the avatar.
package com.hyphenate.easeui.domain;

public class EaseUser {

    private String nick;

    public EaseUser(String username) {
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
    }
}
