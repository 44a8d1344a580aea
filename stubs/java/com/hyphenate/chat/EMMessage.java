// Stand-in for com.hyphenate.chat.EMMessage (Easemob/Hyphenate chat SDK, see EMClient): one chat message.
// Only text messages exist here.
package com.hyphenate.chat;

public class EMMessage {

    public enum Direct {
        SEND, RECEIVE
    }

    private final String to;
    private final Direct direct;
    private final EMMessageBody body;

    private EMMessage(String to, Direct direct, EMMessageBody body) {
        this.to = to;
        this.direct = direct;
        this.body = body;
    }

    /** A text message from the logged-in user to username; send it with EMChatManager.sendMessage. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(username, Direct.SEND, new EMTextMessageBody(content));
    }

    public String getTo() {
        return to;
    }

    public Direct direct() {
        return direct;
    }

    public EMMessageBody getBody() {
        return body;
    }
}
