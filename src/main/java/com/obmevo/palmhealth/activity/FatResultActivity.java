/*
 * Displays the BMI, weight change and a verdict for one reading passed in the "map" extra from
 * FatAppraiseActivity. The result button uploads that reading through HealthService. After a
 * successful upload it opens FatChartActivity for the same name and closes itself.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DataLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 第二个页面
 */
public class FatResultActivity extends BaseActivity implements View.OnClickListener {
	private TextView bmi, inc_from_last, fat_result;
	private HashMap<String, String> map;

	@Override
	protected int getLayout() {
		return R.layout.activity_fat_result;
	}

	@Override
	protected void initView() {
		super.initView();
		bmi = (TextView) findViewById(R.id.fat_bmi);
		inc_from_last = (TextView) findViewById(R.id.fat_inc_from_last);
		fat_result = (TextView) findViewById(R.id.fat_result);

	}

	@Override
	protected void initParams(Bundle bundle) {
		super.initParams(bundle);
	}

	@Override
	protected void initData() {

		map = new HashMap<String, String>();
		// Replaces the empty map just created; the extra must be present, since a null map makes
		// the lookups below throw.
		map = (HashMap<String, String>) getIntent().getSerializableExtra("map");

		bmi.setText(map.get("bmi"));
		String formatString = getResources().getString(R.string.inc_from_last);
		String finaString = String.format(formatString, map.get("inc"));
		inc_from_last.setText(finaString);

		String result;
		Double bmiToFloat;
		result = getResources().getString(R.string.fat_result);
		bmiToFloat = Double.valueOf(map.get("bmi"));
		// A BMI of 24 or more is classed as overweight and one below 18.5 as underweight; e.g.
		// "25.3" gives 超重, while "20.1" gives the fat_result_ok text.
		if (bmiToFloat >= 24) {
			// The format string receives the label and the BMI parsed as a float.
			String finalResult = String.format(result,  "超重", Float.parseFloat(map.get("bmi")));
			fat_result.setText("  " + finalResult);
		} else if (bmiToFloat < 18.5) {
			String finalResult = String.format(result,  "偏瘦", Float.parseFloat(map.get("bmi")));
			fat_result.setText("  " + finalResult);
		} else {
			fat_result.setText("  " + getResources().getString(R.string.fat_result_ok));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.fat_result_button:

			// Sends the same name, height, weight and BMI the user just saw, plus the device udid.
			Map<String, Object> map_upload = new HashMap<String, Object>();
			map_upload.put("udid", getApp().getUdid());
			map_upload.put("name", map.get("name"));
			map_upload.put("height", map.get("height"));
			map_upload.put("weight", map.get("weight"));
			map_upload.put("bmi", map.get("bmi"));
			new DataLoader(this)
					.setService("HealthService")
					.setMethod("HealthService")
					.setParams(map_upload)
					.setOnLogicSuccessListener(
							new DataLoader.OnLogicSuccessListener() {
								@Override
								public void onLogicSuccess(
										DataLoader dataLoader, String msg) {
									Intent intent = new Intent(
											FatResultActivity.this,
											FatChartActivity.class);
									// Passing the name makes the chart open on this person's
									// series.
									intent.putExtra(FatChartActivity.INTENT_NAME, map.get("name"));
									startActivity(intent);
									finish();
								}
							}).load();
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes this screen when a result comes back for request code 100.
		if (requestCode == 100) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
