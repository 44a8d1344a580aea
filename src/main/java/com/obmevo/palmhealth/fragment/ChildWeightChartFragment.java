/*
 * Fetches child weight data from HealthService.getDevelopmentalGraph with type 1 and plots it in
 * the chart inherited from ChartFragment. The reply is a JSON object whose keys each hold an array
 * of records and also title one series. All stored ChildWeight rows are deleted, then each record
 * is parsed with Gson, inserted and collected. Each list is reversed and plotted as mois against
 * weight. Tapping the chart opens ChildWeightChartActivity.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Intent;

import com.google.gson.Gson;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.activity.ChildWeightChartActivity;
import com.obmevo.palmhealth.bean.ChildWeight;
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
*描述 儿童体重曲线图
*/
public class ChildWeightChartFragment extends ChartFragment{

    /**
     * Parsed records grouped by reply key, rebuilt on each successful load and used only to build
     * the dataset.
     */
    private Map<String, List<ChildWeight>> childWeightsMap;

    public ChildWeightChartFragment() {
        super("儿童体重曲线图");
    }

    @Override
    protected void initData() {
        super.initData();
        //获取服务器上的最新体重数据
        Map<String,Object> params = new HashMap<>();
        // Requested by device udid with no name; type 1 selects weight, while the height chart
        // sends 2.
        params.put("udid", getApp().getUdid());
        params.put("name",null);
        params.put("type",1);
        new DataLoader(this).setService("HealthService")
                .setMethod("getDevelopmentalGraph").setParams(params)
                .setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
                    @Override
                    public void onLogicSuccess(DataLoader dataLoader, String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Deleting every row first makes the local table match this reply
                            // rather than merging with older loads.
                            DatabaseUtil.delete(getUserDatabase(),ChildWeight.class,null,null);
                            childWeightsMap = new HashMap<>();
                            Gson gson = new Gson();
                            Iterator<?> keyInerator = object.keys();
                            while (keyInerator.hasNext()) {
                                String key = (String) keyInerator.next();
                                List<ChildWeight> childWeights = new ArrayList<>();
                                JSONArray array = object.optJSONArray(key);
                                for (int i = 0; i < array.length(); i++) {
                                    ChildWeight childWeight = gson.fromJson(array.optJSONObject(i).toString(), ChildWeight.class);
                                    childWeights.add(childWeight);
                                    DatabaseUtil.insert(getUserDatabase(),childWeight);
                                }
                                // Plot order is the reverse of the order the records arrive in.
                                Collections.reverse(childWeights);
                                childWeightsMap.put(key, childWeights);
                            }
                            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
                            for (String key : childWeightsMap.keySet()) {
                                // Each reply key becomes one series, titled key + "的体重".
                                XYSeries series = new XYSeries(key + "的" + "体重");
                                for (ChildWeight childHeight : childWeightsMap.get(key)) {
                                    // X is the record's mois value and Y its weight.
                                    series.add(childHeight.mois,childHeight.weight);
                                }
                                dataset.addSeries(series);
                            }
                            chartView.setData(dataset);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).load();
    }

    @Override
    public void clickChart() {
        Intent intent = new Intent(getActivity(), ChildWeightChartActivity.class);
        // Passes "need load" as false to the opened activity.
        intent.putExtra("need load",false);
        startActivity(intent);
    }
}
