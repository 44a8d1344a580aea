/*
 * A serializable record of a drug's attributes. Each attribute is a public String field with a
 * matching getter and setter that read or write it directly. Two flags, isCollection and
 * isHistory, start as "0" rather than null, while every other field starts as null. Accessors and
 * direct field access are interchangeable because the accessors add no logic.
 */
package com.obmevo.palmhealth.bean;

import java.io.Serializable;

public class Drug implements Serializable {
    /**
     * Fixed at 1, so Java serialization accepts older streams even after fields change. Field
     * types must stay compatible with what earlier streams hold, or reading them fails.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A flag stored as text rather than a boolean; "0" is the starting value, so a fresh Drug
     * never has it null.
     */
    public String isCollection = "0";
    /**
     * Starts at "0" for the same reason as isCollection.
     */
    public String isHistory = "0";

    public String getIsCollection() {
        return isCollection;
    }

    /**
     * Stores whatever text is given, including null, which replaces the "0" default.
     */
    public void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }

    public String getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(String isHistory) {
        this.isHistory = isHistory;
    }

    /**
     * Every field from here down is a public String left null until it is set. Serialization
     * copies them all, since none is transient.
     */
    public String mc;
    public String ml1;
    public String ml2;
    public String ml3;
    public String zycf;
    public String py;
    public String cc;
    public String yfyl;
    public String lnhzyy;
    public String zz;
    public String brqfnyy;
    public String zylb;
    public String ywxhzy;
    public String ypmc;
    public String syz;
    public String yygl;
    public String zy;
    public String jjz;
    public String ydx;
    public String lclx;
    public String zjygg;
    public String yl;
    public String xsfbxc;
    public String blfy;
    public String sbpz;
    public String lcyy;
    public String yxq;
    public String bzly;
    public String jx;
    public String pzwh;
    public String syqx;
    public String etyy;
    public String xz;
    public String yxfxt;
    public String bz;
    public String scqy;
    public String gysm;
    public String gs;
    public String jbyw;
    public String yxfk;
    public String flcsy;

    /**
     * Returns the field as stored, possibly null. Like every getter below, it does no trimming,
     * defaulting or conversion.
     */
    public String getMc() {
        return mc;
    }

    /**
     * Assigns directly with no validation, the same as every setter below; writing the public
     * field gives the same result.
     */
    public void setMc(String mc) {
        this.mc = mc;
    }

    public String getMl1() {
        return ml1;
    }

    public void setMl1(String ml1) {
        this.ml1 = ml1;
    }

    public String getMl2() {
        return ml2;
    }

    public void setMl2(String ml2) {
        this.ml2 = ml2;
    }

    public String getMl3() {
        return ml3;
    }

    public void setMl3(String ml3) {
        this.ml3 = ml3;
    }

    public String getZycf() {
        return zycf;
    }

    public void setZycf(String zycf) {
        this.zycf = zycf;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getYfyl() {
        return yfyl;
    }

    public void setYfyl(String yfyl) {
        this.yfyl = yfyl;
    }

    public String getLnhzyy() {
        return lnhzyy;
    }

    public void setLnhzyy(String lnhzyy) {
        this.lnhzyy = lnhzyy;
    }

    public String getZz() {
        return zz;
    }

    public void setZz(String zz) {
        this.zz = zz;
    }

    public String getBrqfnyy() {
        return brqfnyy;
    }

    public void setBrqfnyy(String brqfnyy) {
        this.brqfnyy = brqfnyy;
    }

    public String getZylb() {
        return zylb;
    }

    public void setZylb(String zylb) {
        this.zylb = zylb;
    }

    public String getYwxhzy() {
        return ywxhzy;
    }

    public void setYwxhzy(String ywxhzy) {
        this.ywxhzy = ywxhzy;
    }

    public String getYpmc() {
        return ypmc;
    }

    public void setYpmc(String ypmc) {
        this.ypmc = ypmc;
    }

    public String getSyz() {
        return syz;
    }

    public void setSyz(String syz) {
        this.syz = syz;
    }

    public String getYygl() {
        return yygl;
    }

    public void setYygl(String yygl) {
        this.yygl = yygl;
    }

    public String getZy() {
        return zy;
    }

    public void setZy(String zy) {
        this.zy = zy;
    }

    public String getJjz() {
        return jjz;
    }

    public void setJjz(String jjz) {
        this.jjz = jjz;
    }

    public String getYdx() {
        return ydx;
    }

    public void setYdx(String ydx) {
        this.ydx = ydx;
    }

    public String getLclx() {
        return lclx;
    }

    public void setLclx(String lclx) {
        this.lclx = lclx;
    }

    public String getZjygg() {
        return zjygg;
    }

    public void setZjygg(String zjygg) {
        this.zjygg = zjygg;
    }

    public String getYl() {
        return yl;
    }

    public void setYl(String yl) {
        this.yl = yl;
    }

    public String getXsfbxc() {
        return xsfbxc;
    }

    public void setXsfbxc(String xsfbxc) {
        this.xsfbxc = xsfbxc;
    }

    public String getBlfy() {
        return blfy;
    }

    public void setBlfy(String blfy) {
        this.blfy = blfy;
    }

    public String getSbpz() {
        return sbpz;
    }

    public void setSbpz(String sbpz) {
        this.sbpz = sbpz;
    }

    public String getLcyy() {
        return lcyy;
    }

    public void setLcyy(String lcyy) {
        this.lcyy = lcyy;
    }

    public String getYxq() {
        return yxq;
    }

    public void setYxq(String yxq) {
        this.yxq = yxq;
    }

    public String getBzly() {
        return bzly;
    }

    public void setBzly(String bzly) {
        this.bzly = bzly;
    }

    public String getJx() {
        return jx;
    }

    public void setJx(String jx) {
        this.jx = jx;
    }

    public String getPzwh() {
        return pzwh;
    }

    public void setPzwh(String pzwh) {
        this.pzwh = pzwh;
    }

    public String getSyqx() {
        return syqx;
    }

    public void setSyqx(String syqx) {
        this.syqx = syqx;
    }

    public String getEtyy() {
        return etyy;
    }

    public void setEtyy(String etyy) {
        this.etyy = etyy;
    }

    public String getXz() {
        return xz;
    }

    public void setXz(String xz) {
        this.xz = xz;
    }

    public String getYxfxt() {
        return yxfxt;
    }

    public void setYxfxt(String yxfxt) {
        this.yxfxt = yxfxt;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getScqy() {
        return scqy;
    }

    public void setScqy(String scqy) {
        this.scqy = scqy;
    }

    public String getGysm() {
        return gysm;
    }

    public void setGysm(String gysm) {
        this.gysm = gysm;
    }

    public String getGs() {
        return gs;
    }

    public void setGs(String gs) {
        this.gs = gs;
    }

    public String getJbyw() {
        return jbyw;
    }

    public void setJbyw(String jbyw) {
        this.jbyw = jbyw;
    }

    public String getYxfk() {
        return yxfk;
    }

    public void setYxfk(String yxfk) {
        this.yxfk = yxfk;
    }

    /**
     * The last accessor pair, following the same direct read and write pattern as all the others.
     */
    public String getFlcsy() {
        return flcsy;
    }

    public void setFlcsy(String flcsy) {
        this.flcsy = flcsy;
    }

}
