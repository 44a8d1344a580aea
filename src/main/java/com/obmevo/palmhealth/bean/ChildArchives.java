package com.obmevo.palmhealth.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Pairs a raw JSONObject with an ordering key. order is a boxed Integer and stays null until set.
 */
public class ChildArchives implements Serializable {
    private static final long serialVersionUID = 1L;
    private JSONObject jsonObject;
    private Integer order;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getOrder() {
        return order;
    }
}
