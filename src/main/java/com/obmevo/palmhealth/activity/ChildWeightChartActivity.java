/*
 * Draws a child weight chart over a fixed monthly average curve. initData either fetches records
 * through the HealthService getDevelopmentalGraph call and stores them, or goes straight to
 * onDataReady. onDataReady reads the records back from the user database, groups them by name, and
 * selects a name. onItemSelect then plots that name's weights against WEIGHT_AVG and builds
 * per-month detail text. The selected name is saved in instance state and restored through
 * initParams.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.bean.ChildWeight;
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

/** 
 * 儿童体重曲线图
 */
public class ChildWeightChartActivity extends ChartActivity {
	
	/**
	 * Bundle key under which the selected name is saved and restored.
	 */
	public static final String INTENT_NAME = "name";
	/**儿童体重平均值（0~36月）*/
	private static final double WEIGHT_AVG[] = { 
		3.20, 4.50, 5.60, 6.40, 7.00, 7.50, 7.90, 8.30, 8.60, 8.90, 	//0~9月
		9.20, 9.40, 9.60, 9.90,10.10,10.30,10.50,10.70,10.90,11.10, //10~19月
		11.30,11.50,11.80,12.00,12.20,12.40,12.50,12.70,12.90,13.10,//20~29月
		13.30,13.50,13.70,13.80,14.00,14.20,14.30 };				//30~36月
	private String name;
	private Map<String, List<ChildWeight>> childWeightsMap;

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
			params.put("type", 1);
			new DataLoader(this)
					.setService("HealthService")
					.setMethod("getDevelopmentalGraph")
					.setParams(params)
					.setOnSuccessListener(new BaseChartHttpListener() {
						@Override
						public void onLogicSuccess(DataLoader dataLoader,String msg) {
							try {
								JSONObject jsonObject = new JSONObject(msg);
								// The table is cleared first so the database holds only this
								// response; onDataReady then reads everything back from the
								// database rather than from the parsed lists.
								DatabaseUtil.delete(getUserDatabase(),ChildWeight.class,null,null);
								Gson gson = new Gson();
								Iterator<?> inerator = jsonObject.keys();
								while (inerator.hasNext()) {
									// Each JSON key maps to an array of objects; each object is
									// parsed by Gson into a ChildWeight and inserted as its own
									// row.
									String name = (String) inerator.next();
									List<ChildWeight> childWeights = new ArrayList<ChildWeight>();
									JSONArray jsonArray = jsonObject.optJSONArray(name);
									for (int i = 0; i < jsonArray.length(); i++) {
										ChildWeight childWeight = gson.fromJson(jsonArray.optJSONObject(i).toString(),ChildWeight.class);
										childWeights.add(childWeight);
										DatabaseUtil.insert(getUserDatabase(),childWeight);
									}
								}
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
		//平均值
		chartView.addStandardBroken(WEIGHT_AVG, "体重均值");
		// 37 equals WEIGHT_AVG's length, one entry per month from 0 to 36, so every index in this
		// loop is valid.
		String[] details = new String[37];
		for (int i = 0; i < details.length; i++)
			details[i] = i + "月体重均值：" + WEIGHT_AVG[i] + "kg";

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries("体重");

		List<ChildWeight> childWeights = childWeightsMap.get(item);
		// Points are added in the query's date order, with mois as the x value.
		for (ChildWeight childWeight : childWeights) {
			int day = childWeight.mois;
			series.add(day, childWeight.weight);
			// mois is used as an index into details, so only months within 0..36 get text. The
			// measured weight is put in front of that month's average text.
			if (day >= 0 && day < details.length)
				details[day] = day + "月体重：" + childWeight.weight + "kg " + details[day];
		}
		dataset.addSeries(series);
		
		chartView.setData(dataset, details);
	}

	private void onDataReady() {
		// The sort by name, then date puts each name's rows next to each other, which the grouping
		// loop below relies on.
		List<ChildWeight> childWeights = DatabaseUtil.query(getUserDatabase(),ChildWeight.class,null,null,"name, date");
		if (childWeights.isEmpty()) {
			onDataEmpty();
		} else {
			childWeightsMap = new HashMap<String, List<ChildWeight>>();
			String nameNow = childWeights.get(0).name;
			List<ChildWeight> childWeightsNow = new ArrayList<ChildWeight>();
			for (ChildWeight childWeight : childWeights) {
				// A change of name closes the current group. For rows A, A, B, reaching B stores
				// [A, A] and starts a new list.
				if (!childWeight.name.equals(nameNow)) {
					childWeightsMap.put(nameNow, childWeightsNow);
					nameNow = childWeight.name;
					childWeightsNow = new ArrayList<ChildWeight>();
				}
				childWeightsNow.add(childWeight);
			}
			// The last group never meets a name change, so it is stored after the loop.
			childWeightsMap.put(nameNow, childWeightsNow);

			// items follows HashMap key order. If the saved name is empty or absent from the data,
			// the first key is shown instead.
			items = childWeightsMap.keySet().toArray(new String[0]);
			if (TextUtils.isEmpty(name) || !childWeightsMap.containsKey(name))
				name = items[0];
			onItemSelect(name);
		}
	}

}
