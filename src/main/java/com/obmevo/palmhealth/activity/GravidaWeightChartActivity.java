/*
 * Draws a pregnant woman's weight-gain chart against a standard line, one chart per name. When
 * needLoad is set, initData fetches getGravidaweightGraph from HealthService, replaces every
 * stored GravidaWeight row in the user database with the reply, then reads the rows back;
 * otherwise it reads the stored rows at once. onDataReady groups the rows by name into
 * gravidaWeightsMap, fills items for the selector and calls onItemSelect. onItemSelect builds the
 * 41 weekly detail lines and the gain series for one name. The chosen name survives recreation
 * through the saved state.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.bean.GravidaWeight;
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
 * 孕妇体重增加图表
 * 
 */
public class GravidaWeightChartActivity extends ChartActivity {
	
	/**
	 * Key for the selected name in both the launching bundle and the saved state.
	 */
	public static final String INTENT_NAME = "name";
	
	/**
	 * Rows per name, each list ordered by gestationweek; filled by onDataReady before any call to
	 * onItemSelect.
	 */
	private Map<String, List<GravidaWeight>> gravidaWeightsMap;
	
	private String name;
	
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
			
			new DataLoader(this).setService("HealthService").setMethod("getGravidaweightGraph")
					.setParams(params)
					.setOnSuccessListener(new BaseChartHttpListener() {

						@Override
						public void onLogicSuccess(DataLoader dataLoader,
								String msg) {
							try {
								JSONObject jsonObject = new JSONObject(msg);

								// All stored weights are cleared before the reply is inserted, so
								// the table holds only the latest reply. A JSONException partway
								// through leaves only the rows inserted so far, and onDataReady is
								// then not called.
								DatabaseUtil.delete(getUserDatabase(), GravidaWeight.class, null, null);
								
								Gson gson = new Gson();
								
								Iterator<?> inerator = jsonObject.keys();
								while (inerator.hasNext()) {
									// This local name is each reply key; it shadows the field,
									// which keeps the value set by initParams.
									String name = (String) inerator.next();
									List<GravidaWeight> gravidaWeights = new ArrayList<GravidaWeight>();

									JSONArray jsonArray = jsonObject
											.optJSONArray(name);
									for (int i = 0; i < jsonArray.length(); i++) {
										GravidaWeight gravidaWeight = gson.fromJson(jsonArray.optJSONObject(i).toString(), GravidaWeight.class);
										gravidaWeights.add(gravidaWeight);

										DatabaseUtil.insert(getUserDatabase(), gravidaWeight);
									}
								}

								// do something after get data successed
								onDataReady();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}).load();
		} else {
			// do something after get data successed
			onDataReady();
		}

	}

	@Override
	protected void onItemSelect(String item) {
		super.onItemSelect(item);

		List<GravidaWeight> gravidaWeights = gravidaWeightsMap.get(item);
		
		// One line per week 0 to 40; each gestationweek below is used as an index here, so it has
		// to lie in that range.
		String[] details = new String[41];
		GravidaWeight gravidaWeightLast = gravidaWeights.get(gravidaWeights.size() - 1);
		// The weight before pregnancy / height² with height in centimetres, as uploaded. For
		// example, 60 kg at 160 cm gives about 23.4, which falls in the 12 kg goal band.
		float bmi = gravidaWeightLast.weightbefore * 10000 / gravidaWeightLast.height / gravidaWeightLast.height;
		// Goal for total gain by BMI band: below 18.5 gives 15 kg, 18.5 up to 24 gives 12 kg,
		// anything higher gives 10 kg. For example, 50 kg at 170 cm gives about 17.3, so the goal
		// is 15 kg.
		float weightGoal;
		if (bmi < 18.5) {
			weightGoal = 15;
		} else if (bmi >= 18.5 && bmi < 24) {
			weightGoal = 12;
		} else {
			weightGoal = 10;
		}
		for (int i = 0 ; i < details.length ; i ++) {
			// The standard gain grows linearly to the goal at week 40; with a 12 kg goal, week 20
			// reads 12 / 40 * 20 = 6.00 kg.
			details[i] = i + "周体重增加标准：" + String.format("%.2f", weightGoal / 40 * i) + "kg";
		}
		chartView.addStandardDiagonal(weightGoal, 40.0, "增加体重标准");
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();// y数据集  
		
		XYSeries series = new XYSeries("体重增加");  

		for (GravidaWeight gravidaWeight : gravidaWeights) {
			int i = gravidaWeight.gestationweek;
			// Gain is the current weight minus the weight before pregnancy; it is prefixed to that
			// week's standard text.
			float weight = gravidaWeight.weight - gravidaWeight.weightbefore;
			series.add(i, weight);
			details[i] = i + "周体重增加：" + String.format("%.2f", weight) + "kg " + details[i];
		}
		dataset.addSeries(series); //在 y数据集中 添加 第一条曲线
		
		chartView.setData(dataset, details);
	}

	private void onDataReady() {
		// Rows are sorted by name first, so each name's rows form one run that the loop below cuts
		// into a list whenever the name changes.
		List<GravidaWeight> gravidaWeights = DatabaseUtil.query(getUserDatabase(), GravidaWeight.class, null, null, "name, gestationweek");
		if (gravidaWeights.isEmpty()) {
			onDataEmpty();
		} else {
			gravidaWeightsMap = new HashMap<String, List<GravidaWeight>>();
			
			String nameNow = gravidaWeights.get(0).name;
			List<GravidaWeight> gravidaWeightsNow = new ArrayList<GravidaWeight>();
			for (GravidaWeight gravidaWeight : gravidaWeights) {
				if (!gravidaWeight.name.equals(nameNow)) {
					gravidaWeightsMap.put(nameNow, gravidaWeightsNow);
					
					nameNow = gravidaWeight.name;
					gravidaWeightsNow = new ArrayList<GravidaWeight>();
				}
				gravidaWeightsNow.add(gravidaWeight);
			}
			
			// The last run has no following name change, so it is stored after the loop.
			gravidaWeightsMap.put(nameNow, gravidaWeightsNow);
			// The selector's order comes from the HashMap keys, not from the query order.
			items = gravidaWeightsMap.keySet().toArray(new String[0]);
			
			// Keeps the name from the intent or saved state when it is a loaded key; otherwise the first key is used.
			if (TextUtils.isEmpty(name) || !gravidaWeightsMap.containsKey(name)) {
				name = items[0];
			}
			
			onItemSelect(name);
		}
	}

}
