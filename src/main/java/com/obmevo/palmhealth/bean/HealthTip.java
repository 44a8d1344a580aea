/*
 * Serializable record of one tip: a public int id and six public String fields, read and written
 * directly without accessors.
 */
package com.obmevo.palmhealth.bean;

import java.io.Serializable;

public class HealthTip implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 小贴士id
	 */
	public int id;

	/**
	 * 小贴士标题
	 */
	public String title;

	/**
	 * 小贴士贴图
	 */
	public String image;

	/**
	 * 小贴士内容
	 */
	public String content;

	/**
	 * 小贴士作者
	 */
	public String author;

	/**
	 * 小贴士日期
	 */
	public String date;

	public String thumbnail;

}
