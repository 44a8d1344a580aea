/*
 * A weight record that holds every value, including height and weights, as a string, so any
 * arithmetic needs the caller to parse it first. Fields are public and have no accessors.
 */
package com.obmevo.palmhealth.bean;

public class Weight {

	public String name;
	public String lastTest;// 最后检测时间
	public String height;// 身高
	public String weightBefore;// 孕前体重
	public String lastDate;// 最后检测时间(指测体重)

	public String weightNow;// 当前体重

	public String yunzhou;
	public String udid;// 用户个体档案ID

	public Weight() {
	}

	/**
	 * Arguments are assigned to fields in declaration order.
	 */
	public Weight(String name, String lastTest, String height,
			String weightBefore, String lastDate, String weightNow,
			String yunzhou, String udid) {
		this.name = name;
		this.lastTest = lastTest;
		this.height = height;
		this.weightBefore = weightBefore;
		this.lastDate = lastDate;
		this.weightNow = weightNow;
		this.yunzhou = yunzhou;
		this.udid = udid;
	}

}
