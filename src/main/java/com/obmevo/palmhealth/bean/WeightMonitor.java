/*
 * A holder built empty, with five public string fields for one monitoring entry.
 */
package com.obmevo.palmhealth.bean;

public class WeightMonitor {

	public String collectdate;// 监测日期
	public String name;
	public String systolicpressure;// 收缩压
	public String diastolicpressure;// 舒张压
	public String pulse;// 脉搏

	public WeightMonitor() {
	}

}
