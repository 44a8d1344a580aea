package com.obmevo.palmhealth.bean;

import java.util.List;

/**
 * A message of the notification centre (messager getListByType / getAll), read with Gson.
 * glid is the related record (order, appointment or news id), lrrq / xgrq the entry and change
 * times, tpid a picture id.
 */
public class Messager {

    private String type;
    private String glid;
    private String lrrq;
    private String title;
    private String memo;
    private String tpid;
    private String xgrq;
    private List<MessageContent> contents;

    public String getType() {
        return type;
    }

    public String getGlid() {
        return glid;
    }

    public String getLrrq() {
        return lrrq;
    }

    public String getTitle() {
        return title;
    }

    public String getMemo() {
        return memo;
    }

    public String getTpid() {
        return tpid;
    }

    public String getXgrq() {
        return xgrq;
    }

    public List<MessageContent> getContents() {
        return contents;
    }
}
