// Stand-in for com.hyphenate.chat.EMMessageBody (Easemob/Hyphenate chat SDK, see EMClient): base of message bodies.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
