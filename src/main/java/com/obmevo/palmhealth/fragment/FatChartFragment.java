/*
 * Loads BMI history per person from HealthService, replaces the local Obesity table with the
 * response, and plots one BMI series per person on the inherited chartView. The response is a JSON
 * object keyed by person name, and each value is an array of records. Two fixed reference lines
 * are added after the request is issued. Clicking the chart opens the full chart screen with "need
 * load" set to false.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Intent;

import com.google.gson.Gson;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.activity.FatChartActivity;
import com.obmevo.palmhealth.bean.Obesity;
import com.obmevo.palmhealth.util.DataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FatChartFragment extends ChartFragment {
    private Map<String, List<Obesity>> obesitiesMap;

    public FatChartFragment() {
        super("肥胖曲线图");
    }

    @Override
    protected void initData() {
        super.initData();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("udid", getApp().getUdid());
        params.put("name", null);
        // The request carries page 0 and rp 10; no further pages are requested.
        params.put("rp", 10);
        params.put("page", 0);
        new DataLoader(this).setService("HealthService").setMethod("getuploadObesityList").setParams(params)
                .setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
                    @Override
                    public void onLogicSuccess(DataLoader dataLoader, String msg) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            // Clears every stored Obesity row before inserting, so the table holds
                            // only this response's records.
                            DatabaseUtil.delete(getUserDatabase(), Obesity.class, null, null);

                            // Rebuilt per response; as a HashMap, its series order on the chart is
                            // not the response's key order.
                            obesitiesMap = new HashMap<String, List<Obesity>>();
                            Gson gson = new Gson();
                            for (Iterator<?> inerator = jsonObject.keys(); inerator.hasNext(); ) {
                                String name = (String) inerator.next();
                                List<Obesity> obesities = new ArrayList<Obesity>();
                                JSONArray jsonArray = jsonObject.optJSONArray(name);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Obesity obesity = gson.fromJson(jsonArray.optJSONObject(i).toString(), Obesity.class);
                                    obesities.add(obesity);
                                    DatabaseUtil.insert(getUserDatabase(), obesity);
                                }
                                // Reversed, so x runs opposite to response order; e.g. records [a,
                                // b, c] plot as (1, c.bmi), (2, b.bmi), (3, a.bmi).
                                Collections.reverse(obesities);
                                obesitiesMap.put(name, obesities);
                            }

                            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
                            for (String name : obesitiesMap.keySet()) {
                                XYSeries series = new XYSeries(name + "的BMI");
                                int i = 0;
                                for (Obesity obesity : obesitiesMap.get(name)) {
                                    // x is the 1-based position in the reversed list, not a date.
                                    series.add(i + 1, obesity.bmi);
                                    i++;
                                }
                                dataset.addSeries(series);
                            }
                            chartView.setData(dataset);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).load();

        // Added right after load() is called, not in the success callback, so they are added
        // whether or not the response parses.
        chartView.addStandard(18.5, "正常线");
        chartView.addStandard(24.0, "肥胖线");
    }

    @Override
    public void clickChart() {
        Intent intent = new Intent(getActivity(), FatChartActivity.class);
        intent.putExtra("need load", false);
        startActivity(intent);
    }
}
