package com.obmevo.palmhealth.bean;

/**
 * One line inside a message (Messager.contents), read with Gson: name, memo, and memo2
 * ("1" too low, "2" too high for monitoring warnings).
 */
public class MessageContent {

    private String name;
    private String memo;
    private String memo2;

    public String getName() {
        return name;
    }

    public String getMemo() {
        return memo;
    }

    public String getMemo2() {
        return memo2;
    }
}
