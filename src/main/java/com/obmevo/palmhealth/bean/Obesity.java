/*
 * Public-field record whose bmi is stored as given, never computed from weight and height here.
 */
package com.obmevo.palmhealth.bean;

public class Obesity {
	
	public int id;
	
	/**
	 * 姓名
	 */
	public String name;
	public String udid;
	
	/**
	 * 体重
	 */
	public double weight;
	
	/**
	 * 身高
	 */
	public double height;
	
	/**
	 * BMI 
	 */
	public double bmi;
	
	/**
	 * 添加日期
	 */
	public String date;
}
