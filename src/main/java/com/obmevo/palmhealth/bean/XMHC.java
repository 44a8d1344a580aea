/*
 * Data holder with six private string fields exposed through getters and setters, with no
 * validation or conversion.
 */
package com.obmevo.palmhealth.bean;

public class XMHC {

	private String HCDM;// 代码
	private String HCMC;// 项目名称
	private String HCSM;// 项目描述/备注
	private String price;// 价格
	private String fwid;// 个案服务
	private String zfbz;// 自费标志

	public String getHCDM() {
		return HCDM;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the assignment
	 * needs no this prefix. The HCSM and HCMC setters work the same way.
	 */
	public void setHCDM(String hCDM) {
		HCDM = hCDM;
	}

	public String getHCSM() {
		return HCSM;
	}

	public void setHCSM(String hCSM) {
		HCSM = hCSM;
	}

	public String getHCMC() {
		return HCMC;
	}

	public void setHCMC(String hCMC) {
		HCMC = hCMC;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFwid() {
		return fwid;
	}

	public void setFwid(String fwid) {
		this.fwid = fwid;
	}

	public String getZfbz() {
		return zfbz;
	}

	public void setZfbz(String zfbz) {
		this.zfbz = zfbz;
	}

}
