/*
 * Plain holder for one pregnancy-week record. It has nine public string fields, read directly or
 * through matching getters and setters, with no checks or conversion. It can be built empty and
 * filled field by field, or filled at once by the nine-argument constructor.
 */
package com.obmevo.palmhealth.bean;

public class Pregnancy {

	public String week;
	public String photo;
	public String guidence;
	public String baby;
	public String mother;
	public String attention;
	public String yunjian;
	public String udid;
	public String name;

	public Pregnancy() {
	}

	/**
	 * Arguments are assigned in field order. All nine are strings, so passing two of them swapped
	 * still compiles and stores each value in the other's field.
	 */
	public Pregnancy(String week, String photo, String guidence, String baby,
			String mother, String attention, String yunjian, String udid,
			String name) {
		this.week = week;
		this.photo = photo;
		this.guidence = guidence;
		this.baby = baby;
		this.mother = mother;
		this.attention = attention;
		this.yunjian = yunjian;
		this.udid = udid;
		this.name = name;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getGuidence() {
		return guidence;
	}

	public void setGuidence(String guidence) {
		this.guidence = guidence;
	}

	public String getBaby() {
		return baby;
	}

	public void setBaby(String baby) {
		this.baby = baby;
	}

	public String getMother() {
		return mother;
	}

	public void setMother(String mother) {
		this.mother = mother;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getYunjian() {
		return yunjian;
	}

	public void setYunjian(String yunjian) {
		this.yunjian = yunjian;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
