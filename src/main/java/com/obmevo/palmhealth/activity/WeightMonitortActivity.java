/*
 * Fetches a user's pressure records from the server on a background thread, caches them in the
 * user database and draws them as two line series with standard lines. initData starts MyThread
 * when needLoad is set. The thread replaces the stored WeightMonitor rows with the response and
 * calls onDataReady. onDataReady re-reads the rows by collectdate, groups them by name, and
 * switches to the UI thread to call onItemSelect or onDataEmpty. name and idcard come through the
 * params bundle and are saved with the instance state. The title-bar menu switches to
 * HeartMonitortActivity with the same two values.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class WeightMonitortActivity extends ChartActivity {
	public static final String INTENT_NAME = "name";

	private int checkedItem;

	private String name;

	private String idcard;

	/**
	 * Maps a name to its records. The keys become the selectable items.
	 */
	private Map<String, List<WeightMonitor>> weightMonitorMap;

	/**
	 * Set by onDataReady from the database and read by onItemSelect. The thread's list of parsed
	 * records is a separate local variable.
	 */
	List<WeightMonitor> weightMonitors = new ArrayList<WeightMonitor>();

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

		// There is only one choice. Picking it goes to onClick below, whatever index is passed.
		String[] items = new String[] { "心率" };
		new AlertDialog.Builder(this).setSingleChoiceItems(items, checkedItem,
				this).create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog was built with this activity as its listener, so any choice opens the
		// heart-rate screen with the same name and idcard and closes this one.
		dialog.dismiss();
		Intent intent = new Intent(this, HeartMonitortActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("idcard", idcard);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onItemSelect(String item) {
		super.onItemSelect(item);
		// one entry per record; the last one is shown first
		String[] details = new String[weightMonitors.size()];
		String[] dates = new String[weightMonitors.size()];
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries seriesSZY = new XYSeries("舒张压");
		XYSeries seriesSSY = new XYSeries("收缩压");
		for (int i = 0; i < weightMonitors.size(); i++) {
			WeightMonitor weightMonitor = weightMonitors.get(i);
			double szy = Double.parseDouble(weightMonitor.diastolicpressure);
			double ssy = Double.parseDouble(weightMonitor.systolicpressure);
			seriesSZY.add(i + 1, szy);
			seriesSSY.add(i + 1, ssy);
			dates[i] = weightMonitor.collectdate;
			details[i] = weightMonitor.collectdate + " " + "舒张压："
					+ valueOf(szy) + " " + "收缩压："+ valueOf(ssy);

		}
		dataset.addSeries(seriesSZY);
		dataset.addSeries(seriesSSY);
		// Adds standard lines at 90 for diastolic pressure and 140 for systolic pressure.
		chartView.addStandard(90, "舒张压标准线");
		chartView.addStandard(140, "收缩压标准线");
		chartView.setData(dataset, dates, details);
		
	}

	/**
	 * Zero or negative readings show as empty text in the detail line.
	 */
	private String valueOf(double value) {
		return value <= 0 ? "" : String.valueOf(value);
	}

	/**
	 * Runs on MyThread, so view changes are posted with runOnUiThread.
	 */
	private void onDataReady() {
		weightMonitors = DatabaseUtil.query(getUserDatabase(),
				WeightMonitor.class, null, null, "collectdate");
		if (weightMonitors.isEmpty()) {
			// called on the loading thread; the views change on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDataEmpty();
				}
			});
		} else {
			weightMonitorMap = new HashMap<String, List<WeightMonitor>>();
			String nameNow = weightMonitors.get(0).name;
			List<WeightMonitor> weightMonitorNow = new ArrayList<WeightMonitor>();
			// Groups runs of consecutive records with the same name. If a name returns after
			// another, map.put replaces its earlier run. For example, names A, A, B give A with
			// two records and B with one.
			for (WeightMonitor monitor : weightMonitors) {
				if (!TextUtils.equals(monitor.name, nameNow)) {
					weightMonitorMap.put(nameNow, weightMonitorNow);
					nameNow = monitor.name;
					weightMonitorNow = new ArrayList<WeightMonitor>();
				}
				weightMonitorNow.add(monitor);
			}
			weightMonitorMap.put(nameNow, weightMonitorNow);
			// HashMap keys have no defined order, so items[0], used when no name was given, can be
			// any of the names.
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

	class MyThread extends Thread {
		@Override
		public void run() {
			// HttpPost请求
			String uriAPI = App.getUrl() + "healthChat/health/hhmGetUserPressureList.do";

			HttpPost httpRequest = new HttpPost(uriAPI);

			// Sends userId=idcard as a UTF-8 form body.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 添加要传递的参数
			params.add(new BasicNameValuePair("userId", idcard));
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				// 添加请求参数到请求对象
				httpRequest.setEntity(httpentity);
				// 发送请求并获得响应对象
				HttpResponse httpResponse = client
						.execute(httpRequest);
				// Only a 200 response is processed. Any other status ends the thread without
				// calling onDataReady or onDataEmpty.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// 获得响应信息
					String strResult = EntityUtils
							.toString(httpResponse.getEntity());
					String data = JsonUtils.from(strResult).optString("data");
					Gson gson = new Gson();
					JSONArray jsonArray = new JSONArray(data);
					// The stored rows are cleared before the inserts, so the table holds only the
					// latest response. Each parsed record is stamped with the current name before
					// it is stored.
					DatabaseUtil.delete(getUserDatabase(), WeightMonitor.class, null, null);
					List<WeightMonitor> weightMonitors = new ArrayList<WeightMonitor>();
					for (int i = 0; i < jsonArray.length(); i++) {
						WeightMonitor weightMonitor = gson.fromJson(jsonArray
								.optJSONObject(i).toString(),
								WeightMonitor.class);
						weightMonitors.add(weightMonitor);
						DatabaseUtil.createTable(getUserDatabase(), WeightMonitor.class);
						weightMonitor.name = name;
						DatabaseUtil.insert(getUserDatabase(),weightMonitor);
					}
					onDataReady();
				}
			} catch (IOException | JSONException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onDataEmpty();
					}
				});
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}

}
