/*
 * Shows a weight result passed in as a serialized string map under the "map" extra: BMI, the two
 * gain figures, a conclusion and a suggested gain limit that Inc_suggest derives from "yunzhou"
 * and "bmi". The map field is filled in initData and is then read by Inc_suggest and onClick, so
 * those rely on initData having run. The result button uploads fields from the same map with a
 * DataLoader call. On logic success it opens GravidaWeightChartActivity for result, and its return
 * (request code 100) leads on to YunfuWeightActivity.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WeightResultActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView weight_bmi,weight_result,weight_yunzhou,inc_from_renshen,inc_from_last;
	private String inc_last,inc_renshen;
	private HashMap<String, String> map;
	@Override
	protected int getLayout() {
		return R.layout.activity_weight_result;
	}

	protected void initView() {
		super.initView();
		inc_from_last = (TextView) findViewById(R.id.weight_inc_from_last);
		inc_from_renshen = (TextView) findViewById(R.id.weight_inc_from_begin);
		weight_result = (TextView) findViewById(R.id.weight_result);
		weight_bmi = (TextView) findViewById(R.id.weight_bmi);
		weight_yunzhou = (TextView) findViewById(R.id.weight_yunzhou_suggest);
	}


	@Override
	protected void initData() {
		map = new HashMap<String, String>();
		// The extra must be present, or every map.get below throws.
		map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		weight_bmi.setText(map.get("bmi"));
		inc_last = map.get("inc1");
		inc_renshen = map.get("inc2");
		//孕期增重
		String formatString = getResources().getString(R.string.inc_from_begin);
		// "inc2" must hold a number, because it is parsed with no fallback; only "inc1" gets an
		// empty-value fallback below.
		String inc2String = String.format(formatString, Float.parseFloat(inc_renshen));
		formatString = getResources().getString(R.string.inc_from_last);
		if (!StringUtils.isEmpty(inc_last)) {
			String inc1String = String.format(formatString, Float.parseFloat(inc_last));
			inc_from_last.setText(inc1String);
		}else {
			// An empty or missing "inc1" is shown as 0.0 rather than being parsed.
			String inc1String = String.format(formatString, 0.0);
			inc_from_last.setText(inc1String);
		}
		inc_from_renshen.setText(inc2String);
		weight_result.setText(map.get("conclusion"));
		formatString = getResources().getString(R.string.weight_result_suggest);
		// "yunzhou" goes into the format as a raw string, while the suggestion is turned back into
		// a float for the format's number field.
		String suggestString = String.format(formatString,map.get("yunzhou"),Float.parseFloat(Inc_suggest()));
		weight_yunzhou.setText(suggestString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weight_result_button:
			Map<String, Object> map_uppload = new HashMap<String, Object>();
			map_uppload.put("udid", getApp().getUdid());
			map_uppload.put("name", map.get("name"));
			map_uppload.put("lmp", map.get("lastDate"));
			map_uppload.put("height", map.get("height"));
			map_uppload.put("weightbefore", map.get("weightBefore"));
			map_uppload.put("weight", map.get("weightNow"));
			map_uppload.put("conclusion", map.get("conclusion"));
			map_uppload.put("detail", map.get("detail"));
			map_uppload.put("gestationweek", map.get("gestationweek"));
			map_uppload.put("gestationday", map.get("gestationday"));
			// Only a logic success navigates; nothing here handles failure.
			new DataLoader(this)
			.setService("HealthService")
			.setMethod("uploadGravidaweight")
			.setParams(map_uppload)
			.setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
				
				@Override
				public void onLogicSuccess(DataLoader dataLoader, String msg) {
					Intent intent = new Intent(WeightResultActivity.this, GravidaWeightChartActivity.class);
					intent.putExtra("name", map.get("name"));
					// Request code 100 is the one that onActivityResult checks for.
					startActivityForResult(intent, 100);
				}
			})
			.load();
			break;
		default:
			break;
		}
	}
	/**
	 * The coefficient is picked by BMI band: below 18.5 it is 15, from 18.5 up to but not
	 * including 23.9 it is 12, and 23.9 or more gives 10. The coefficient is then scaled by
	 * yunzhou/40. Example: yunzhou 20 and bmi 21 give 20*12/40.0 = 6.0, returned as "6.0".
	 * Dividing by 40.0 keeps the fraction, so yunzhou 10 with coefficient 15 gives 3.75.
	 */
	private String Inc_suggest() {
		double MaxWeight = 0.0;
		int yunzhou = Integer.parseInt(map.get("yunzhou"));
		Double bmi = Double.valueOf(map.get("bmi"));
		
		if (bmi<18.5) {
			MaxWeight = yunzhou*15/40.0;
		}
		if (bmi >= 18.5 && bmi < 23.9) {
			MaxWeight = yunzhou*12/40.0;
		}
		if (bmi >= 23.9) {
			MaxWeight = yunzhou*10/40.0;
		}
		return String.valueOf(MaxWeight);
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any return from the chart screen moves on.
		if (requestCode == 100) {
			Intent intent = new Intent(WeightResultActivity.this, YunfuWeightActivity.class);
			// CLEAR_TOP brings back an existing YunfuWeightActivity instead of stacking a new one
			// over this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
