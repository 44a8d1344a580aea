package com.obmevo.palmhealth.bean;

/**
 * A comment under a health article: author name, time, text and the author's avatar.
 */
public class Comment {

    private String name;
    private String time;
    private String content;
    private String avatar;

    public Comment(String name, String time, String content, String avatar) {
        this.name = name;
        this.time = time;
        this.content = content;
        this.avatar = avatar;
    }
}
