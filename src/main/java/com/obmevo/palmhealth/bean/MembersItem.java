/*
 * Serializable record of a public int id and six public String fields, whose serialVersionUID is
 * fixed at 1.
 */
package com.obmevo.palmhealth.bean;

import java.io.Serializable;

public class MembersItem implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * 编号
	 */
	public int id;
	
	/**
	 * 标签
	 */
	public String label;
	
	/**
	 * 档案编号
	 */
	public String idcard;
	
	/**
	 * 档案描述
	 */
	public String detail;
	
	public String classify;
	
	
	public String status;
	
	public String udid;
}
