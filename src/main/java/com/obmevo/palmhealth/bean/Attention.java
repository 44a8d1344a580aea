package com.obmevo.palmhealth.bean;

/**
 * A resident the user follows (关注人), as listed by yhzx gzrList. Also a table of the user
 * database (DatabaseUtil maps the public fields; id is the followed resident's jmid).
 * equals is left as identity: lists remove rows by the instance.
 */
public class Attention {

    public String id;
    public String name;
    public String sfzh;
    /** "1" male, "2" female */
    public String xb;
    /** "0" bound, "1" reviewing, "2" rejected */
    public String zt;
    public String nl;
    /** "null" text when the resident has no health record */
    public String grdabz;
    public String lxdh;
    public boolean archivestatus;

    public Attention() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSfzh() {
        return sfzh;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public String getXb() {
        return xb;
    }

    public void setXb(String xb) {
        this.xb = xb;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getNl() {
        return nl;
    }

    public void setNl(String nl) {
        this.nl = nl;
    }

    public String getGrdabz() {
        return grdabz;
    }

    public void setGrdabz(String grdabz) {
        this.grdabz = grdabz;
    }

    public String getLxdh() {
        return lxdh;
    }

    public void setLxdh(String lxdh) {
        this.lxdh = lxdh;
    }

    public void setArchivestatus(boolean archivestatus) {
        this.archivestatus = archivestatus;
    }
}
