/*
 * Loads pregnancy weight records per person, replaces the local GravidaWeight table with them, and
 * plots each person's weight gain as a series on the inherited chartView. The response is a JSON
 * object whose keys are person names and whose values are arrays of records. Clicking the chart
 * opens the full chart screen with "need load" set to false.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Intent;

import com.google.gson.Gson;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.activity.GravidaWeightChartActivity;
import com.obmevo.palmhealth.bean.GravidaWeight;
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

public class GravidaWeightChartFragment extends ChartFragment {
    private Map<String, List<GravidaWeight>> gravidaWeightsMap;

    public GravidaWeightChartFragment() {
        super("孕妇体重曲线图");
    }

    @Override
    protected void initData() {
        super.initData();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("udid", getApp().getUdid());
        params.put("name", null);
        new DataLoader(this).setService("HealthService").setMethod("getGravidaweightGraph").setParams(params).setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
            @Override
            public void onLogicSuccess(DataLoader dataLoader, String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // Deletes all stored GravidaWeight rows first, so the table mirrors only this
                    // response.
                    DatabaseUtil.delete(getUserDatabase(), GravidaWeight.class, null, null);

                    // A HashMap, so the series appear on the chart in no guaranteed order.
                    gravidaWeightsMap = new HashMap<String, List<GravidaWeight>>();
                    Gson gson = new Gson();
                    for (Iterator<?> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        String name = (String) iterator.next();
                        List<GravidaWeight> gravidaWeights = new ArrayList<GravidaWeight>();
                        JSONArray jsonArray = jsonObject.optJSONArray(name);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GravidaWeight gravidaWeight = gson.fromJson(jsonArray.optJSONObject(i).toString(), GravidaWeight.class);
                            gravidaWeights.add(gravidaWeight);
                            DatabaseUtil.insert(getUserDatabase(), gravidaWeight);
                        }
                        // Reversed before plotting, so the last record in the response becomes x =
                        // 1.
                        Collections.reverse(gravidaWeights);
                        gravidaWeightsMap.put(name, gravidaWeights);
                    }

                    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
                    for (String name : gravidaWeightsMap.keySet()) {
                        XYSeries series = new XYSeries(name + "的体重增加");
                        int i = 0;
                        for (GravidaWeight gravidaWeight : gravidaWeightsMap.get(name)) {
                            // y is weight minus weightbefore; e.g. weight 62.5 and weightbefore 55
                            // plot 7.5 at that point.
                            series.add(i + 1, gravidaWeight.weight - gravidaWeight.weightbefore);
                            i++;
                        }
                        dataset.addSeries(series);
                    }
                    // Hands the whole dataset to chartView at once; unlike the BMI chart, no
                    // reference lines are added.
                    chartView.setData(dataset);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).load();
    }

    @Override
    public void clickChart() {
        Intent intent = new Intent(getActivity(), GravidaWeightChartActivity.class);
        intent.putExtra("need load", false);
        startActivity(intent);
    }
}
