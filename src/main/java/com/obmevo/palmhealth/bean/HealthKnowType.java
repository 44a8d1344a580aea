package com.obmevo.palmhealth.bean;

/**
 * A health-knowledge category (jkzsk jkzdfl list), read with Gson: lbid (id), lbmc (name).
 */
public class HealthKnowType {

    private String lbid;
    private String lbmc;

    public HealthKnowType() {
    }

    public HealthKnowType(String lbid, String lbmc) {
        this.lbid = lbid;
        this.lbmc = lbmc;
    }

    public String getLbid() {
        return lbid;
    }

    public String getLbmc() {
        return lbmc;
    }
}
