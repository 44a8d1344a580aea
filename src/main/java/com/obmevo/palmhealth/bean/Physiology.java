/*
 * Holds one health measurement and the list helpers that summarize many of them. Each record has a
 * type (blood pressure or blood glucose), a monitoring time string, a JSON detail string with the
 * readings, and codes for who entered it and how. Readings are not stored as fields. Each accessor
 * parses detail again and pulls out one named value, and the static average, maximum and minimum
 * helpers build on those accessors. The period helpers compare monitoringTime with DateUtil date
 * strings as plain text, so monitoringTime must begin with a date in the same layout.
 */
package com.obmevo.palmhealth.bean;

import com.obmevo.framework.util.StringUtil;
import com.obmevo.palmhealth.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Physiology {
	public final static int BLOOD_PRESSURE = 1;
	public final static int BLOOD_GLUCOSE = BLOOD_PRESSURE + 1;
	/**
	 * Listed in ascending order. Setting joins this array into its default chart list, which gives
	 * "1,2".
	 */
	public final static Integer[] TYPES = { BLOOD_PRESSURE, BLOOD_GLUCOSE };

	/**
	 * Codes for inputMethod.
	 */
	public final static int MANUAL = 0;
	public final static int AUTO = MANUAL + 1;

	/**
	 * Codes for inputPerson, matched by getPhysiologyByDoctor and getPhysiologyByPeople.
	 */
	public final static int PEOPLE = 1;
	public final static int DOCTOR = PEOPLE + 1;

	/**
	 * Cycle codes taken by getPhysiologies and getPhysiologiesGroup. DAY has no case in either
	 * switch, so in the first it keeps today as the start date and in the second it gives an empty
	 * outer list.
	 */
	public final static int DAY = 1, WEEK = DAY + 1, MONTH = WEEK + 1, YEAR = MONTH + 1;

	/**
	 * Any type other than the two known ones skips every case and returns an empty string. The two
	 * unit helpers below follow the same rule.
	 */
	public static String getName(int type) {
		String name = "";
		switch (type) {
		case BLOOD_PRESSURE:
			name = "血压";
			break;
		case BLOOD_GLUCOSE:
			name = "血糖";
			break;
		}
		return name;
	}

	public static String getChineseUnit(int type) {
		String cn = "";
		switch (type) {
		case BLOOD_PRESSURE:
			cn = "毫米汞柱";
			break;
		case BLOOD_GLUCOSE:
			cn = "毫摩尔/升";
			break;
		}
		return cn;
	}

	public static String getEnglishUnit(int type) {
		String en = "";
		switch (type) {
		case BLOOD_PRESSURE:
			en = "mmHg";
			break;
		case BLOOD_GLUCOSE:
			en = "mmol/L";
			break;
		}
		return en;
	}

	public int type;
	public String monitoringTime;
	/**
	 * JSON object text keyed by reading names such as systolic or glucoseBeforeMeal, read through
	 * getPhysiology.
	 */
	public String detail;
	public String residentId;
	public int inputMethod;
	public int inputPerson;
	public String zt;

	/**
	 * Joins the parts with one space, so monitoringTime starts with the date part and the prefix
	 * test in getPhysiologiesGroup can match it.
	 */
	public void setMonitoringTime(String date, String time) {
		monitoringTime = date + " " + time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMonitoringTime() {
		return monitoringTime;
	}

	public void setMonitoringTime(String monitoringTime) {
		this.monitoringTime = monitoringTime;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getResidentId() {
		return residentId;
	}

	public void setResidentId(String residentId) {
		this.residentId = residentId;
	}

	public int getInputMethod() {
		return inputMethod;
	}

	public void setInputMethod(int inputMethod) {
		this.inputMethod = inputMethod;
	}

	public int getInputPerson() {
		return inputPerson;
	}

	public void setInputPerson(int inputPerson) {
		this.inputPerson = inputPerson;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	/**
	 * Returns a new list in input order and leaves the source list unchanged. A record whose
	 * inputPerson is neither code appears in neither this result nor the getPhysiologyByPeople
	 * result.
	 */
	public static List<Physiology> getPhysiologyByDoctor(List<Physiology> datas) {
		List<Physiology> data = new ArrayList<Physiology>();
		for (Physiology physiology : datas) {
			if (physiology.getInputPerson() == DOCTOR)
				data.add(physiology);
		}

		return data;
	}

	public static List<Physiology> getPhysiologyByPeople(List<Physiology> datas) {
		List<Physiology> data = new ArrayList<Physiology>();
		for (Physiology physiology : datas) {
			if (physiology.getInputPerson() == PEOPLE)
				data.add(physiology);
		}

		return data;
	}

	/**
	 * 获取可用的Type，
	 */
	public static List<Integer> getTypes(List<Physiology> physiologies) {
		// The set drops duplicate types and the sort puts them in ascending order. Records of
		// types 2, 1, 2 give [1, 2], and an empty input gives an empty list.
		Set<Integer> types = new HashSet<Integer>();
		for (Physiology physiology : physiologies) {
			types.add(physiology.type);
		}

		List<Integer> results = new ArrayList<Integer>(types);
		Collections.sort(results);

		return results;
	}
	
	/**
	 *  获取指定名字的生理详细数据，如有异常则返回""
	 *
	 */
	
	private String getPhysiology(String name){
		// A missing key also yields an empty string, because optString falls back to one. Callers
		// therefore cannot tell an absent reading from a malformed detail.
		String physiology="";
		try {
			JSONObject dt = new JSONObject(detail);
			physiology = dt.optString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return physiology;
	}

	public String getSystolic(){
		return getPhysiology("systolic"); 
	}
	
	public String getDiastolic(){
		return getPhysiology("diastolic"); 
	}
	
	
	public String getBeforeMeal(){
		return getPhysiology("glucoseBeforeMeal"); 
	}
	
	public String getAutoGlucose(){
		return getPhysiology("autoglucose"); 
	}

	
	public String getAfterMeal(){
		return getPhysiology("glucoseAfterMeal"); 
	}

	/**
	 * 获得指定数据的平均数
	 */
	private static String getAverage(List<Physiology> physiologies, int type, String fieldName, int scale) {
		// Only records of the given type are counted, and each must hold a numeric string under
		// fieldName or parseFloat throws. For example, systolic values 120 and 131 sum to 251 over
		// a count of 2, so 125.5 goes to StringUtil.format with scale 0. Pressure averages use
		// scale 0 and glucose averages use scale 1.
		Float tmp = 0f;
		int count = 0;
		for (Physiology physiology : physiologies) {
			if (physiology.type == type) {
				tmp += Float.parseFloat(physiology.getPhysiology(fieldName));
				count++;
			}
		}
		
		// When no record has the type, the result is an empty string instead of the NaN that 0/0
		// would give.
		if (count == 0)
			return "";
		return StringUtil.format(tmp / count,scale);
	}

	public static String getSystolicAverage(List<Physiology> physiologies) {
		return getAverage(physiologies, BLOOD_PRESSURE, "systolic",0);
	}

	public static String getDiastolicAverage(List<Physiology> physiologies) {
		return getAverage(physiologies, BLOOD_PRESSURE, "diastolic",0);
	}

	public static String getGlucoseBeforeAverage(List<Physiology> physiologies) {
		return getAverage(physiologies, BLOOD_GLUCOSE, "glucoseBeforeMeal",1);
	}

	public static String getGlucoseAfterAverage(List<Physiology> physiologies) {
		return getAverage(physiologies, BLOOD_GLUCOSE, "glucoseAfterMeal",1);
	}

	public static String getGlucoseAutoAverage(List<Physiology> physiologies) {
		return getAverage(physiologies, BLOOD_GLUCOSE, "autoglucose",1);
	}

	/**
	 * 指定数据的比较
	 */
	private static String getMax(List<Physiology> physiologies, final String fieldName) {
		// Unlike getAverage, this does not filter by type. An empty reading on either side
		// compares as equal, so it is never parsed, and Collections.max throws on an empty list.
		Physiology physiology = Collections.max(physiologies, new Comparator<Physiology>() {

			@Override
			public int compare(Physiology lhs, Physiology rhs) {
				if (lhs.getPhysiology(fieldName).isEmpty() || rhs.getPhysiology(fieldName).isEmpty())
					return 0;
				return Float.compare(Float.parseFloat(lhs.getPhysiology(fieldName)), Float.parseFloat(rhs.getPhysiology(fieldName)));
			}
		});

		return physiology.getPhysiology(fieldName);
	}

	public static String getMaxSystolic(List<Physiology> physiologies) {
		return getMax(physiologies, "systolic");
	}

	public static String getMaxDiastolic(List<Physiology> physiologies) {
		return getMax(physiologies, "diastolic");
	}

	public static String getMaxGlucoseBefore(List<Physiology> physiologies) {
		return getMax(physiologies, "glucoseBeforeMeal");
	}

	public static String getMaxGlucoseAfter(List<Physiology> physiologies) {
		return getMax(physiologies, "glucoseAfterMeal");
	}

	public static String getMaxGlucoseAuto(List<Physiology> physiologies) {
		return getMax(physiologies, "autoglucose");
	}

	private static String getMin(List<Physiology> physiologies, final String fieldName) {
		// There is no empty-value check here, so every record in the list must carry a numeric
		// value in the field or parseFloat throws. An empty list makes Collections.min throw.
		Physiology physiology = Collections.min(physiologies, new Comparator<Physiology>() {

			@Override
			public int compare(Physiology lhs, Physiology rhs) {
				return Float.compare(Float.parseFloat(lhs.getPhysiology(fieldName)), Float.parseFloat(rhs.getPhysiology(fieldName)));
			}
		});

		return physiology.getPhysiology(fieldName);
	}

	public static String getMinSystolic(List<Physiology> physiologies) {
		return getMin(physiologies, "systolic");
	}

	public static String getMinDiastolic(List<Physiology> physiologies) {
		return getMin(physiologies, "diastolic");
	}

	public static String getMinGlucoseBefore(List<Physiology> physiologies) {
		return getMin(physiologies, "glucoseBeforeMeal");
	}

	public static String getMinGlucoseAfter(List<Physiology> physiologies) {
		return getMin(physiologies, "glucoseAfterMeal");
	}

	public static String getMinGlucoseAuto(List<Physiology> physiologies) {
		return getMin(physiologies, "autoglucose");
	}

	/**
	 * 
	 * 获取某个周期内的集合
	 */
	public static List<Physiology> getPhysiologies(List<Physiology> physiologies, int cycle) {
		String date = null;
		// The start date is today shifted back. WEEK goes back 6 days and MONTH goes back 30, so
		// the windows cover 7 and 31 days counting today. YEAR goes back 11 months and sets the
		// day to the 1st, covering the current month and the 11 before it.
		Calendar calendar = Calendar.getInstance();
		switch (cycle) {
		case YEAR:
			calendar.add(Calendar.MONTH, -11);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			break;
		case MONTH:
			calendar.add(Calendar.DAY_OF_YEAR, -30);
			break;
		case WEEK:
			calendar.add(Calendar.DAY_OF_YEAR, -6);
			break;
		}

		date = DateUtil.getDateString(calendar.getTime());

		List<Physiology> data = new ArrayList<Physiology>();
		for (Physiology physiology : physiologies) {
			// This is a text comparison. A record is kept when its time string sorts at or after
			// the start date, so a time on the start day passes because it begins with that date
			// and is longer. There is no upper bound.
			if (date.compareTo(physiology.getMonitoringTime()) <= 0) {
				data.add(physiology);
			}
		}

		return data;
	}

	/**
	 * 将生理数据根据周期分组
	 */
	public static List<List<Physiology>> getPhysiologiesGroup(List<Physiology> physiologies, int cycle) {
		// Builds one list per day for WEEK (7 lists) and MONTH (31 lists), or one per calendar
		// month for YEAR (12 lists), oldest first and ending with today or this month. Days or
		// months with no records stay as empty lists, so each position maps to a fixed day or
		// month.
		List<List<Physiology>> data = new ArrayList<List<Physiology>>();

		switch (cycle) {
		case WEEK:
			for (int i = -6; i <= 0; i++) {
				// A new Calendar on each pass makes the offset count from now instead of adding up
				// across passes.
				Calendar calendar = Calendar.getInstance();
				List<Physiology> temp = new ArrayList<Physiology>();

				calendar.add(Calendar.DAY_OF_YEAR, i);

				String date = DateUtil.getDateString(calendar.getTime());

				for (Physiology physiology : physiologies) {
					if (physiology.getMonitoringTime().startsWith(date)) {
						temp.add(physiology);
					}
				}
				data.add(temp);
			}
			break;
		case MONTH:
			for (int i = -30; i <= 0; i++) {
				Calendar calendar = Calendar.getInstance();
				List<Physiology> temp = new ArrayList<Physiology>();

				calendar.add(Calendar.DAY_OF_YEAR, i);

				String date = DateUtil.getDateString(calendar.getTime());

				for (Physiology physiology : physiologies) {
					if (physiology.getMonitoringTime().startsWith(date)) {
						temp.add(physiology);
					}
				}
				data.add(temp);
			}
			break;
		case YEAR:
			for (int i = -11; i <= 0; i++) {
				Calendar calendar = Calendar.getInstance();
				List<Physiology> temp = new ArrayList<Physiology>();

				calendar.add(Calendar.MONTH, i);

				// The yyyy-MM pattern makes every record in that month pass the prefix test.
				String date = DateUtil.getDateString(calendar.getTime(), "yyyy-MM");

				for (Physiology physiology : physiologies) {
					if (physiology.getMonitoringTime().startsWith(date)) {
						temp.add(physiology);
					}
				}
				data.add(temp);
			}
			break;
		}

		return data;
	}

}
