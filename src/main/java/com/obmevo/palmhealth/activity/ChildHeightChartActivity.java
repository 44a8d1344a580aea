/*
 * Plots children's height by month against a fixed reference curve. If needLoad is set, initData
 * fetches the growth data from HealthService, replaces the local ChildHeight table with it, and
 * then calls onDataReady; otherwise it reads the table directly. onDataReady groups the rows by
 * child name into childHeightsMap, fills the dialog items with the names, and selects either the
 * saved name or the first key. onItemSelect draws the reference line plus that child's measured
 * series and builds a tap label for each month.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.bean.ChildHeight;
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
 * 儿童身高活动组件
 */
public class ChildHeightChartActivity extends ChartActivity {

    public static final String INTENT_NAME   = "name";

    /**
     * Average height in cm for months 0 to 36, one entry per month, 37 in all; both the reference
     * line and the month labels use it.
     */
    private static final double[] HEIGHT_AVG = {49.9, 54.7, 58.4, 61.4, 63.9, 65.9, 67.6, 69.2, 70.6, 72, 73.3,
            74.5, 75.7, 76.9, 78, 79.1, 80.2, 81.2, 82.3, 83.2, 84.2, 85.1, 86, 86.9, 87.8, 88, 88.8, 89.6, 90.4,
            91.2, 91.9, 92.7, 93.4, 94.1, 94.8, 95.4, 96.1};

    private String name;
    /**
     * Rows for each child name, in query order (name, then date); it is rebuilt each time
     * onDataReady runs.
     */
    private Map<String, List<ChildHeight>> childHeightsMap;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INTENT_NAME, name);
    }

    @Override
    protected void initParams(Bundle params) {
        name = params.getString(INTENT_NAME);
    }

    @Override
    protected void initData() {
        if (needLoad) {//需要加载时，从服务器端加载数据
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("udid", getApp().getUdid());
            map.put("name", null);
            map.put("type", 2);
            new DataLoader(this).setService("HealthService").setMethod("getDevelopmentalGraph")
                    .setParams(map).setOnSuccessListener(new BaseChartHttpListener() {
                @Override
                public void onLogicSuccess(DataLoader loader, String load) {
                    //解析得到的服务器端的json数据，存入数据库中
                    try {
                        JSONObject result = new JSONObject(load);
                        // All stored rows are deleted first so the table holds only the latest
                        // reply, with nothing left over from earlier loads.
                        DatabaseUtil.delete(getUserDatabase(), ChildHeight.class, null, null);
                        Gson gson = new Gson();
                        // Each top-level key is a child's name and its value is that child's array
                        // of measurements; every row is saved as it is parsed.
                        for (Iterator<?> iterator = result.keys(); iterator.hasNext();) {
                            String name = (String) iterator.next();
                            List<ChildHeight> childHeights = new ArrayList<ChildHeight>();
                            JSONArray list = result.optJSONArray(name);
                            for (int i = 0; i < list.length(); i++) {
                                ChildHeight childHeight = gson.fromJson(list.optJSONObject(i).toString(), ChildHeight.class);
                                childHeights.add(childHeight);
                                DatabaseUtil.insert(getUserDatabase(), childHeight);
                            }
                        }
                        onDataReady();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onDataEmpty();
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
        chartView.addStandardBroken(HEIGHT_AVG, "身高均值");//增加一条用虚线画的表示身高均值的折线
        //设置标注点击后显示的文本内容，用以说明标注的意义
        String[] details = new String[37];
        for (int i = 0; i < details.length; i++) {
            details[i] = i + "月身高均值：" + HEIGHT_AVG[i] + "cm";
        }

        //创建具体的XY健值对数据
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYSeries heightSeries = new XYSeries("身高");
        List<ChildHeight> datas = childHeightsMap.get(item);
        //将实际数据存入到序列中
        for (ChildHeight childHeight : datas) {
            int mois = childHeight.mois;
            heightSeries.add(mois, childHeight.height);//增加实际数据的折线,在图表中用实线画出
            // Measurements after month 36 are still plotted but get no label. For example, mois 12
            // with height 76.0 gives "12月身高：76.0cm 12月身高均值：76.9cm".
            if (mois < details.length) {
                details[mois] = mois + "月身高：" + childHeight.height + "cm " + details[mois];//在序列中加入实际数据值 与 均值 进行比较
            }
        }
        dataset.addSeries(heightSeries);
        chartView.setData(dataset, details);
    }

    private void onDataReady() {
        // Sorting by name first makes each child's rows consecutive, which the grouping loop below
        // relies on.
        List<ChildHeight> datas = DatabaseUtil.query(getUserDatabase(), ChildHeight.class, null, null, "name, date");
        if (datas.isEmpty()) {
            onDataEmpty();
        } else {

            childHeightsMap = new HashMap<String, List<ChildHeight>>();
            String temp = datas.get(0).name;
            List<ChildHeight> heights = new ArrayList<ChildHeight>();

            for (ChildHeight data : datas) {
                // A change of name closes the current group. The last group is stored after the
                // loop because no later row triggers that.
                if (!data.name.equals(temp))  {
                    childHeightsMap.put(temp, heights);
                    temp = data.name;
                    heights = new ArrayList<ChildHeight>();
                }
                heights.add(data);
            }
            childHeightsMap.put(temp, heights);

            items = childHeightsMap.keySet().toArray(new String[0]);
            // If no name was saved or it is unknown, the first key is used; HashMap key order is
            // not defined, so which child that is can vary.
            if (TextUtils.isEmpty(name) || !childHeightsMap.containsKey(name)) {
                name = items[0];
            }
            onItemSelect(name);
        }
    }
}
