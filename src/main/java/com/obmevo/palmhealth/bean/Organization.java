/*
 * Mutable record of twenty-one String fields and one List<String>, each with a getter and setter
 * that store or return the value unchanged. It has two constructors: an empty one that leaves
 * every field null, including the list, and one that sets all twenty-two fields at once. There is
 * no validation, and no link is kept between any two fields.
 */
package com.obmevo.palmhealth.bean;

import java.util.List;

public class Organization {

	private String yyxmbm;
	private String jgmyd;
	
	private String jl;
	
	private String mzjcxq;
	
	/**
	 * 医院图片名
	 */
	private String jgzpid;
	
	private String qhmc;
	
	private String jgbh;
	
	private String jgmc;
	
	/**
	 * 机构类型
	 */
	private String jglx;
	
	private String sjbh;
	private String jc;
	private String sxh;
	private String wtdm;
	private String pym;
	private String wbm;
	private String bz;
	private String qhbm;
	private String wd;
	private String jd;
	private String dz;
	private String lxdh;
	
	
	public String getYyxmbm() {
		return yyxmbm;
	}
	public void setYyxmbm(String yyxmbm) {
		this.yyxmbm = yyxmbm;
	}
	
	public String getJgmyd() {
		return jgmyd;
	}
	public void setJgmyd(String jgmyd) {
		this.jgmyd = jgmyd;
	}
	
	public String getJl() {
		return jl;
	}
	public void setJl(String jl) {
		this.jl = jl;
	}
	
	public String getMzjcxq() {
		return mzjcxq;
	}
	public void setMzjcxq(String mzjcxq) {
		this.mzjcxq = mzjcxq;
	}
	
	/**
	 * The getter returns the stored list reference itself and the setter keeps the caller's
	 * reference. A change made to the list through either side is therefore visible through the
	 * other.
	 */
	public List<String> getMzjcxqList() {
		return mzjcxqList;
	}
	public void setMzjcxqList(List<String> mzjcxqList) {
		this.mzjcxqList = mzjcxqList;
	}
	/**
	 * This field sits beside the single-string mzjcxq, but nothing in the class keeps the two
	 * consistent, so setting one leaves the other unchanged. The field is declared after its
	 * accessors, which has no effect on them.
	 */
	private List<String> mzjcxqList;
	
	public String getJgzpid() {
		return jgzpid;
	}
	public void setJgzpid(String jgzpid) {
		this.jgzpid = jgzpid;
	}
	
	public String getQhmc() {
		return qhmc;
	}
	public void setQhmc(String qhmc) {
		this.qhmc = qhmc;
	}
	
	public String getJgbh() {
		return jgbh;
	}
	public void setJgbh(String jgbh) {
		this.jgbh = jgbh;
	}
	
	public String getJgmc() {
		return jgmc;
	}
	public void setJgmc(String jgmc) {
		this.jgmc = jgmc;
	}
	
	public String getSjbh() {
		return sjbh;
	}
	public void setSjbh(String sjbh) {
		this.sjbh = sjbh;
	}
	
	public String getJglx() {
		return jglx;
	}
	public void setJglx(String jglx) {
		this.jglx = jglx;
	}
	
	public String getJc() {
		return jc;
	}
	public void setJc(String jc) {
		this.jc = jc;
	}
	
	public String getSxh() {
		return sxh;
	}
	public void setSxh(String sxh) {
		this.sxh = sxh;
	}
	
	public String getWtdm() {
		return wtdm;
	}
	public void setWtdm(String wtdm) {
		this.wtdm = wtdm;
	}
	
	public String getPym() {
		return pym;
	}
	public void setPym(String pym) {
		this.pym = pym;
	}
	
	public String getWbm() {
		return wbm;
	}
	public void setWbm(String wbm) {
		this.wbm = wbm;
	}
	
	public String getBz() {
		return bz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	
	public String getQhbm() {
		return qhbm;
	}
	public void setQhbm(String qhbm) {
		this.qhbm = qhbm;
	}
	
	public String getWd() {
		return wd;
	}
	public void setWd(String wd) {
		this.wd = wd;
	}
	
	public String getJd() {
		return jd;
	}
	public void setJd(String jd) {
		this.jd = jd;
	}
	
	public String getDz() {
		return dz;
	}
	public void setDz(String dz) {
		this.dz = dz;
	}
	
	public String getLxdh() {
		return lxdh;
	}
	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
	}
	
	/**
	 * Every field, including mzjcxqList, starts null, so getMzjcxqList returns null until a list
	 * is set.
	 */
	public Organization() {
		super();
	}
	
	/**
	 * The parameter order differs from the field declaration order. mzjcxqList comes fifth,
	 * between mzjcxq and jgzpid, and sjbh comes before jglx. Callers must follow this signature,
	 * because with twenty-one String parameters a swapped argument still compiles.
	 */
	public Organization(String yyxmbm, String jgmyd, String jl, String mzjcxq,
			List<String> mzjcxqList, String jgzpid, String qhmc, String jgbh,
			String jgmc, String sjbh, String jglx, String jc, String sxh,
			String wtdm, String pym, String wbm, String bz, String qhbm,
			String wd, String jd, String dz, String lxdh) {
		super();
		this.yyxmbm = yyxmbm;
		this.jgmyd = jgmyd;
		this.jl = jl;
		this.mzjcxq = mzjcxq;
		// The list reference is stored as passed, so later changes to the caller's list show
		// through getMzjcxqList.
		this.mzjcxqList = mzjcxqList;
		this.jgzpid = jgzpid;
		this.qhmc = qhmc;
		this.jgbh = jgbh;
		this.jgmc = jgmc;
		this.sjbh = sjbh;
		this.jglx = jglx;
		this.jc = jc;
		this.sxh = sxh;
		this.wtdm = wtdm;
		this.pym = pym;
		this.wbm = wbm;
		this.bz = bz;
		this.qhbm = qhbm;
		this.wd = wd;
		this.jd = jd;
		this.dz = dz;
		this.lxdh = lxdh;
	}
	
}
