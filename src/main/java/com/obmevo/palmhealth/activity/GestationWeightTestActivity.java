/*
 * Records a pregnant woman's weight check from her name, height, pre-pregnancy weight, last
 * menstrual period and current weight. initData opens the user database, creates the Fat table if
 * needed, loads the stored names into tempDataList and prefills the name for a logged-in user. On
 * submit, onClick derives whole weeks since the picked date, the gain over pre-pregnancy weight,
 * the change since the weight last stored under the same name, a reference value from standard and
 * a BMI. It then saves the new reading and sends everything to WeightTestResultActivity in a
 * HashMap. showDatePicker must run first, because it sets date, which the week calculation reads.
 */
package com.obmevo.palmhealth.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Fat;
import com.obmevo.palmhealth.util.DateUtil;
import com.obmevo.palmhealth.util.GenderAgeUtils;
import com.obmevo.palmhealth.util.StringUtils;
import com.wn.utils.ToastUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class GestationWeightTestActivity extends BaseActivity {

	private TextView tv_title;
	private ImageView iv_right;
	private ImageButton ib_back;// 返回button
	private EditText et_name;// 孕妇姓名
	private EditText et_height;// 孕妇身高
	private EditText et_renshen_weight;// 孕前体重
	private LinearLayout ll_last_yuejing;// 末次月经父节点
	private TextView tv_moci_yuejing;// 末次月经时间
	private EditText et_now_weight;// 当前体重
	private Button bt_commit;// 提交button
	private ImageButton addgz; // 添加关注button

	private String date; // 日期
	private String differ; // 与上次体重差
	private String weightBefore; // 孕前体重
	private String inc_from_last; // 较孕前体重增长
	/**
	 * Reference value taken from standard for the current week, or 0 before week 8.
	 */
	private double measure;
	/**
	 * 32 values indexed by week minus 8, covering weeks 8 to 39.
	 */
	private double[] standard;

	private List<String> dataList;// 数据集合
	private HashMap<String, String> hashMap;// 数据集合
	private List<Fat> list;// 数据集合

	private Fat fat;
	private SQLiteDatabase db;

	/**
	 * After initData this is the same list object as dataList, so names added on submit also
	 * appear in dataList; IsNameExist searches it.
	 */
	private List<String> tempDataList; // 临时存放name 的集合

	@Override
	protected int getLayout() {
		return R.layout.activity_gestation_weight_test;
	}

	@Override
	protected void initView() {
		super.initView();

		// Entry i is for week i + 8, e.g. week 12 reads index 4, which is 1.4.
		standard = new double[] { 0.5, 0.7, 0.9, 1.1, 1.4, 1.7, 2.0, 2.3, 2.7, 3.0, 3.4, 3.8, 4.3, 4.7, 5.1, 5.5, 5.9, 6.4, 6.8, 7.2, 7.4, 7.7, 8.1,
				8.4, 8.8, 9.1, 9.5, 10.0, 10.4, 10.5, 11.0, 11.3 };
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("孕期体重检测");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		et_name = (EditText) findViewById(R.id.et_name);
		et_height = (EditText) findViewById(R.id.et_height);
		et_renshen_weight = (EditText) findViewById(R.id.et_renshen_weight);
		tv_moci_yuejing = (TextView) findViewById(R.id.tv_moci_yuejing);
		et_now_weight = (EditText) findViewById(R.id.et_now_weight);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		ll_last_yuejing = (LinearLayout) findViewById(R.id.ll_last_yuejing);
		addgz = (ImageButton) findViewById(R.id.addgz);
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String sfzh = intent.getStringExtra("sfzh");
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String login = sp.getString("isLogin", "no");
		dataList = new ArrayList<String>();

		db = getUserDatabase();
		DatabaseUtil.createTable(db, Fat.class);
		tempDataList = new ArrayList<String>();
		list = DatabaseUtil.query(db, Fat.class, null, null, null);
		for (int i = 0; i < list.size(); i++) {
			Log.i("TTTG", "name" + list.get(i).name);
			dataList.add(list.get(i).name);
		}
		// Assigns the reference, not a copy.
		tempDataList = dataList;

		if (login.equals("no")) {
			addgz.setVisibility(View.INVISIBLE);
		} else {
			addgz.setVisibility(View.VISIBLE);
			// Falls back to the stored ID number only when the intent has none; the name is
			// prefilled only for an age of at least 16 and a gender code other than "1" from
			// GenderAgeUtils.
			if (TextUtils.isEmpty(sfzh)) {
				sfzh = sp.getString("sfzh", sfzh);
			}
			int age = GenderAgeUtils.getAgeByIdCard(sfzh);
			String sex = GenderAgeUtils.getGenderByIdCard(sfzh);
			if (age >= 16 && !"1".equals(sex)) {
				if (TextUtils.isEmpty(name)) {
					et_name.setText(sp.getString("xm", ""));
				} else {
					et_name.setText(name);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		Intent intent = null;
		switch (view.getId()) {
		// 返回
		case R.id.ib_back:
			finish();
			break;
		case R.id.addgz:
			intent = new Intent(this, AttentionActivity.class);
			intent.putExtra("lx", "孕期体重评测");
			startActivity(intent);
			finish();
			break;
		// 末次月经
		case R.id.ll_last_yuejing:
			ll_last_yuejing.requestFocus();
			showDatePicker();
			break;

		// 提交
		case R.id.bt_commit:
			// 跳转到：检测结果页面(孕期体重检测结果)
			if (isOk()) {
				// date is the zero-padded yyyyMMdd string from the picker, and cycle truncates the
				// day count to whole weeks, e.g. 90 days gives 12. A non-positive difference
				// passes cycle <= 40 and is caught by difference > 0, which shows its own message.
				double difference = DateUtil.getDifferData(date, DateUtil.getYearData());
				int cycle = (int) (difference / 7);
				Log.i("TTTG", "cycle" + cycle);
				if (cycle <= 40) {
					if (difference > 0) {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.CHINA);
						String curr = simpleDateFormat
								.format(new java.util.Date());
						// Only ASCII spaces are removed, so the same name typed with stray spaces
						// matches the stored row.
						String name = et_name.getText().toString()
								.replaceAll(" ", "");
						String height = et_height.getText().toString();
						String now_weight = et_now_weight.getText().toString();
						Log.i("TTTG", "curr" + curr);
						fat = new Fat(name, height, now_weight, curr);
						weightBefore = et_renshen_weight.getText().toString();
						if (!StringUtils.isEmpty(weightBefore)) {
							inc_from_last = inc_weight(weightBefore, now_weight);
						} else {
							inc_from_last = "0";
						}
						// A new name is inserted with differ "0". For a known name, the stored
						// weight is read before update overwrites it, so differ is the change
						// since the last submitted reading: stored 61.0 and now 62.4 give 1.4.
						if (!IsNameExist(name)) {
							tempDataList.add(name);
							DatabaseUtil.insert(db, fat);
							differ = "0";
						} else {
							list = DatabaseUtil.query(getUserDatabase(),
									Fat.class, "name = ?", new String[] { name },
									null);
							String history_weight = list.get(0).weight;
							differ = inc_weight(history_weight, now_weight);
							DatabaseUtil.update(db, fat, "name = ?",
									new String[] { name });
						}
						if (cycle >= 8) {
							// Math.min maps week 40 onto index 31; weeks 0 to 7 have no entry and
							// get 0.
							measure = standard[Math.min(cycle, 39) - 8];
						} else {
							measure = 0;
						}
						hashMap = new HashMap<String, String>();
						hashMap.put("name", name);
						hashMap.put("height", height);
						hashMap.put("weight", now_weight);
						hashMap.put("inc", inc_from_last);
						// The "date" entry carries the week count, not a calendar date.
						hashMap.put("date", cycle+"");
						hashMap.put("differ", differ);
						hashMap.put("measure", measure+"");
						hashMap.put("tv_zhishu", Bmi(now_weight, height));
						hashMap.put("udid", getApp().getUdid());
						intent = new Intent(this, WeightTestResultActivity.class);
						intent.putExtra("map", hashMap);
						startActivityForResult(intent, 0);
					} else {
						ToastUtils.showShort(this, "日期不可超过当前时间");
					}
				} else {
					ToastUtils.showShort(this, "时间选择不正确");
				}
			} else {
				Toast.makeText(this, "请补充完整", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 计算BMI指数
	private String Bmi(String weight_now, String height) {
		Double double_weight = Double.valueOf(weight_now);
		Double double_height = Double.valueOf(height);
		// The 100 * 100 factor matches a height entered in centimetres: 60 and 160 give 600000 /
		// 25600 = 23.4375, formatted to 23.4. Non-numeric input throws NumberFormatException.
		Double double_bmi = double_weight * 100 * 100 / (double_height * double_height);
		// US symbols keep "." as the decimal separator, so Double.parseDouble can read the
		// formatted text in any default locale.
		DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		double bmi = Double.parseDouble(df.format(double_bmi));
		return String.valueOf(bmi);
	}

	/**
	 * Checks only that all five inputs are non-empty; the date range is checked later in onClick,
	 * and numbers are parsed in Bmi and inc_weight.
	 */
	public boolean isOk() {
		String name = et_name.getText().toString();
		String height = et_height.getText().toString();
		String renshen_weight = et_renshen_weight.getText().toString();
		String moci = tv_moci_yuejing.getText().toString();
		String now_weight = et_now_weight.getText().toString();
		return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(height) && !TextUtils.isEmpty(renshen_weight)
				&& !TextUtils.isEmpty(moci) && !TextUtils.isEmpty(now_weight);
	}

	// 计算两次体重之差（b - a），保留一位小数
	private String inc_weight(String a, String b) {
		Double renshen = Double.parseDouble(a);
		Double now_weigth = Double.parseDouble(b);
		// Same one-decimal rounding as Bmi: 62.4 minus 60 is 2.4000000000000057 in double, which
		// formats to "2.4".
		DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		double c = Double.parseDouble(df.format(now_weigth - renshen));
		return String.valueOf(c);
	}

	/**
	 * Linear scan of tempDataList with StringUtils.isEquals; an empty list gives false.
	 */
	private Boolean IsNameExist(String name) {
		Boolean is_exist = false;
		for (int i = 0; i < tempDataList.size(); i++) {
			String temp = tempDataList.get(i);
			if (StringUtils.isEquals(temp, name)) {
				is_exist = true;
				break;
			}
		}
		return is_exist;
	}

	private void showDatePicker() {
		final Calendar calendar = Calendar.getInstance();
		DatePickerDialog pickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// calendar starts at the current time, so the dialog opens on today's date;
				// setting it here records the pick.
				calendar.set(year, month, dayOfMonth);
				String m_month, m_dayOfMonth;
				if (month + 1 < 10) {
					m_month = "0" + (month + 1);
				} else {
					m_month = "" + (month + 1);
				}
				if (dayOfMonth < 10) {
					m_dayOfMonth = "0" + dayOfMonth;
				} else {
					m_dayOfMonth = "" + dayOfMonth;
				}
				// date holds the zero-padded yyyyMMdd form that DateUtil reads, e.g. month index 0
				// and day 7 give "0107" after the year; the label gets a spaced form for display
				// only.
				date = year + m_month + m_dayOfMonth;
				String d = year + " - " + m_month + " - " + m_dayOfMonth;
				tv_moci_yuejing.setText(d);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		pickerDialog.show();

	}
}
