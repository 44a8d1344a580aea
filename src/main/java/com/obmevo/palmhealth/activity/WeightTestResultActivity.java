/*
 * Shows a body-index result from the "map" intent extra and picks a verdict message by threshold.
 * It hides the "from last" line when the "isLogin" preference is "no". bt_save uploads name,
 * height, weight and index through DataLoader. On success it opens FatChartActivity and closes
 * this screen. The map filled in initData is the shared state that onClick reads later.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Fat;
import com.obmevo.palmhealth.util.DataLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class WeightTestResultActivity extends BaseActivity{
	private ImageButton ib_back;
	private TextView tv_title, tv_zhishu, tv_1, tv_2, tv_3, tv_result;
	private Button bt_save;
	private ImageView iv_right;
	private SQLiteDatabase db;
	private String name;
	private List<Fat> list;
	private HashMap<String, String> map;
	@Override
	protected int getLayout() {
		return R.layout.activity_test_weight;
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("孕期体重检测");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_zhishu = (TextView) findViewById(R.id.tv_zhishu);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_result = (TextView) findViewById(R.id.tv_result);
		bt_save = (Button) findViewById(R.id.bt_save);
	}

	@Override
	protected void initData() {
		SharedPreferences local = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// An absent key reads as "", which keeps tv_3 visible; only the exact value "no" hides it.
		name = local.getString("isLogin", "");
		if (name.equals("no")) {
			Log.i("TTTG", "NAME没登陆");
			tv_3.setVisibility(View.INVISIBLE);
		}
		map = new HashMap<String, String>();
		// The extra must be present, or the map.get calls that follow throw.
		map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		tv_zhishu.setText(map.get("tv_zhishu"));
		String data = getResources().getString(R.string.date_tz);
		data = String.format(data, map.get("date"),map.get("measure"));
		tv_1.setText(data);
		String formatString = getResources().getString(R.string.inc_from_begin);
		// "inc" is passed to the format unparsed, as a string.
		String finaString = String.format(formatString, map.get("inc"));
		tv_2.setText(finaString);
		formatString = getResources().getString(R.string.inc_from_last);
		String differ = String.format(formatString, map.get("differ"));
		// The formatted differ text is built anyway, but a null or empty "differ" shows a bare "0"
		// instead.
		if (map.get("differ") == null || "".equals(map.get("differ"))) {
			tv_3.setText("0");
		}else {
			tv_3.setText(differ);
		}
		getResources().getString(R.string.fat_result);
		// "tv_zhishu" must be numeric here, or Double.valueOf throws before any verdict is set.
		Double tv_zhishu = Double.valueOf(map.get("tv_zhishu"));
		// There are three bands: 24.0 and above, below 18.5, and everything between. For example,
		// 22.0 gets the in-range message and 24.0 gets the high one.
		if (tv_zhishu >= 24.0) {// 肥胖
			tv_result.setText("您的体重已经高于当前孕周标准值，请注意坚持锻炼。！");
		}else if (tv_zhishu < 18.5) {// 消瘦
			tv_result.setText("您的体重已经低于当前孕周标准值，请注意补充营养。");
		} else {// 正常
			tv_result.setText("您的体重处于当前孕周标准范围，恭喜您。");
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's own click handling runs before this screen's cases.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_save:
			// Only these five fields are sent, all copied from the incoming map except udid.
			Map<String, Object> map_upload = new HashMap<String, Object>();
			map_upload.put("udid", getApp().getUdid());
			map_upload.put("name", map.get("name"));
			map_upload.put("height", map.get("height"));
			map_upload.put("weight", map.get("weight"));
			map_upload.put("tv_zhishu", map.get("tv_zhishu"));
			new DataLoader(WeightTestResultActivity.this)
			.setService("HealthService")
			.setMethod("HealthService")
			.setParams(map_upload)
			.setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
				
				@Override
				public void onLogicSuccess(DataLoader dataLoader, String msg) {
					Intent intent = new Intent(WeightTestResultActivity.this, FatChartActivity.class);
					intent.putExtra("name", map.get("name"));
					startActivity(intent);
					// Finishing here means Back from the chart does not return to this result.
					finish();
				}
			}).load();
			break;
		}
	}

}
