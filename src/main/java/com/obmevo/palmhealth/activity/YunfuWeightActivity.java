/*
 * Collects a pregnant woman's name, height, pre-pregnancy weight, last menstrual date and current
 * weight, stores them locally and asks the remote "HealthService" for an assessment that is shown
 * on WeightResultActivity. initData fills the name drop-down from every stored Weight row. Typing
 * a stored name refills the form through MyWatcher and getViewData. On submit, onClick validates
 * with IsInfoOk, builds hashMap with BMI and weight gains, inserts or updates the row by name,
 * then sends the request. On success it adds the server's fields to hashMap and opens the result
 * screen.
 */
package com.obmevo.palmhealth.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Weight;
import com.obmevo.palmhealth.dto.DownEditText;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孕妇体重管理的主页面
 * 
 */
public class YunfuWeightActivity extends BaseActivity implements View.OnClickListener{
	private EditText downEdit,height,weightBefore,weightNow;
	private TextView testTime,yuejingTime;
	private DownEditText downEditText ;
	private SQLiteDatabase db;
	private Weight weight;
	private HashMap<String, String> hashMap;
	/**
	 * Request code for the result screen; onActivityResult does not check it.
	 */
	private int RESULT_BACK = 1;
	private List<Weight> list;
	/**
	 * initData assigns dataList to tempDataList, so both names refer to one list object, the same
	 * one passed to downEditText.initData; names appended on insert land in it.
	 */
	private List<String> dataList = new ArrayList<String>(),tempDataList ;//dataList用来获取下拉框的数据；tempDataList为暂时的dataList
	private String udidString = "";
	/**
	 * Current weight of the loaded record for a matched name; empty when the name has no record,
	 * which skips the "inc1" gain.
	 */
	private String inc_from_last;
	/**
	 * currentCalendar is taken once in initData and serves as the end point for the gestational
	 * week count.
	 */
	private Calendar currentCalendar,pickCalendar;//当前系统时间
	private int year, month, day;  //当前年月日
	/**
	 * Set by the date picker or copied from a stored record; both paths also fill yuejingTime,
	 * which validation requires before submit.
	 */
	private String yunzhou;

	@Override
	protected int getLayout() {
		return R.layout.activity_yunfu_weight;
	}

	@Override
	protected void initView() {
		super.initView();
		testTime=(TextView) findViewById(R.id.weight_lastTest);
		height=(EditText)findViewById(R.id.weight_shengao);
		weightBefore=(EditText)findViewById(R.id.weight_before);

		yuejingTime=(TextView)findViewById(R.id.weight_lastData);
		weightNow=(EditText)findViewById(R.id.weight_nowWeight);

		downEditText=(DownEditText)findViewById(R.id.weight_downedit);
		downEdit  = (EditText)downEditText.findViewById(R.id.down_list_edit);
		// Fires on each edit of the drop-down's inner text field, so choosing or typing a stored
		// name loads that record.
		downEdit.addTextChangedListener(new MyWatcher());
	}

	@Override
	protected void initData() {
		currentCalendar = Calendar.getInstance();
		year = currentCalendar.get(Calendar.YEAR);
		month = currentCalendar.get(Calendar.MONTH);
		day = currentCalendar.get(Calendar.DAY_OF_MONTH);
		db =getUserDatabase();//打开数据库
		tempDataList = new ArrayList<String>();
		// A null selection returns every Weight row; each row's name feeds the drop-down.
		list = DatabaseUtil.query(db, Weight.class, null, null, null);
		for (int i = 0; i < list.size(); i++) {
			dataList.add(list.get(i).name);
		}
		tempDataList = dataList;
		downEditText.initData(dataList);//显示下拉列表数据
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.weight_button:{
			  	// Today's date becomes lastTest, shown as the last test date when this name is
			  	// loaded again.
			  	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);//设置日期格式
			    String currentDataString = df.format(new Date());
			    if (IsInfoOk()) {
					String name = downEdit.getText().toString();
					// Spaces are stripped the same way as in MyWatcher, so " Li" and "Li" resolve
					// to one record.
					name = name.replaceAll(" ", "");
					String heightString = height.getText().toString();
					String weightBeforeString = weightBefore.getText().toString();
					String lastDateString = yuejingTime.getText().toString();
					String weightNowString = weightNow.getText().toString();
					weight = new Weight(name,currentDataString,heightString,weightBeforeString,lastDateString,weightNowString,yunzhou,udidString);
					hashMap = new HashMap<String, String>();
					hashMap.put("lastTest",currentDataString);
					hashMap.put("name",name);
					hashMap.put("height",heightString);
					hashMap.put("weightBefore",weightBeforeString);
					hashMap.put("lastDate",lastDateString);
					hashMap.put("weightNow",weightNowString);
					hashMap.put("yunzhou",yunzhou);
					// BMI uses the pre-pregnancy weight, not the current one.
					hashMap.put("bmi",Bmi(weightBeforeString,heightString));
					// The gain since the previous test is only added when a stored record supplied
					// a baseline.
					if (!StringUtils.isEmpty(inc_from_last)) {
						String inc1 = inc_weight(inc_from_last,weightNow.getText().toString());
						hashMap.put("inc1",inc1);
					}
					String inc2 = inc_weight(weightBefore.getText().toString( ), weightNow.getText().toString());
					hashMap.put("inc2",inc2);
					// New names are appended to tempDataList, so a second submit under the same
					// name updates the row instead of inserting again.
					if (!IsNameExist(name)) {
						tempDataList.add(name);
						DatabaseUtil.insert(db, weight);
					}else {
						DatabaseUtil.update(db, weight, "name = ?", new String[]{name});
					}
					// The server payload uses its own keys ("lmp", "weightbefore", "weight"),
					// distinct from the keys in hashMap.
					Map<String,Object> map_get = new HashMap<String, Object>();
					map_get.put("name",name);
					map_get.put("lmp",lastDateString);
					map_get.put("height",heightString);
					map_get.put("weightbefore",weightBeforeString);
					map_get.put("weight",weightNowString);
					new DataLoader(this)
					.setService("HealthService")
					.setMethod("getGravidaweight")
					.setParams(map_get)
					.setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
						@Override
						public void onLogicSuccess(DataLoader dataLoader,String msg) {
						    // The server's fields are added to the shared hashMap built above; if
						    // the reply is not valid JSON, the stack trace is printed and no
						    // result screen opens.
						    try {
								JSONObject object = new JSONObject(msg);
								String detail = object.optString("detail");
								hashMap.put("conclusion",object.optString("conclusion"));
								hashMap.put("detail",detail);
								hashMap.put("gestationday",object.optString("gestationday"));
								hashMap.put("gestationweek",object.optString("gestationweek"));

								Intent intent = new Intent(YunfuWeightActivity.this, WeightResultActivity.class);
								intent.putExtra("map",hashMap);
								startActivityForResult(intent,RESULT_BACK);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					})
					.load();
				}
			 break;
			}
		  case R.id.weight_lastData:
			  // The dialog opens at year/month/day, which start as today and afterwards track the
			  // last picked date.
			  DatePickerDialog	Ddlg = new DatePickerDialog(this,new MyDataPickerListener(),year,month,day);
			  Ddlg.show();
			  break;
		  default:
			  break;
		}
	}

	@Override
	protected void onTitleRightPressed() {
		Intent intent = new Intent(this, GravidaWeightChartActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The current weight is cleared whenever any started activity returns, whatever its result
		// code.
		weightNow.setText("");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 判断输入信息是否完整
	 */
	private Boolean IsInfoOk(){
		// The checks run in order and stop at the first failure, which shows a toast and focuses
		// that field.
		Boolean b;
		if (StringUtils.isEmpty(downEdit.getText().toString())) {
			Toast.makeText(getApplicationContext(), "姓名不能为空",Toast.LENGTH_SHORT).show();
			downEdit.requestFocus();
			b = false;
		}else if (StringUtils.isEmpty(height.getText().toString())) {
			Toast.makeText(getApplicationContext(), "身高不能为空",Toast.LENGTH_SHORT).show();
			height.requestFocus();
			b = false;
		}else if (StringUtils.isEmpty(weightBefore.getText().toString())) {
			Toast.makeText(getApplicationContext(), "妊娠前体重不能为空",Toast.LENGTH_SHORT).show();
			weightBefore.requestFocus();
			b = false;
		}else if (StringUtils.isEmpty(yuejingTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "末次月经时间不能为空",Toast.LENGTH_SHORT).show();
			yuejingTime.requestFocus();
			b = false;
		}else if(StringUtils.isEmpty(weightNow.getText().toString())){
			Toast.makeText(getApplicationContext(), "现体重不能为空",Toast.LENGTH_SHORT).show();
			weightNow.requestFocus();
			b = false;
		}else if (!IsCalendarOk(pickCalendar)) {
			b = false;
		}else {
			b = true;
		}
		return b;
	}

	/**
	 * 检查输入的末次月经时间
	 */
	private boolean IsCalendarOk(Calendar pick){
		Calendar current = Calendar.getInstance();
		if (pick != null) {
			// A negative difference means the picked date lies after now.
			long time = current.getTimeInMillis() - pick.getTimeInMillis();
			if (time < 0) {
				Toast.makeText(getApplicationContext(), "末次月经时间错误，超过当前日期",Toast.LENGTH_SHORT).show();
				return false;
			}else if (time/(60*60*24*7*1000) > 40) {
				Toast.makeText(getApplicationContext(), "末次月经时间错误，孕周超过40周", Toast.LENGTH_SHORT).show();
				return false;
			}else {
				return true;
			}
		}else {
		       return true;
			}
	}
     /**
      * 计算bmi
      */
	private String Bmi(String weightString, String heightString){
		// Non-numeric text makes Double.valueOf throw NumberFormatException, which is not caught
		// here.
		Double weight = Double.valueOf(weightString);
		Double height = Double.valueOf(heightString);
		// Height is treated as centimetres: 60 kg at 160 cm gives 600000 / 25600 = 23.4375, which
		// is formatted as "23.4".
		Double bmi = weight * 100 * 100 / (height * height);
		// The Locale.US symbols keep '.' as the decimal separator, so parseDouble can read the
		// formatted text back.
		return String.valueOf(Double.valueOf(Double.parseDouble(new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(bmi))));
	}

	private class MyDataPickerListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int myear, int monthOfYear, int dayOfMonth) {
			year = myear;
			month = monthOfYear;
			day = dayOfMonth;

			updateData();
			// Calendar.getInstance() keeps the current time of day, so only the date fields are
			// replaced.
			pickCalendar = Calendar.getInstance();
			pickCalendar.set(myear, monthOfYear, dayOfMonth);
			//孕妇的孕周(上面是最后一次的选择时间，下面是当前的系统时间)
			yunzhou = yunZhou(pickCalendar,currentCalendar);
		}
		private void updateData(){
			// Month is zero-based in Calendar, hence month+1, and the "00" pattern pads both
			// parts: month 2, day 5 gives "-03-05".
			String parten = "00";
			DecimalFormat decimal = new DecimalFormat(parten);
			yuejingTime.setText(year + "-" +
					decimal.format(month+1) + "-" +
					decimal.format(day));
		}
	}

	/**
	 * 计算孕周
	 */
	private String yunZhou(Calendar startCalendar, Calendar endCalendar){
		// The day count is rounded (the picked date carries the time of picking, later than the end
		// point taken in initData) and then divided by 7, so 20 days gives "2".
		int day = (int) Math.round((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis())/(1000*60*60*24.0));
		// Integer division drops partial weeks.
		return String.valueOf(day/7);
	}
	/**
	 * 将从数据库中读取的数据显示出来
	 */
	private void getViewData(List<Weight> _list){
		// Only the first matching row is read.
		height.setText(_list.get(0).height);
		weightBefore.setText(_list.get(0).weightBefore);
		String get_timeStr = getResources().getString(R.string.weight_lastTest);
		String timesStr = String.format(get_timeStr,_list.get(0).lastTest);
		testTime.setText(timesStr);
		testTime.setVisibility(View.VISIBLE);
		// The previous current weight becomes the baseline for the next gain, and the field is
		// emptied for a new entry.
		inc_from_last = _list.get(0).weightNow;
		yuejingTime.setText(_list.get(0).lastDate);
		weightNow.setText("");
		// The week count is restored as stored, not recomputed from today.
		yunzhou=_list.get(0).yunzhou;
	}

	private class MyWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Stripping spaces here must match onClick so that both look up the same name.
			String string = downEdit.getText().toString().replaceAll(" ", "");
			if (IsNameExist(string)) {
			    // The database is queried again on every keystroke that matches a stored name.
			    list=DatabaseUtil.query(db, Weight.class, "name = ?",
				   new String[]{string}, null);
		        getViewData(list);
			}else{
				// Only the form fields and baseline are cleared; pickCalendar and yunzhou keep
				// earlier values.
				height.setText("");
				weightBefore.setText("");
				yuejingTime.setText("");
				weightNow.setText("");
				testTime.setVisibility(View.INVISIBLE);
				inc_from_last = "";
			}
		}

	}

	/**
	 * 判断输入的name是否存在
	 */
	private Boolean IsNameExist(String name){
		Boolean b ;
		// Linear scan over the names known to the drop-down, compared with StringUtils.isEquals.
		for (int i = 0; i < tempDataList.size(); i++) {
			String temp = tempDataList.get(i);
			if (StringUtils.isEquals(temp, name)) {
				return true;
			}
		}
		b = false;
		return b;
	}

	/**
	 * 计算体重增加量
	 */
	private String inc_weight(String firstString, String secondString){
		// Returns second minus first, so 55 to 58.5 gives "3.5"; a drop in weight yields a
		// negative value.
		Double first = Double.parseDouble(firstString);
		Double second = Double.parseDouble(secondString);
		return String.valueOf(second - first);
	}

}
