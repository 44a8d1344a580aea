/*
 * Mutable record of sixteen String fields, each with a plain getter and setter that stores or
 * returns the value unchanged, with no validation or conversion. The class declares no
 * constructor, so Java supplies a public no-argument one that leaves every field null. Instances
 * are filled field by field through the setters, and nothing here ties one field's value to
 * another.
 */
package com.obmevo.palmhealth.bean;

public class HealthKnowledge {
	private String jkzdId;
	private String lbid;
	private String zz;
	private String lrr;
	private String bt;
	private String bttb;
	private String xgr;
	private String zt;
	private String ztmc;
	private String zfbz;
	private String nr;
	private String nrtb;
	private String shrq;
	/**
	 * The xgrq and lrrq values, like every other field, are held as raw strings, so no date format
	 * or ordering is parsed or checked here.
	 */
	private String xgrq;
	private String lrrq;
	/**
	 * This is the only field with an underscore in its name, and its accessors keep that spelling
	 * as getTable_type and setTable_type.
	 */
	private String table_type;
	public String getZfbz() {
		return zfbz;
	}
	public void setZfbz(String zfbz) {
		this.zfbz = zfbz;
	}
	public String getNr() {
		return nr;
	}
	public void setNr(String nr) {
		this.nr = nr;
	}
	public String getZz() {
		return zz;
	}
	public void setZz(String zz) {
		this.zz = zz;
	}
	public String getLrr() {
		return lrr;
	}
	public void setLrr(String lrr) {
		this.lrr = lrr;
	}
	public String getBt() {
		return bt;
	}
	public void setBt(String bt) {
		this.bt = bt;
	}
	public String getLbid() {
		return lbid;
	}
	public void setLbid(String lbid) {
		this.lbid = lbid;
	}
	public String getBttb() {
		return bttb;
	}
	public void setBttb(String bttb) {
		this.bttb = bttb;
	}
	public String getXgr() {
		return xgr;
	}
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public String getZtmc() {
		return ztmc;
	}
	public void setZtmc(String ztmc) {
		this.ztmc = ztmc;
	}
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
	public String getNrtb() {
		return nrtb;
	}
	public void setNrtb(String nrtb) {
		this.nrtb = nrtb;
	}
	public String getShrq() {
		return shrq;
	}
	public void setShrq(String shrq) {
		this.shrq = shrq;
	}
	public String getJkzdId() {
		return jkzdId;
	}
	public void setJkzdId(String jkzdId) {
		this.jkzdId = jkzdId;
	}
	public String getXgrq() {
		return xgrq;
	}
	public void setXgrq(String xgrq) {
		this.xgrq = xgrq;
	}
	public String getLrrq() {
		return lrrq;
	}
	public void setLrrq(String lrrq) {
		this.lrrq = lrrq;
	}
	public String getTable_type() {
		return table_type;
	}
	public void setTable_type(String table_type) {
		this.table_type = table_type;
	}
}
