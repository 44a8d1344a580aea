/*
 * Wraps a JSONObject and an order number so they can be sent through Java serialization.
 * JSONObject is not written by default serialization, so the JSON goes out as a String and is
 * parsed back when read.
 */
package com.obmevo.palmhealth.bean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;

import org.json.JSONObject;

public class ChildArchives implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so defaultWriteObject skips it and writeObject/readObject carry it as text
     * instead.
     */
    private transient JSONObject jsonObject;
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

    /**
     * The JSON string is written after the default fields, and readObject must read them in the
     * same order. A null object is written as null and comes back as null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(jsonObject == null ? null : jsonObject.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            jsonObject = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
