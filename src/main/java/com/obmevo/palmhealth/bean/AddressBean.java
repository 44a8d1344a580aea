package com.obmevo.palmhealth.bean;

/**
 * A saved address of the resident (yhzx cydzList rows): id, jmid, jd (longitude), wd (latitude),
 * dz (address text) and mrzt ("1" = the default address). ztbz is the status text returned when an
 * address is set as the default.
 */
public class AddressBean {

    private int id;
    private int jmid;
    private String jd;
    private String wd;
    private String dz;
    private String mrzt;
    private String ztbz;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJmid(int jmid) {
        this.jmid = jmid;
    }

    public String getJd() {
        return jd;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public String getWd() {
        return wd;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    public String getDz() {
        return dz;
    }

    public void setDz(String dz) {
        this.dz = dz;
    }

    public String getMrzt() {
        return mrzt;
    }

    public void setMrzt(String mrzt) {
        this.mrzt = mrzt;
    }

    public void setZtbz(String ztbz) {
        this.ztbz = ztbz;
    }
}
