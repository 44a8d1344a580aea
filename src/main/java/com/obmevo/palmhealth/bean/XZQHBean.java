package com.obmevo.palmhealth.bean;

/**
 * An administrative district (行政区划), by its code qhbm.
 */
public class XZQHBean {

    private String qhbm;

    public String getQhbm() {
        return qhbm;
    }
}
