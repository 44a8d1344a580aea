// Stand-in for com.hyphenate.chat.EMChatManager (Easemob/Hyphenate chat SDK, see EMClient). Keeps each
// user's one-to-one conversations in memory; a sent message is stored in the conversation with its receiver.
// Nothing is delivered anywhere, so no replies arrive.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    private final EMClient client;
    /** Key: owner user + "/" + peer user name. */
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** The conversation with username for the logged-in user; created when missing. */
    public synchronized EMConversation getConversation(String username) {
        String key = client.getCurrentUser() + "/" + username;
        EMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public void sendMessage(EMMessage message) {
        getConversation(message.getTo()).appendMessage(message);
    }
}
