/*
 * Collects a person's name, height and weight, computes a BMI and the weight change since that
 * person's last stored reading, saves the reading locally and hands the results to
 * FatResultActivity. initData loads every stored Fat row, and their names feed both the drop-down
 * and the tempDataList lookup. MyWatcher then fills in height, last-test date and weightBefore
 * whenever the typed name matches a stored one. onClick validates the fields, inserts or updates
 * the row for that name and starts the result screen with request code 0. When that screen
 * returns, onActivityResult clears the weight field for the next entry.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Fat;
import com.obmevo.palmhealth.dto.DownEditText;
import com.obmevo.palmhealth.util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 第一个页面
 */
public class FatAppraiseActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameEdit, height, weight;
	private DownEditText downEdit;
	private List<String> dataList;
	private List<String> tempDataList;
	/**
	 * Built fresh on each submit and sent as the Serializable "map" extra; its keys are the ones
	 * FatResultActivity reads back.
	 */
	private HashMap<String, String> hashMap;
	private List<Fat> list;
	private String inc_from_last;
	/**
	 * Previous weight for the current name, compared with the new weight to get inc_from_last; it
	 * is empty when the name is unknown.
	 */
	private String weightBefore;
	private Fat fat;
	private TextView lastTest;
	private SQLiteDatabase db;

	@Override
	protected void initParams(Bundle bundle) {
		super.initParams(bundle);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_fat_appraise;
	}

	@Override
	protected void initView() {
		super.initView();
		height = (EditText) findViewById(R.id.fat_shengao);
		weight = (EditText) findViewById(R.id.fat_weight);
		lastTest = (TextView)findViewById(R.id.fat_lastTest);
		downEdit = (DownEditText) findViewById(R.id.fat_downedit);
		nameEdit = (EditText)downEdit.findViewById(R.id.down_list_edit);

		nameEdit.addTextChangedListener(new MyWatcher());

	}

	@Override
	protected void initData() {
		dataList = new ArrayList<String>();

		/*
		 * 从数据库中读取已有的姓名数据
		 */
		db = getUserDatabase();
		DatabaseUtil.createTable(db, Fat.class);

		tempDataList = new ArrayList<String>();
		// Reads all Fat rows with no selection; because a submit updates by name instead of
		// inserting again, each name is expected to appear once.
		list = DatabaseUtil.query(db, Fat.class, null, null, null);

		for (int i = 0; i < list.size(); i++) {
			dataList.add(list.get(i).name);
		}
		// Both fields now refer to the same list object, so a name added to tempDataList on submit
		// is also in dataList.
		tempDataList = dataList;

		downEdit.initData(dataList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fat_button:
			// 获取系统时间作为本次测试日期
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			final String date = dateFormat.format(new Date());
			if (IsInfoOk()) {
				// Spaces are removed so the stored name matches what MyWatcher looks up.
				String nameString = nameEdit.getText().toString().replaceAll(" ", "");
				String  heightString = height.getText().toString();
				String weightString = weight.getText().toString();
				fat = new Fat(nameString, heightString, weightString, date);
				// weightBefore is set by MyWatcher when the typed name matches a stored record
				// and after each submit; it is empty for a new name, so the increase is "0".
				if (!StringUtils.isEmpty(weightBefore)) {
					inc_from_last = inc_weight(weightBefore, weightString);
				} else {
					inc_from_last = "0";
				}
				weightBefore = weightString;

				// A known name has its row overwritten by matching on name, so only the latest
				// reading per person is kept locally.
				if (IsNameExist(nameString) == false) {
					tempDataList.add(nameString);
					DatabaseUtil.insert(db, fat);
				} else {
					DatabaseUtil.update(db, fat, "name = ?", new String[]{nameString});
				}

				hashMap = new HashMap<String, String>();
				hashMap.put("name", nameString);
				hashMap.put("height", heightString);
				hashMap.put("weight", weightString);
				hashMap.put("inc", inc_from_last);
				hashMap.put("bmi", Bmi(weightString, heightString));
				hashMap.put("udid", getApp().getUdid());

				Intent intent = new Intent(this, FatResultActivity.class);
				intent.putExtra("map", hashMap);
				startActivityForResult(intent, 0);
			}
			break;
		}

	}

	@Override
	protected void onTitleRightPressed() {
		Intent intent = new Intent(this, FatChartActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			// Only the weight is cleared; name and height stay so the same person can enter a new
			// weight straight away.
			weight.setText("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks name, height and weight in that order, shows a toast for the first empty one, moves
	 * focus there and returns false.
	 */
	private Boolean IsInfoOk() {
		Boolean b = false;

		if (StringUtils.isEmpty(nameEdit.getText().toString())) {
			Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
			downEdit.requestFocus();
		} else if (StringUtils.isEmpty(height.getText().toString())) {
			Toast.makeText(getApplicationContext(), "身高不能为空", Toast.LENGTH_SHORT).show();
			height.requestFocus();
		} else if (StringUtils.isEmpty(weight.getText().toString())) {
			Toast.makeText(getApplicationContext(), "体重不能为空", Toast.LENGTH_SHORT).show();
			weight.requestFocus();
		} else {
			b = true;
		}

		return b;
	}

	/**
	 * The factor 100 * 100 treats height as centimetres: weight * 10000 / height², rounded to one
	 * decimal. For weight 70 and height 175, 700000 / 30625 = 22.857, returned as "22.9".
	 * Locale.US forces a dot separator so parseDouble can read the formatted text back;
	 * non-numeric input throws NumberFormatException.
	 */
	private String Bmi(String weightString, String heightString) {

		Double weight = Double.valueOf(weightString);
		Double height = Double.valueOf(heightString);
		Double bmi = weight * 100 * 100 / (height * height);

		return String.valueOf(Double.valueOf(Double.parseDouble(new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(bmi))));
	}


	/**
	 *  判断用户是否存在
	 */
	private Boolean IsNameExist(String name) {

		Boolean b = false;
		String temp;

		// Linear scan over the known names that stops at the first match found by
		// StringUtils.isEquals.
		for (int i = 0; i < tempDataList.size(); i++) {
			temp = tempDataList.get(i);
			if (StringUtils.isEquals(temp, name)) {
				b = true;
				break;
			}
		}

		return b;
	}

	/**
	 * Returns after minus before rounded to one decimal, e.g. before "70" and after "68.5" give
	 * "-1.5".
	 */
	private String inc_weight(String beforeStr, String afterStr) {
		Double before = Double.parseDouble(beforeStr);
		Double after = Double.parseDouble(afterStr);
		Double inc = Double.parseDouble(new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(after - before));

		return String.valueOf(inc);
	}

	/**
	 * 在页面中显示指定用户的身高和上次测试日期，并记录上次的体重
	 * @param list
	 */
	private void getViewData(List<Fat> list) {
		height.setText(list.get(0).height);
		String formatString;
		formatString = getResources().getString(R.string.weight_lastTest);
		String finalFormat = String.format(formatString, list.get(0).lastTest);
		lastTest.setText(finalFormat);
		lastTest.setVisibility(View.VISIBLE);
		weightBefore = list.get(0).weight;
	}

	/**
	 * 姓名输入框的监听类，根据不同情况查询数据库，把已存在用户的信息显示在界面上
	 */
	public class MyWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit of the name field, so any keystroke that makes the text match
			// a stored name triggers a database query.
			String nameCheck = nameEdit.getText().toString().replaceAll(" ", "");
			if (IsNameExist(nameCheck)) {
				list = DatabaseUtil.query(db, Fat.class, "name = ?", new String[]{nameCheck}, null);
				getViewData(list);
			} else {
				height.setText("");
				weight.setText("");
				// Resetting weightBefore makes a new name's first submit report an increase of
				// "0".
				weightBefore = "";
				lastTest.setVisibility(View.INVISIBLE);
			}
		}
	}

}
