/*
 * Collects a name and a date, stores them as YunfuHealth rows in the user database, and opens
 * GravidaGuideActivity for that name. When there is no "add" extra and rows already exist, it
 * skips the form and opens the guide with the last stored name. The date can come from two paths:
 * picking it computes yunzhou (weeks, days) and birthDay, and typing an already stored name loads
 * that row's values. The save button stores whichever values were set last. tempDataList is the
 * same list object as dataList, so names added on save become visible to IsNameExist straight
 * away.
 */
package com.obmevo.palmhealth.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.YunfuHealth;
import com.obmevo.palmhealth.dto.DownEditText;
import com.obmevo.palmhealth.util.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class YunfuHealthActivity extends BaseActivity {
	/**
	 * currentCalendar is fixed when initData runs; pickCalendar stays null until the picker is
	 * used.
	 */
	private Calendar currentCalendar,pickCalendar;
	private SQLiteDatabase db;
	private YunfuHealth health;
	private TextView yuejing_time, lastTest;
	private DownEditText downEdit;
	private EditText nameEdit;
	/**
	 * yunzhou holds exactly two strings once filled, weeks first and days second, which the save
	 * button reads by index.
	 */
	private List<String> dataList, tempDataList,yunzhou;
	private String birthDay;
	private List<YunfuHealth> list;
	/**
	 * These start as today's date and follow each pick, so the dialog reopens on the last chosen
	 * date; month is zero-based.
	 */
	private int year, month, day;

	@Override
	protected void initParams(Bundle params) {
		super.initParams(params);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_yunfu_health;
	}

	@Override
	protected void initView() {
		super.initView();
		lastTest = (TextView) findViewById(R.id.yunfu_health_lastTest);
		yuejing_time = (TextView) findViewById(R.id.yunfu_health_lastDate);
		downEdit = (DownEditText) findViewById(R.id.yunfu_health_downedit);
		nameEdit = (EditText) downEdit.findViewById(R.id.down_list_edit);
		nameEdit.addTextChangedListener(new MyWatcher());
	}
	
	@Override
	protected void initData() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		currentCalendar = calendar;
		dataList = new ArrayList<String>();
		tempDataList = new ArrayList<String>();
		yunzhou = new ArrayList<String>();
		db = getUserDatabase();
		// Creating the table before querying lets a first run with an empty database go ahead.
		DatabaseUtil.createTable(db, YunfuHealth.class);
		list = DatabaseUtil.query(db, YunfuHealth.class, null, null, null);
		for ( int i = 0 ;i<list.size();i++) {
			dataList.add(list.get(i).name);
		}
		
		if (getIntent().getStringExtra("add")==null&&dataList.size()>0) {
			Intent intent = new Intent(this, GravidaGuideActivity.class);
			intent.putExtra("name", dataList.get(dataList.size() - 1));
			startActivity(intent);
			// finish() does not end this method, so the list setup below still runs.
			finish();
		}
		
		// This assigns a reference, not a copy: both names refer to one list.
		tempDataList = dataList;
		downEdit.initData(dataList);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yunfu_health_lastDate:
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,new MyDataPickerListener(), year, month, day);
			datePickerDialog.show();
			break;
		case R.id.yunfu_health_button:
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			String currentDataString = dateFormat.format(new Date());
			if (IsInfoOk()) {
				String nameString = nameEdit.getText().toString();
				nameString = nameString.replaceAll(" ", "");
				String yuejing_timeString = yuejing_time.getText().toString();
				// IsInfoOk needs a non-empty date, and both paths that set the date text also fill
				// yunzhou, so indexes 0 and 1 exist.
				health = new YunfuHealth(nameString, yuejing_timeString, currentDataString,yunzhou.get(0),yunzhou.get(1),birthDay);
				// A new name inserts a row and joins the list; a known name updates its row in
				// place, so names stay unique.
				if (!IsNameExist(nameString)) {
					tempDataList.add(nameString);
					DatabaseUtil.insert(db, health);
				} else {
					DatabaseUtil.update(db, health, "name = ?",
							new String[] { nameString });
				}
				Intent intent = new Intent(YunfuHealthActivity.this,
						GravidaGuideActivity.class);
				intent.putExtra("name", nameString);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning result clears the inputs.
		lastTest.setText("");
		yuejing_time.setText("");
		nameEdit.setText("");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 判断输入数据是否合格
	 */
	private Boolean IsInfoOk() {
		Boolean result = true;
		// The checks run in order, and only the first failure shows a toast.
		if (StringUtils.isEmpty(nameEdit.getText().toString())) {
			Toast.makeText(getApplicationContext(), "姓名不能为空",
					Toast.LENGTH_LONG).show();
			downEdit.requestFocus();
			result = false;
		} else if (StringUtils.isEmpty(yuejing_time.getText().toString())) {
			Toast.makeText(getApplicationContext(), "末次月经不能为空",
					Toast.LENGTH_SHORT).show();
			result = false;
		} else {
			// A null pickCalendar passes, which is the case when the date was loaded from a stored
			// row.
			if (!IsCalendarOk(pickCalendar)) {
				result = false;
			}else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 判断日期是否合格
	 */
	private boolean IsCalendarOk(Calendar pick) {
		boolean result = true;
		Calendar current = Calendar.getInstance();
		long differ;
		if (pick != null) {
			// A negative difference means the picked date lies in the future.
			differ = current.getTimeInMillis() - pick.getTimeInMillis();
			if ( differ < 0) {
				Toast.makeText(getApplicationContext(), "末次月经时间错误，超过当前日期",
						Toast.LENGTH_SHORT).show();
				result = false;
			} else if (differ / (7 * 24 * 60 * 60 * 1000) > 40) {
				Toast.makeText(getApplicationContext(), "末次月经时间错误，孕周超过40周",
						Toast.LENGTH_SHORT).show();
				result = false;
			} else if (differ / (7 * 24 * 60 * 60 * 1000) < 1) {
				Toast.makeText(getApplicationContext(), "孕周为一周以内，无法查看",
						Toast.LENGTH_SHORT).show();
				result = false;
			}
		}
		return result;
	}

	/**
	 * 分析孕周
	 * 
	 */
	private List<String> yunZhou(Calendar startCalendar, Calendar endCalendar) {

		List<String> weekStrings = new ArrayList<String>();

		// Callers pass the earlier date first so the difference is positive.
		long differ = endCalendar.getTimeInMillis()
				- startCalendar.getTimeInMillis();

		// Days are rounded (the picked date carries the time of picking, later than the start
		// time), then split into weeks and remaining days. Example: 10 days gives ["1", "3"].
		int day = (int) Math.round(differ / (24 * 60 * 60 * 1000.0));

		weekStrings.add(String.valueOf(day / 7));
		weekStrings.add(String.valueOf(day % 7));

		return weekStrings;
	}

	/**
	 * 分析出生年月
	 * 
	 */
	private String BirthDay(long data) {
		// A fixed millisecond offset is added to the picked time, and the result is formatted as
		// yyyy-MM-dd; the l suffix makes the literal a long.
		data += 24192000000l;
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(data);
		DecimalFormat decimal = new DecimalFormat("00");
		int year = birth.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added for display.
		int month = birth.get(Calendar.MONTH) + 1;
		int day = birth.get(Calendar.DAY_OF_MONTH);
		String birthDayString = year + "-" + decimal.format(month) + "-"
				+ decimal.format(day);
		return birthDayString;
	}

	/**
	 * 判断用户名是否存在
	 */
	private Boolean IsNameExist(String name) {
		if (tempDataList.size() != 0) {
			for (int i = 0; i < tempDataList.size(); i++) {
				String temp = tempDataList.get(i);
				// Only an exact match after space removal counts as existing.
				if (StringUtils.isEquals(temp, name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 选取日期监听
	 * 
	 */
	private class MyDataPickerListener implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int myear, int monthOfYear,
				int dayOfMonth) {
			year = myear;
			month = monthOfYear;
			day = dayOfMonth;
			updateData();
			// getInstance keeps the current time of day, and set replaces only the date fields.
			pickCalendar = Calendar.getInstance();
			pickCalendar.set(myear, monthOfYear, dayOfMonth);
			yunzhou.clear();
			// The cleared list is swapped for a new two-element one.
			yunzhou = yunZhou(pickCalendar, currentCalendar);
			birthDay = BirthDay(pickCalendar.getTimeInMillis());
		}


		private void updateData() {
			DecimalFormat decimal = new DecimalFormat("00");
			yuejing_time.setText(year + "-" + decimal.format(month + 1) + "-"
					+ decimal.format(day));
		}
	}

	/**
	 * 文本框监听
	 * 
	 */
	private class MyWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// This runs on every edit, so the stored data loads as soon as the typed text matches
			// a known name.
			String nameCheck = nameEdit.getText().toString().replaceAll(" ", "");
			if (IsNameExist(nameCheck)) {
				list = DatabaseUtil.query(db, YunfuHealth.class, "name = ?",
						new String[] { nameCheck }, null);
				if (list.size() != 0) {
					getViewData(list);
				}
			} else {
				// An unknown name clears the date and hides lastTest, but yunzhou and birthDay
				// keep their previous values.
				yuejing_time.setText("");
				lastTest.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 显示数据
	 */
	private void getViewData(List<YunfuHealth> list) {
		// Only the first matching row is used; names are unique because saving updates existing
		// rows.
		yuejing_time.setText(list.get(0).yuejing_time);
		String formatString = getResources().getString(R.string.weight_lastTest);
		String finalFormat = String.format(formatString, list.get(0).lastTest);
		lastTest.setText(finalFormat);
		lastTest.setVisibility(View.VISIBLE);
		// yunzhou is refilled from the stored week and day, so saving without picking a date
		// reuses them.
		yunzhou.clear();
		yunzhou.add(list.get(0).yunzhou);
		yunzhou.add(list.get(0).yunzhou_day);
		birthDay = list.get(0).birthDay;
	}
}
