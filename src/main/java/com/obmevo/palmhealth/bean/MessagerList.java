package com.obmevo.palmhealth.bean;

/**
 * One message type of the notification centre (messager getAll), read with Gson: the type
 * ("1".."7"), the unread count ts and the latest message (may be null).
 */
public class MessagerList {

    private String type;
    private int ts;
    private Messager messager;

    public String getType() {
        return type;
    }

    public int getTs() {
        return ts;
    }

    public Messager getMessager() {
        return messager;
    }
}
