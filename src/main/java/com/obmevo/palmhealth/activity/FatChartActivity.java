/*
 * Shows a BMI line chart per person, with the person chosen through ChartActivity's item list.
 * When needLoad is set, initData fetches the uploaded readings from HealthService and replaces
 * every stored Obesity row with them before calling onDataReady. Otherwise onDataReady works from
 * the rows already stored. onDataReady groups the rows by name, and onItemSelect draws the chosen
 * person's series between fixed reference lines at 18.5 and 24.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.bean.Obesity;
import com.obmevo.palmhealth.util.DataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FatChartActivity extends ChartActivity {

	public static final String INTENT_NAME = "name";

	// params
	private String name;

	// bmi 数据集合，以姓名为key存储bmi
	private Map<String, List<Obesity>> obesitiesMap;

	/**
	 * Keeps the selected name across recreation under the same key that FatResultActivity uses as
	 * an intent extra.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(INTENT_NAME, name);
	}

	@Override
	protected void initParams(Bundle bundle) {
		name = bundle.getString(INTENT_NAME);
	}

	@Override
	protected void initData() {
		if (needLoad) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("udid", getApp().getUdid());
			params.put("name", null);
			params.put("rp", 10);
			params.put("page", 0);
			new DataLoader(this)
					.setService("HealthService")
					.setMethod("getuploadObesityList")
					.setParams(params)
					.setOnSuccessListener(
							new ChartActivity.BaseChartHttpListener() {

								@Override
								public void onLogicSuccess(DataLoader dataLoader, String msg) {
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(msg);
										// Old rows are deleted before inserting so the table
										// mirrors the response, which is an object keyed by name
										// whose values are arrays of readings.
										DatabaseUtil.delete(getUserDatabase(), Obesity.class, null, null);
										Gson gson = new Gson();
										Iterator<?> inerator = jsonObject.keys();
										while (inerator.hasNext()) {
											String name = (String) inerator.next();
											List<Obesity> obesities = new ArrayList<Obesity>();
											JSONArray jsonArray = jsonObject.optJSONArray(name);
											for (int i = 0; i < jsonArray.length(); i++) {
												Obesity obesity = gson.fromJson(jsonArray.optJSONObject(i).toString(), Obesity.class);
												obesities.add(obesity);
												DatabaseUtil.insert(getUserDatabase(), obesity);
											}
										}
										// onDataReady runs only after a successful parse; a
										// JSONException is printed and the chart is not built.
										onDataReady();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).load();
		} else {
			onDataReady();
		}

	}

	@Override
	protected void onItemSelect(String item) {
		super.onItemSelect(item);
		// 添加标准线
		chartView.addStandard(18.5, "正常线");
		chartView.addStandard(24, "肥胖线");

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries("BMI");
		List<Obesity> obesities = obesitiesMap.get(item);
		String[] dates = new String[obesities.size()];
		String[] details = new String[obesities.size()];
		int i = 0;
		for (Obesity obesity : obesities) {
			// X values run 1..n in the stored date order, while dates and details are parallel
			// arrays indexed from 0.
			series.add(i + 1, obesity.bmi);
			dates[i] = obesity.date;
			details[i] = obesity.date + " BMI：" + obesity.bmi;
			i++;
		}
		dataset.addSeries(series);
		chartView.setData(dataset, dates, details);
	}

	private void onDataReady() {
		// Sorting by name then date makes each person's rows contiguous, which the grouping loop
		// below relies on.
		List<Obesity> obesities = DatabaseUtil.query(getUserDatabase(), Obesity.class, null, null, "name, date");
		if (obesities.isEmpty()) {
			onDataEmpty();
		} else {
			obesitiesMap = new HashMap<String, List<Obesity>>();
			String nameNow = obesities.get(0).name;
			List<Obesity> obesitiesNow = new ArrayList<Obesity>();
			// A new list starts whenever the name changes, so rows A, A, B give {A: 2 rows, B: 1
			// row}; the last group is stored after the loop.
			for (Obesity obesity : obesities) {
				if (!obesity.name.equals(nameNow)) {
					obesitiesMap.put(nameNow, obesitiesNow);
					nameNow = obesity.name;
					obesitiesNow = new ArrayList<Obesity>();
				}
				obesitiesNow.add(obesity);
			}
			obesitiesMap.put(nameNow, obesitiesNow);
			// Key order comes from the HashMap, so the item list is neither alphabetical nor in
			// row order.
			items = obesitiesMap.keySet().toArray(new String[0]);
			if (TextUtils.isEmpty(name) || !obesitiesMap.containsKey(name)) {
				// With no name given, or one without readings, the first key is shown.
				name = items[0];
			}
			onItemSelect(name);
		}
	}
}
