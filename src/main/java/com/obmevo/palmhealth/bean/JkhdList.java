/*
 * Mutable record of eight String fields with a getter and setter for each. It shares jhmc, ztmc,
 * jhkssj, jhjssj and jjdd with Item and Jkhd, adds id, jhzt and bmzt, and lacks the rest of their
 * fields.
 */
package com.obmevo.palmhealth.bean;

public class JkhdList {
    private String id;
    private String jhzt;
    private String ztmc;
    private String jhmc;
    private String jhkssj;
    private String jhjssj;
    private String jjdd;
    private String bmzt;

    /**
     * The semicolon after the empty body is an empty member declaration with no effect, and this
     * constructor leaves every field null.
     */
    public JkhdList(){};

    /**
     * The arguments are taken in field order, id first and bmzt last, which is not the same
     * parameter list as Item's constructor. All eight parameters are Strings, so an argument
     * passed in the wrong position is not caught.
     */
    public JkhdList(String id, String jhzt, String ztmc, String jhmc, String jhkssj, String jhjssj, String jjdd, String bmzt) {
        this.id = id;
        this.jhzt = jhzt;
        this.ztmc = ztmc;
        this.jhmc = jhmc;
        this.jhkssj = jhkssj;
        this.jhjssj = jhjssj;
        this.jjdd = jjdd;
        this.bmzt = bmzt;
    }



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJhzt() {
        return jhzt;
    }

    public void setJhzt(String jhzt) {
        this.jhzt = jhzt;
    }

    public String getZtmc() {
        return ztmc;
    }

    public void setZtmc(String ztmc) {
        this.ztmc = ztmc;
    }

    public String getJhmc() {
        return jhmc;
    }

    public void setJhmc(String jhmc) {
        this.jhmc = jhmc;
    }

    public String getJhkssj() {
        return jhkssj;
    }

    public void setJhkssj(String jhkssj) {
        this.jhkssj = jhkssj;
    }

    public String getJhjssj() {
        return jhjssj;
    }

    public void setJhjssj(String jhjssj) {
        this.jhjssj = jhjssj;
    }

    public String getJjdd() {
        return jjdd;
    }

    public void setJjdd(String jjdd) {
        this.jjdd = jjdd;
    }

    public String getBmzt() {
        return bmzt;
    }

    public void setBmzt(String bmzt) {
        this.bmzt = bmzt;
    }
}
