/*
 * Three public String fields, each starting as an empty string rather than null.
 */
package com.obmevo.palmhealth.bean;

public class Life {
	public String name = "";
	public String hint = "";
	public String des = "";
}
