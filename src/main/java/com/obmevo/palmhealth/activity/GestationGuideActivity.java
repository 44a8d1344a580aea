/*
 * Collects the examinee's name and last menstrual period date, then works out the expected due
 * date, the current gestational week and day, and the days left until the due date, and passes
 * them to GravidaGuideActivity2. initData reads the login state and profile from the "UserInfo"
 * preferences and requests the followed-person list from the server, and its callback chooses
 * which name fills the name field. Picking a date in showDatePicker stores week, day, weekqb,
 * yunchanqi and chanqi in fields. isOk checks those fields and onClick sends them, so a date has
 * to be picked before submitting for these values to be set.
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
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Attention;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DateUtil;
import com.obmevo.palmhealth.util.GenderUtils;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GestationGuideActivity extends BaseActivity {

	private TextView tv_title;
	private ImageView iv_right;
	private ImageButton ib_back;
	private ImageButton addgz; // 添加关注button
	private EditText et_name; // 检查人姓名
	private TextView tv_moci_date; // 末次月经
	private LinearLayout ll_moci_date; // 末次月经父节点
	private Button bt_commit; // 下一步
	private TextView tv_last_time;
	private TextView tv_select1;
	private TextView tv_select2;
	private TextView tv_select3;
	private PopupWindow popupWindow;
	private NumberPicker np;

	private String name; // 检查人姓名
	private String moci; // 末次月经时间
	private String date; // 末次月经时间
	private String sfzh; // 检查人身份证号
	private String nl; // 检查人年龄
	private String xb; // 检查人性别
	private String login; // 判断是否登录
	private List<Attention> list; // 孕妇关注list
	private View view;

	private String yunchanqi;// 预产期
	/**
	 * Set to -1 by the date picker when the day difference is zero or less; isOk rejects values
	 * above 40.
	 */
	private int week;// 孕周
	private int day;// 孕周天数
	private int chanqi;// 距预产期天数
	private int weekqb; // 末次月经日期不早于当前日期时为1

	@Override
	protected int getLayout() {
		return R.layout.activity_gestation_guide;
	}

	@Override
	protected void initView() {
		super.initView();
		list = new ArrayList<Attention>();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("孕期健康指导");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		ib_back = (ImageButton) findViewById(R.id.ib_back);

		addgz = (ImageButton) findViewById(R.id.addgz);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_moci_date = (TextView) findViewById(R.id.tv_moci_date);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		ll_moci_date = (LinearLayout) findViewById(R.id.ll_moci_date);
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		name = intent.getStringExtra("name");
		sfzh = sp.getString("sfzh", "");
		nl = sp.getString("nl", "-1");
		xb = GenderUtils.execute(sfzh);
		login = sp.getString("isLogin", "no");

		// Filters for the followed-person request: xb 2, age from 16, up to 999 rows.
		// getJianChaRen forwards only nlBegin, nlEnd, xb and rp, so page is not sent.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.clear();
		map.put("xb", 2);
		map.put("nlBegin", 16);
		map.put("rp", 999);
		map.put("page", 1);
		String token = sp.getString("token", "");
		if (login.equals("no")) {
			addgz.setVisibility(View.INVISIBLE);
		}
		// The callback runs only after a successful, parseable response, so on a request error
		// nothing fills the name field. When logged in, the name comes from the intent first.
		// Failing that, it is the user's own name if the ID-derived gender is 女 and the age is at
		// least 16, then the first followed person, and otherwise it is empty.
		getJianChaRen(token, "sign", map, new ResultData<Attention>() {
			@Override
			public void setData(List<Attention> data) {
				list = data;
				if (login.equals("no")) {
					addgz.setVisibility(View.INVISIBLE);
					name = et_name.getText().toString();
				} else {
					if (name != null) {
						et_name.setText(name);
					} else {
						// nl defaults to "-1" when not stored, so an unknown age never passes the
						// 16 check; Integer.valueOf throws NumberFormatException on non-numeric
						// text.
						int nls = Integer.valueOf(nl);
						if ("女".equals(xb) && nls >= 16) {
							name = sp.getString("xm", "");
							et_name.setText(name);
						} else {
							if (list.size() != 0) {
								name = list.get(0).getName();
								et_name.setText(name);
							} else {
								name = "";
								et_name.setText(name);
							}
						}
					}
				}
			}
		});
		// Read from the label here, so isOk calls initData again to pick up a date chosen since
		// the screen opened.
		moci = tv_moci_date.getText().toString();
	}

	/**
	 * Runs initData first, which refreshes moci from the date label and also sends another list
	 * request. Returns false without its own toast when name or date is empty. A week over 40, or
	 * weekqb set by a date not before today, each show a specific toast.
	 */
	private boolean isOk() {
		boolean flag = true;
		initData();
		name = et_name.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(moci)) {
			return false;
		} else {
			Log.i("tttg:", "weekqb+++" + weekqb);
			if (week > 40) {
				flag = false;
				ToastUtils.showShort(this, "时间选择不正确");
			} else if (weekqb == 1) {
				flag = false;
				ToastUtils.showShort(this, "日期不能大于等于当前时间");
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		Intent intent = null;
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.addgz:
			intent = new Intent(this, AttentionActivity.class);
			intent.putExtra("lx", "孕期健康指导");
			startActivity(intent);
			// finish closes this screen, so leaving AttentionActivity does not return here.
			finish();
			break;
		case R.id.ll_moci_date:
			ll_moci_date.requestFocus();
			showDatePicker();
			break;
		case R.id.bt_commit:
			if (isOk()) {
				intent = new Intent(this, GravidaGuideActivity2.class);
				intent.putExtra("yunchanqi", yunchanqi);
				intent.putExtra("week", week);
				intent.putExtra("day", day);
				intent.putExtra("chanqi", chanqi);
				Log.i("信息：", yunchanqi + "-------------" + week);
				startActivity(intent);
			} else {
				Toast.makeText(this, "请重新输入", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	private void showDatePicker() {
		final Calendar calendar = Calendar.getInstance();
		DatePickerDialog pickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// calendar keeps the picked date so the due date can be added onto it further
				// down.
				calendar.set(year, month, dayOfMonth);
				date = year + "." + (month + 1) + "." + dayOfMonth;
				String datezd = year + "-" + (month + 1) + "-" + dayOfMonth;
				tv_moci_date.setText(datezd);

				String monthNow;
				if (month + 1 < 10) {
					monthNow = "0" + String.valueOf(month + 1);
				} else {
					monthNow = "" + (month + 1);
				}
				String dayNow;
				if (dayOfMonth < 10) {
					dayNow = "0" + String.valueOf(dayOfMonth);
				} else {
					dayNow = dayOfMonth + "";
				}
				// Zero-padded yyyyMMdd, e.g. month index 2 and day 5 give "0305" after the year;
				// padding keeps the integer comparison below in date order.
				String startData = "" + year + monthNow + dayNow;
				Log.i("tttg:", "startData+++" + startData);
				String endData =DateUtil.getYearData();

				// Reset on every pick so an earlier rejected date does not keep blocking; set to 1
				// when the picked yyyyMMdd number is not smaller than the number from
				// DateUtil.getYearData().
				weekqb = 0;
				if (!TextUtils.isEmpty(startData) && !TextUtils.isEmpty(endData)) {
					Integer star = Integer.parseInt(startData);
					Integer end = Integer.parseInt(endData);
					int cha = end - star;
					if (cha <= 0) {
						weekqb = 1;
					}
				}
				double diff = DateUtil.getDifferData(startData, endData);
				Log.i("tttg:", "diff+++" + diff);
				if (diff <= 0) {
					week = -1;
				} else {
					// The cast applies to diff before dividing, so this is integer division: diff
					// 45 gives week 6 and day 3. When diff is not positive, day keeps its previous
					// value.
					week = (int) diff / 7;
					day = (int) diff - week * 7;
				}
				// 预产期：末次月经加9个月，再加7天
				calendar.add(Calendar.MONTH, 9);
				// Months are added before days, and Calendar clamps a day past the end of the
				// target month (day 31 landing in a 30-day month becomes day 30) before the 7 days
				// are added.
				calendar.add(Calendar.DAY_OF_MONTH, 7);
				int y = calendar.get(Calendar.YEAR), m = calendar.get(Calendar.MONTH) + 1, d = calendar.get(Calendar.DAY_OF_MONTH);
				String mMonth, mDayOfMonth;
				if (m <= 9) {
					mMonth = String.valueOf("0" + m);
				} else {
					mMonth = (m) + "";
				}
				if (d <= 9) {
					mDayOfMonth = String.valueOf("0" + d);
				} else {
					mDayOfMonth = d + "";
				}
				// yunchanqi is the dashed display form; the compact yyyyMMdd form goes to
				// DateUtil.getDifferData with today's value, and the result is truncated to whole
				// days in chanqi.
				yunchanqi = y + "-" + mMonth + "-" + mDayOfMonth;
				String yuchanqi = y + mMonth + mDayOfMonth;
				double cannqi = DateUtil.getDifferData(endData, yuchanqi);
				chanqi = (int) cannqi;
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		pickerDialog.show();
	}

	/**
	 * Builds the gzrList URL with token and sign as path segments, appends whichever of nlBegin,
	 * nlEnd, xb and rp are present in map, and issues an asynchronous GET through xUtils. On
	 * success each list entry becomes an Attention and the whole list goes to result.setData. A
	 * missing jmid, xm, sfzh, zt or nl field throws JSONException, which is printed and stops
	 * delivery. Errors are only logged.
	 */
	private void getJianChaRen(String token, String sign, HashMap<String, Object> map, final ResultData<Attention> result) {
		String url = App.getUrl() + "yhzx/" + token + "/" + sign + "/gzrList?";
		if (map.get("nlBegin") != null) {
			url = url + "&nlBegin=" + map.get("nlBegin");
		}
		if (map.get("nlEnd") != null) {
			url = url + "&nlEnd=" + map.get("nlEnd");
		}
		if (map.get("xb") != null) {
			url = url + "&xb=" + map.get("xb");
		}
		if (map.get("rp") != null) {
			url = url + "&rp=" + map.get("rp");
		}
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String resultStr) {
				JSONObject resultJson;
				try {
					List<Attention> list = new ArrayList<Attention>();
					resultJson = new JSONObject(resultStr);
					JSONArray listJson = resultJson.optJSONObject("result").optJSONArray("list");
					for (int i = 0; i < listJson.length(); i++) {

						JSONObject jsonObject = (JSONObject) listJson.get(i);
						Attention attention = new Attention();
						attention.setId(jsonObject.getString("jmid"));
						attention.setName(jsonObject.getString("xm"));
						attention.setSfzh(jsonObject.getString("sfzh"));
						// optString is used here, so a missing gender gives an empty string
						// instead of aborting the whole list.
						attention.setXb(jsonObject.optString("xb"));
						attention.setZt(jsonObject.getString("zt"));
						attention.setNl(jsonObject.getString("nl"));
						list.add(attention);
					}
					result.setData(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("TTTG", "getJianChaRenError:" + ex.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
}
