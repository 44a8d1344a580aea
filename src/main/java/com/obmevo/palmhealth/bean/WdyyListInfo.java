/*
 * Serializable record for one list entry. Its private fields are reached only through getters and
 * setters. Three fields are Date objects, gsys is a nested Gsys object, and the rest are strings.
 * It can be filled by the eighteen-argument constructor or built empty and set field by field.
 * order, brxm and ksmc can only be set through their setters.
 */
package com.obmevo.palmhealth.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 个人中心-我的预约预约列表实体对象
 * 
 */
public class WdyyListInfo implements Serializable {
	private String order;
	private Date sqyyrq;
	private String zt;
	private String ztmc;
	private String sqrjmid;
	private String id;
	private String hzhm;
	private Date qhrq;
	/**
	 * This field is serialized with the object, so Gsys must implement Serializable too, or
	 * writing the object fails with NotSerializableException.
	 */
	private Gsys gsys;
	private String bgid;
	private String jgmc;
	private String yyxmmc;
	private String yykssj;
	private String yyjssj;
	private String sfzh;
	private String xm;
	private String jgbh;
	private String yyxmbm;
	private Date yyrq;
	private String brxm;//病人姓名
	private String ksmc;//科室名称

	/**
	 * Fixing the value lets serialized copies still be read after compatible field changes.
	 * Changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -5667542613876597798L;

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	/**
	 * Returns the stored Date itself, not a copy, so a caller that changes it changes this record.
	 * The same holds for getQhrq and getYyrq, and for Dates passed to the setters.
	 */
	public Date getSqyyrq() {
		return sqyyrq;
	}

	public void setSqyyrq(Date sqyyrq) {
		this.sqyyrq = sqyyrq;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	public String getZtmc() {
		return ztmc;
	}

	public void setZtmc(String ztmc) {
		this.ztmc = ztmc;
	}

	public String getSqrjmid() {
		return sqrjmid;
	}

	public void setSqrjmid(String sqrjmid) {
		this.sqrjmid = sqrjmid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHzhm() {
		return hzhm;
	}

	public void setHzhm(String hzhm) {
		this.hzhm = hzhm;
	}

	public Date getQhrq() {
		return qhrq;
	}

	public void setQhrq(Date qhrq) {
		this.qhrq = qhrq;
	}

	public Gsys getGsys() {
		return gsys;
	}

	public void setGsys(Gsys gsys) {
		this.gsys = gsys;
	}

	public String getBgid() {
		return bgid;
	}

	public void setBgid(String bgid) {
		this.bgid = bgid;
	}

	public String getJgmc() {
		return jgmc;
	}

	public void setJgmc(String jgmc) {
		this.jgmc = jgmc;
	}

	public String getYyxmmc() {
		return yyxmmc;
	}

	public void setYyxmmc(String yyxmmc) {
		this.yyxmmc = yyxmmc;
	}

	public String getYykssj() {
		return yykssj;
	}

	public void setYykssj(String yykssj) {
		this.yykssj = yykssj;
	}

	public String getYyjssj() {
		return yyjssj;
	}

	public void setYyjssj(String yyjssj) {
		this.yyjssj = yyjssj;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getJgbh() {
		return jgbh;
	}

	public void setJgbh(String jgbh) {
		this.jgbh = jgbh;
	}

	public String getYyxmbm() {
		return yyxmbm;
	}

	public void setYyxmbm(String yyxmbm) {
		this.yyxmbm = yyxmbm;
	}

	public Date getYyrq() {
		return yyrq;
	}

	public void setYyrq(Date yyrq) {
		this.yyrq = yyrq;
	}

	public String getBrxm() {
		return brxm;
	}

	public void setBrxm(String brxm) {
		this.brxm = brxm;
	}

	public String getKsmc() {
		return ksmc;
	}

	public void setKsmc(String ksmc) {
		this.ksmc = ksmc;
	}

	/**
	 * The parameter order differs from the field order, and order, brxm and ksmc are left out, so
	 * they stay null until set. Many neighbouring parameters are strings, so swapped arguments
	 * compile without error.
	 */
	public WdyyListInfo(Date sqyyrq, String zt, String ztmc, String sqrjmid,
			String id, String hzhm, Date qhrq, Gsys gsys, String bgid,
			String jgmc, String yyxmmc, String yykssj, String yyjssj,
			String sfzh, String xm, String jgbh, String yyxmbm, Date yyrq) {
		super();
		this.sqyyrq = sqyyrq;
		this.zt = zt;
		this.ztmc = ztmc;
		this.sqrjmid = sqrjmid;
		this.id = id;
		this.hzhm = hzhm;
		this.qhrq = qhrq;
		this.gsys = gsys;
		this.bgid = bgid;
		this.jgmc = jgmc;
		this.yyxmmc = yyxmmc;
		this.yykssj = yykssj;
		this.yyjssj = yyjssj;
		this.sfzh = sfzh;
		this.xm = xm;
		this.jgbh = jgbh;
		this.yyxmbm = yyxmbm;
		this.yyrq = yyrq;
	}

	/**
	 * Leaves every field null, for code that fills the object through setters.
	 */
	public WdyyListInfo() {
	}

}
