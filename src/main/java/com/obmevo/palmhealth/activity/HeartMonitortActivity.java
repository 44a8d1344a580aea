/*
 * Downloads a user's monitor records, caches them in the user database, and charts their pulse
 * values against a standard line. initData starts MyThread when needLoad is set; the thread posts
 * the user id, replaces the stored WeightMonitor rows with the parsed response, then calls
 * onDataReady, which re-reads the rows sorted by collectdate, groups them by name and switches to
 * the UI thread to call onItemSelect. The name and idcard fields are shared by the thread, the
 * chart code and the dialog, and onSaveInstanceState writes them under the keys initParams reads
 * back. A failure before the data is stored ends in onDataEmpty on the UI thread.
 */
package com.obmevo.palmhealth.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.bean.WeightMonitor;
import com.obmevo.palmhealth.util.JsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心率监测
 *
 */
public class HeartMonitortActivity extends ChartActivity implements DialogInterface.OnClickListener {

    public static final String INTENT_NAME = "name";

    private String name;

    private String idcard;

    private int checkedItem;

    private Map<String, List<WeightMonitor>> weightMonitorMap;
    /**
     * Replaced wholesale by onDataReady on the loading thread; onItemSelect reads it on the UI
     * thread afterwards.
     */
    List<WeightMonitor> weightMonitors = new ArrayList<WeightMonitor>() ;
    /**
     * Set only after a response was parsed and stored, so false after the try block means the
     * request failed, returned a non-200 status or threw.
     */
    boolean success = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INTENT_NAME, name);
        outState.putString("idcard", idcard);
    }

    @Override
    protected void initParams(Bundle bundle) {
        name = bundle.getString(INTENT_NAME);
        idcard = bundle.getString("idcard");
    }

    @Override
    protected void initData() {
        if (needLoad) {
            new MyThread().start();

        }
    }
    @Override
    protected void onTitleRightPressed() {
        // Any entry picked in the dialog leads to the same place, since onClick does not look at
        // which.
        String[] items = {
                "血压"
        };
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, checkedItem, this)
                .create()
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        Intent intent = new Intent(this,WeightMonitortActivity.class);
        intent.putExtra(INTENT_NAME,name);
        intent.putExtra("idcard", idcard);
        startActivity(intent);
        // Finishing here keeps the two monitor screens from stacking; the next one receives the
        // same name and idcard extras.
        finish();

    }

    @Override
    protected void onItemSelect(String item) {
        super.onItemSelect(item);
        String[] details = new String[weightMonitors.size()];
        String[] dates = new String[weightMonitors.size()];
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        String series = "";
        System.out.println("--------心率");
        series ="心率";
        XYSeries seriesPulse = new XYSeries(series);
        for (int i = 0; i < weightMonitors.size(); i ++) {
            WeightMonitor weightMonitor = weightMonitors.get(i);
            double pulse = Double.parseDouble(weightMonitor.pulse);
            seriesPulse.add(i + 1, pulse);
            dates[i] = weightMonitor.collectdate;
            details[i] = weightMonitor.collectdate + " 心率：" + valueOf(pulse);
        }
        dataset.addSeries(seriesPulse);
        chartView.addStandard(75.0,"心率标准线");
        chartView.setData(dataset, dates, details);

    }

    /**
     * Non-positive values render as an empty string, so 0.0 shows nothing while 72.0 shows "72.0".
     */
    private String valueOf(double value) {
        return value <= 0 ? "" : String.valueOf(value);
    }
    private void onDataReady() {
        // Runs on the loading thread; sorting by collectdate gives the chart its left-to-right
        // time order.
        weightMonitors = DatabaseUtil.query(getUserDatabase(), WeightMonitor.class, null, null, "collectdate");
        if (weightMonitors.isEmpty()) {
            // called on the loading thread; the views change on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDataEmpty();
                }
            });
        }else {
            weightMonitorMap = new HashMap<String, List<WeightMonitor>>();
            String nameNow = weightMonitors.get(0).name;
            List<WeightMonitor> weightMonitorNow = new ArrayList<WeightMonitor>();
            // Groups consecutive rows with the same name; rows A, A, B give {A: [r1, r2], B:
            // [r3]}. A name that reappears after another name starts a new list that replaces the
            // earlier one in the map.
            for (WeightMonitor monitor : weightMonitors) {
                if(!TextUtils.equals(monitor.name, nameNow)){
                    weightMonitorMap.put(nameNow, weightMonitorNow);
                    nameNow = monitor.name;
                    weightMonitorNow = new ArrayList<WeightMonitor>();
                }
                weightMonitorNow.add(monitor);
            }
            weightMonitorMap.put(nameNow, weightMonitorNow);
            // HashMap keys have no fixed order, so items[0] below is whichever name the map yields
            // first, not necessarily the earliest by date.
            items = weightMonitorMap.keySet().toArray(new String[0]);

            if (TextUtils.isEmpty(name)) {
                name = items[0];
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onItemSelect(name);
                }
            });

        }
    }
    class MyThread extends Thread{

        @Override
        public void run() {
            String uriAPI = App.getUrl() + "healthChat/health/hhmGetUserPressureList.do";
            HttpPost httpRequest =new HttpPost(uriAPI);
            List<NameValuePair> params=new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", idcard));
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse httpResponse = client.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject jsonObject = JsonUtils.from(strResult);
                    String data = jsonObject.optString("data");
                    Gson gson = new Gson();
                    JSONArray jsonArray = new JSONArray(data);
                    // Runs after the JSONArray is built, so a malformed data field throws before
                    // any cached row is deleted.
                    DatabaseUtil.delete(getUserDatabase(), WeightMonitor.class, null, null);
                    List<WeightMonitor> weightMonitors = new ArrayList<WeightMonitor>();
                    for(int i = 0;i < jsonArray.length();i++){
                        WeightMonitor weightMonitor = gson.fromJson(jsonArray.optJSONObject(i).toString(), WeightMonitor.class);
                        weightMonitors.add(weightMonitor);
                        DatabaseUtil.createTable(getUserDatabase(), WeightMonitor.class);
                        // Each record is stamped with this screen's name, which is what
                        // onDataReady later groups by.
                        weightMonitor.name = HeartMonitortActivity.this.name;
                        DatabaseUtil.insert(getUserDatabase(), weightMonitor);
                    }
                    success = true;
                    onDataReady();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            // Also reached after a caught exception, because the catches only print the trace;
            // onDataEmpty must run on the UI thread like the other view updates.
            if (!success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataEmpty();
                    }
                });
            }

        }
    }


}
