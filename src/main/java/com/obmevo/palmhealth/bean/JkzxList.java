/*
 * Mutable record of eight String fields, each with a getter and setter. Four of its field names,
 * bt, nr, bttb and nrtb, also appear in HealthKnowledge. Nothing here converts between the two
 * classes.
 */
package com.obmevo.palmhealth.bean;

public class JkzxList {
    private String id;
    private String bt;
    private String nr;
    private String fbsj;
    private String zxzz;
    private String bttb;
    private String nrtb;
    private String zxfl;

    /**
     * The parameters follow field declaration order, from id to zxfl. All of them are Strings, so
     * the order must be matched by hand at each call.
     */
    public JkzxList(String id, String bt, String nr, String fbsj, String zxzz, String bttb, String nrtb, String zxfl) {
        this.id = id;
        this.bt = bt;
        this.nr = nr;
        this.fbsj = fbsj;
        this.zxzz = zxzz;
        this.bttb = bttb;
        this.nrtb = nrtb;
        this.zxfl = zxfl;
    }

    /**
     * Leaves all eight fields null.
     */
    public JkzxList() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBt() {
        return bt;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }

    public String getNr() {
        return nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public String getFbsj() {
        return fbsj;
    }

    public void setFbsj(String fbsj) {
        this.fbsj = fbsj;
    }

    public String getZxzz() {
        return zxzz;
    }

    public void setZxzz(String zxzz) {
        this.zxzz = zxzz;
    }

    public String getBttb() {
        return bttb;
    }

    public void setBttb(String bttb) {
        this.bttb = bttb;
    }

    public String getNrtb() {
        return nrtb;
    }

    public void setNrtb(String nrtb) {
        this.nrtb = nrtb;
    }

    public String getZxfl() {
        return zxfl;
    }

    public void setZxfl(String zxfl) {
        this.zxfl = zxfl;
    }


}
