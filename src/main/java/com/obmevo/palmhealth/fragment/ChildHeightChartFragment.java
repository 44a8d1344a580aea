/*
 * Fetches child height data from HealthService.getDevelopmentalGraph with type 2 and plots it in
 * the chart inherited from ChartFragment. The reply is a JSON object whose keys each hold an array
 * of records and also title one series. All stored ChildHeight rows are deleted, then each record
 * is parsed with Gson, inserted and collected. Each list is reversed and plotted as mois against
 * height. Tapping the chart opens ChildHeightChartActivity.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Intent;

import com.google.gson.Gson;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.activity.ChildHeightChartActivity;
import com.obmevo.palmhealth.bean.ChildHeight;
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

/**
 * 描述 儿童身高曲线图
 */
public class ChildHeightChartFragment extends ChartFragment {

    /**
     * Parsed records grouped by reply key, rebuilt on each successful load and used only to build
     * the dataset.
     */
    private Map<String, List<ChildHeight>> childHeightsMap;

    public ChildHeightChartFragment() {
        super("儿童身高曲线图");
    }

    @Override
    protected void initData() {
        super.initData();
        //获取服务器上的最新身高数据
        Map<String, Object> params = new HashMap<>();
        // Requested by device udid with no name; type 2 selects height here, while the weight
        // chart sends 1.
        params.put("udid", getApp().getUdid());
        params.put("name", null);
        params.put("type", 2);
        new DataLoader(this).setService("HealthService")
                .setMethod("getDevelopmentalGraph").setParams(params)
                .setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
                    @Override
                    public void onLogicSuccess(DataLoader dataLoader, String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Deleting every row first makes the local table match this reply
                            // rather than merging with older loads.
                            DatabaseUtil.delete(getUserDatabase(), ChildHeight.class, null, null);
                            childHeightsMap = new HashMap<>();
                            Gson gson = new Gson();
                            Iterator<?> keyInerator = object.keys();
                            while (keyInerator.hasNext()) {
                                String key = (String) keyInerator.next();
                                List<ChildHeight> childHeights = new ArrayList<>();
                                JSONArray array = object.optJSONArray(key);
                                for (int i = 0; i < array.length(); i++) {
                                    ChildHeight childHeight = gson.fromJson(array.optJSONObject(i).toString(), ChildHeight.class);
                                    childHeights.add(childHeight);
                                    DatabaseUtil.insert(getUserDatabase(), childHeight);
                                }
                                // Plot order is the reverse of the order the records arrive in.
                                Collections.reverse(childHeights);
                                childHeightsMap.put(key, childHeights);
                            }
                            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
                            for (String key : childHeightsMap.keySet()) {
                                // Each reply key becomes one series, titled key + "的身高".
                                XYSeries series = new XYSeries(key + "的" + "身高");
                                for (ChildHeight childHeight : childHeightsMap.get(key)) {
                                    // X is the record's mois value and Y its height.
                                    series.add(childHeight.mois, childHeight.height);
                                }
                                dataset.addSeries(series);
                            }
                            // chartView comes from ChartFragment and receives the whole dataset at
                            // once.
                            chartView.setData(dataset);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).load();
    }

    @Override
    public void clickChart() {
        Intent intent = new Intent(getActivity(), ChildHeightChartActivity.class);
        // Passes "need load" as false to the opened activity.
        intent.putExtra("need load",false);
        startActivity(intent);
    }
}
