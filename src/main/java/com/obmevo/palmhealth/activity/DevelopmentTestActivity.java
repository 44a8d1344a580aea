/*
 * Runs the child development assessment form. It collects name, birth date, height, weight and
 * sex, checks that the child is at most three and that the birth date is not in the future, saves
 * the values and opens DevelopmentResultActivity. For a logged-in user with an ID number, initData
 * takes the birth date and sex from that number and sets difference to 1, and picking a date in
 * the dialog sets it back to 0. Either way, data() turns the birth date into the shared fields
 * judge, week, dates and month. onClick checks those fields and saveInfo writes them to the
 * "config" preferences.
 */
package com.obmevo.palmhealth.activity;

import android.app.DatePickerDialog;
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

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Attention;
import com.obmevo.palmhealth.util.DateUtil;
import com.obmevo.palmhealth.util.GenderAgeUtils;
import com.obmevo.palmhealth.util.GenderUtils;
import com.wn.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DevelopmentTestActivity extends BaseActivity {

	// titleBar按钮的控件
	private ImageButton ib_back; // 返回的按钮
	private ImageView iv_right; // 历史记录的图标
	private TextView tv_title; // TitleBar的标题
	private EditText et_name,et_height,et_weight;//姓名,身高,体重
	private static final int RESIDENT = 0;
	private Button bt_pinggu;
	private TextView tv_birth_date,tv_mail,tv_femail;//生日,男,女
	private ImageButton addgz;//关注
	private String date,name,height,weight,zhouqi,moci;
	private List<Attention> list;
	private LinearLayout ll_date;
	private String xingbie = "男";//默认性别为男
	private String sfzh,nl,login,xb,year,months,day;

	/**
	 * Fields written by data(): judge is the age in whole years, week is -1 or 1 depending on the
	 * sign of the day difference, dates is a day count, and month is the age in 30-day periods.
	 * difference is 1 while the birth date comes from the ID number.
	 */
	private int difference,judge,dates,month,week;

	@Override
	protected int getLayout() {
		return R.layout.development_test;
	}

	@Override
	protected void initView() {
		super.initView();
		list = new ArrayList<Attention>();

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("发育评估");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.GONE);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		addgz = (ImageButton) findViewById(R.id.addgz);
		et_name = (EditText) findViewById(R.id.et_name);//name
		tv_birth_date = (TextView) findViewById(R.id.tv_birth_date);//date
		et_height = (EditText) findViewById(R.id.et_height);//height
		et_weight  = (EditText) findViewById(R.id.et_weight);//weight
		tv_mail = (TextView) findViewById(R.id.tv_mail);//male
		tv_femail = (TextView) findViewById(R.id.tv_femail);//femail
		bt_pinggu = (Button) findViewById(R.id.bt_pinggu);//评估的按钮
		ll_date = (LinearLayout) findViewById(R.id.ll_date);//点击的大的控件

	}

	@Override
	protected void initData() {
		super.initData();
		Intent it = getIntent();
		// An ID number passed in the intent takes priority, and the stored "sfzh" is used only
		// when the extra is missing or empty.
		SharedPreferences sp = getSharedPreferences("UserInfo",MODE_PRIVATE);
		name = it.getStringExtra("name");
		sfzh = it.getStringExtra("sfzh");
		if (TextUtils.isEmpty(sfzh)){
			sfzh = sp.getString("sfzh", "");
		}
		nl = sp.getString("nl", "-1");
		xb = GenderUtils.execute(sfzh);
		login = sp.getString("isLogin", "no");

		HashMap<String, Object> params = new HashMap<>();
		params.clear();
		params.put("nlEnd", 12);
		params.put("rp",999);
		sp.getString("token", "");
		// "isLogin" defaults to "no", so a user with no stored flag is treated as logged out.
		// INVISIBLE hides the follow button but keeps its space in the layout.
		if (login.equals("no")){
			addgz.setVisibility(View.INVISIBLE);
		}else {
			if(!TextUtils.isEmpty(sfzh)){
				year = GenderAgeUtils.getYearByIdCard(sfzh);
				months = GenderAgeUtils.getMonthByIdCard(sfzh);
				day = GenderAgeUtils.getDateByIdCard(sfzh);
				// This is set whenever an ID number exists, even for a child over three whose form
				// is left blank. Pressing assess then checks the ID birth date and rejects it with
				// the age toast.
				difference = 1;
				String sex = GenderAgeUtils.getGenderByIdCard(sfzh);
				String birthday = year + months + day;
				// The form is prefilled only when the year difference between the ID birth date
				// and today is 3 or less.
				double differYear = DateUtil.getDifferYear(birthday, DateUtil.getYearData());
				if (!(differYear > 3)) {

					// A name passed in the intent wins over the stored "xm".
					if (!TextUtils.isEmpty(name)){
						et_name.setText(name);
					}else {
						et_name.setText(sp.getString("xm", ""));
					}
					tv_birth_date.setText(year + " - " + months + " - " + day);
					// "1" selects male and "0" selects female. Any other value keeps the default 男
					// and leaves the backgrounds as the layout sets them.
					if ("1".equals(sex)) {
						xingbie = "男";
						tv_mail.setBackgroundResource(R.drawable.xuanzhong);
						tv_femail.setBackgroundResource(R.drawable.weixuan);
					}
					if ("0".equals(sex)) {
						xingbie = "女";
						tv_mail.setBackgroundResource(R.drawable.weixuan);
						tv_femail.setBackgroundResource(R.drawable.xuanzhong);
					}
				}
			}
		}
	}
	/**
	 * 判断姓名身高体重是否已填写
	 */
	public boolean isOk() {
		// Besides checking, this copies the field text into name, date, height and weight, which
		// saveInfo then stores, so isOk must run before saveInfo.
		name = et_name.getText().toString();
		date = tv_birth_date.getText().toString();
		height = et_height.getText().toString();
		weight = et_weight.getText().toString();

		if (TextUtils.isEmpty(this.name)
				|| TextUtils.isEmpty(this.date)
				|| TextUtils.isEmpty(this.height)
				|| TextUtils.isEmpty(this.weight)) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.iv_right:
			Intent intent=new Intent(this,AssessmentHistoryActivity.class);
			startActivity(intent);
			break;
			case R.id.bt_pinggu:
				// The ID birth date is recomputed with a null calendar, so the label text is left
				// alone. The month is reduced by one because data() takes a zero-based month, like
				// the date picker does.
				if (difference==1){
					data(null,Integer.parseInt(year),Integer.parseInt(months) - 1,Integer.parseInt(day));
				}
				Log.i("TTTG", "onClick:==== "+judge);
				// judge is the difference of calendar years, plus one once this year's birthday has
				// passed, so only children aged three or under pass. For example, with the current
				// year 2025, a birth year of 2022 gives 3 until the birthday and 4 after it.
				if (judge>3){
					Toast.makeText(this,"本评估发育值针对三周岁以内的儿童",Toast.LENGTH_LONG).show();
				}else {
					// week is -1 when DateUtil.getDifferData returned zero or less for the birth
					// date.
					if (week<0){
						ToastUtils.showShort(this,"日期不可超过当前时间");
					}else {
						if (isOk()) {
							saveInfo();
							intent = new Intent(this, DevelopmentResultActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(this, "请补充完整", Toast.LENGTH_SHORT).show();
						}
					}
				}

			break;
		case R.id.addgz:
		//跳转到关注页面
		Intent intentgz = new Intent(this,AttentionActivity.class);
			intentgz.putExtra("lx", "发育评估");
			startActivity(intentgz);
			finish();
			break;
		case R.id.ll_date:
			ll_date.requestFocus();
			// Clearing difference makes the assessment use the picked date rather than the ID
			// date. If the dialog is cancelled, judge, week, dates and month keep whatever an
			// earlier data() call left, which is 0 at first.
			difference=0;
			showDatePicker();
			break;
		case R.id.tv_birth_date:
			ll_date.requestFocus();
			difference=0;
			showDatePicker();
			break;
		case R.id.tv_mail:
			xingbie = "男";
			tv_mail.setBackgroundResource(R.drawable.xuanzhong);
			tv_femail.setBackgroundResource(R.drawable.weixuan);
			break;
		case R.id.tv_femail:
			xingbie = "女";
			tv_mail.setBackgroundResource(R.drawable.weixuan);
			tv_femail.setBackgroundResource(R.drawable.xuanzhong);
			break;

		}

	}


	/**
	 *
	 * 选择日期对话框
	 */
	private void showDatePicker() {
		// The dialog opens on today's date, and the same Calendar is then moved to the picked date
		// inside data().
		final Calendar calendar = Calendar.getInstance();
		final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				data(calendar,year,monthOfYear,dayOfMonth);
			}
		},calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show();
	}

	/**
	 * Derives every age field from a zero-based month. A non-null calendar also means the date
	 * came from the picker, so the label is updated, for example to "2023 - 3 - 5" for monthOfYear
	 * 2.
	 */
	private void data(Calendar calendar, int year, int monthOfYear, int dayOfMonth) {
		if (calendar!=null){
			calendar.set(year,monthOfYear,dayOfMonth);
			String dateText = year + " - " + (monthOfYear + 1) + " - " + dayOfMonth;
			tv_birth_date.setText(dateText);
		}
		judge=DateUtil.getYear()-year;
		Calendar today = Calendar.getInstance();
		if (today.get(Calendar.MONTH)>monthOfYear||(today.get(Calendar.MONTH)==monthOfYear&&today.get(Calendar.DAY_OF_MONTH)>dayOfMonth)){
			judge++;
		}

		//判断是否同年
		if (year==DateUtil.getYear()){
			if ((monthOfYear+1)==DateUtil.getMonth()&&dayOfMonth<=DateUtil.getLastData()){
				dates = DateUtil.getLastData()-dayOfMonth;
				Log.i("TTTG","arg3"+dayOfMonth);
				Log.i("TTTG","DateUtil.getLastData()"+DateUtil.getLastData());
			}
			if ((DateUtil.getMonth()-(monthOfYear+1))==1){
				int t = 30-dayOfMonth;
				Log.i("TTTG","T"+t);
				Log.i("TTTG","D"+DateUtil.getData());
			}

		}
		Log.i("TTTG","ARG"+year+(monthOfYear+1)+dayOfMonth);
		Log.i("TTTG","yD"+DateUtil.getYearData());
		String data1;
		String data2;
		// monthOfYear below 9 means a month number below 10, which is padded, so 2023, monthOfYear
		// 2, day 5 gives "20230305".
		if (monthOfYear<9){
			data1="0"+(monthOfYear+1);
		}else {
			data1=""+(monthOfYear+1);
		}
		if (dayOfMonth<10){
			data2="0"+String.valueOf(dayOfMonth);
		}else {
			data2=""+String.valueOf(dayOfMonth);
		}
		String dateed = ""+year+data1+ data2;
		double differData = DateUtil.getDifferData(dateed, DateUtil.getYearData());
		if (differData<=0){
			week = -1;
		}else {
			week = 1;
		}
		// dates is overwritten only when the difference is 31 or less. Otherwise it keeps its
		// earlier value, from the same-year branch or a previous call.
		if (differData<=31){
			dates = (int)differData;
		}
		String s1;
		String s2;
		if (monthOfYear + 1<10){
			s1 = "0"+String.valueOf(monthOfYear + 1);
		}else {
			s1 = "" + (monthOfYear + 1);
		}
		if (dayOfMonth + 1<10){
			s2 = "0"+String.valueOf(dayOfMonth + 1);
		}else {
			s2 = "" + (dayOfMonth + 1);
		}
		// The string is the day after the birth day at midnight, in the yyyyMMddHHmmss form parsed
		// below.
		String dsa = "" + year + s1 + s2 + "000000";


		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(dsa));
			long mi = c.getTimeInMillis();
			long now = System.currentTimeMillis();
			Log.i("TTTG","mi"+mi);
			Log.i("TTTG","now"+now);
			Log.i("TTTG","now-mi"+(now-mi));
			// The elapsed milliseconds are truncated to whole 30-day periods, so 95 days gives 95
			// / 30 = 3.
			month = (int) ((now - mi) / 1000 / 3600 / 24 / 30);

		}catch (ParseException e){
			e.printStackTrace();
		}

	}

	/**
	 * 保存信息,姓名,身高,体重,性别
	 */
	private void saveInfo() {
		// Values go to "config", which is separate from the "UserInfo" preferences read in
		// initData. commit writes synchronously, so they are stored before the next activity is
		// started.
		SharedPreferences SP = getSharedPreferences("config",MODE_PRIVATE);
		SharedPreferences.Editor edit = SP.edit();
		edit.putString("name",name);
		edit.putInt("dates", dates);
		edit.putInt("month", month);
		edit.putString("height",height);
		edit.putString("weight",weight);
		edit.putString("xingbie",xingbie);
		edit.commit();
	}

}
