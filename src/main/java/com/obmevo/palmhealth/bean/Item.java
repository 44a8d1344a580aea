/*
 * Mutable record of thirteen String fields, with one getter and one setter per field and no checks
 * on the values. It has two constructors: an empty one that leaves every field null, and one that
 * takes all thirteen values positionally in declaration order. Jkhd declares the same fields,
 * accessors and constructor order, so a value can be copied between the two field by field.
 */
package com.obmevo.palmhealth.bean;

public class Item {
	private String bms;
	private String qds;
	private String fj;
	private String jhmc;
	private String ztmc;
	private String jhkssj;
	private String jhjssj;
	private String jjdd;
	private String jhnr;
	private String zxrmc;
	private String zdrxm;
	private String zdrq;
	private String lrrxm;
	public String getBms() {
		return bms;
	}
	public void setBms(String bms) {
		this.bms = bms;
	}
	public String getQds() {
		return qds;
	}
	public void setQds(String qds) {
		this.qds = qds;
	}
	public String getFj() {
		return fj;
	}
	public void setFj(String fj) {
		this.fj = fj;
	}
	public String getJhmc() {
		return jhmc;
	}
	public void setJhmc(String jhmc) {
		this.jhmc = jhmc;
	}
	public String getZtmc() {
		return ztmc;
	}
	public void setZtmc(String ztmc) {
		this.ztmc = ztmc;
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
	public String getJhnr() {
		return jhnr;
	}
	public void setJhnr(String jhnr) {
		this.jhnr = jhnr;
	}
	public String getZxrmc() {
		return zxrmc;
	}
	public void setZxrmc(String zxrmc) {
		this.zxrmc = zxrmc;
	}
	public String getZdrxm() {
		return zdrxm;
	}
	public void setZdrxm(String zdrxm) {
		this.zdrxm = zdrxm;
	}
	public String getZdrq() {
		return zdrq;
	}
	public void setZdrq(String zdrq) {
		this.zdrq = zdrq;
	}
	public String getLrrxm() {
		return lrrxm;
	}
	public void setLrrxm(String lrrxm) {
		this.lrrxm = lrrxm;
	}
	/**
	 * Leaves all thirteen fields null; callers fill them through the setters.
	 */
	public Item() {
		super();
	}
	

	/**
	 * Every parameter is a String assigned in declaration order, so swapping two arguments at a
	 * call site still compiles and silently stores values in the wrong fields.
	 */
	public Item(String bms, String qds, String fj, String jhmc, String ztmc,
			String jhkssj, String jhjssj, String jjdd, String jhnr,
			String zxrmc, String zdrxm, String zdrq, String lrrxm) {
		super();
		this.bms = bms;
		this.qds = qds;
		this.fj = fj;
		this.jhmc = jhmc;
		this.ztmc = ztmc;
		this.jhkssj = jhkssj;
		this.jhjssj = jhjssj;
		this.jjdd = jjdd;
		this.jhnr = jhnr;
		this.zxrmc = zxrmc;
		this.zdrxm = zdrxm;
		this.zdrq = zdrq;
		this.lrrxm = lrrxm;
	}
	
	
}
