/*
 * Listener given the id, integer type and text of a received message.
 */
package com.obmevo.palmhealth.interFace;

public interface PushmessageListener {
    /**
     * 接受到了消息
     */
    void receiveMessage(String id, int type, String msg);

}
