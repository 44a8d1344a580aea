/*
 * Mutable record of four String fields and one int, each with a getter and setter. The readings
 * are held as strings and are never parsed or range-checked here.
 */
package com.obmevo.palmhealth.bean;

public class MeasurePhysiology {
	private String msGlucoseBefore;
	private String msGlucoseAfter;
	private String msSystolic;
	private String msDiastolic;
	/**
	 * The field name starts with a capital letter, but the accessors are still getGlucoseType and
	 * setGlucoseType. With the no-argument constructor this int stays 0 rather than null.
	 */
	private int GlucoseType;
	
	/**
	 * The four String arguments are stored unparsed, so a non-numeric value is accepted. The int
	 * argument goes into GlucoseType.
	 */
	public MeasurePhysiology(String msGlucoseBefore, String msGlucoseAfter,
			String msSystolic, String msDiastolic,
			int glucoseType) {
		super();
		this.msGlucoseBefore = msGlucoseBefore;
		this.msGlucoseAfter = msGlucoseAfter;
		this.msSystolic = msSystolic;
		this.msDiastolic = msDiastolic;
		this.GlucoseType = glucoseType;
	}

	public MeasurePhysiology() {
	}

	public String getMsGlucoseBefore() {
		return msGlucoseBefore;
	}

	public void setMsGlucoseBefore(String msGlucoseBefore) {
		this.msGlucoseBefore = msGlucoseBefore;
	}

	public String getMsGlucoseAfter() {
		return msGlucoseAfter;
	}

	public void setMsGlucoseAfter(String msGlucoseAfter) {
		this.msGlucoseAfter = msGlucoseAfter;
	}

	public String getMsSystolic() {
		return msSystolic;
	}

	public void setMsSystolic(String msSystolic) {
		this.msSystolic = msSystolic;
	}

	public String getMsDiastolic() {
		return msDiastolic;
	}

	public void setMsDiastolic(String msDiastolic) {
		this.msDiastolic = msDiastolic;
	}

	public int getGlucoseType() {
		return GlucoseType;
	}

	public void setGlucoseType(int glucoseType) {
		this.GlucoseType = glucoseType;
	}

	
	
}
