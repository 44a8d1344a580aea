/*
 * Shows one resident's archive as a list of record types and sends taps to the record detail
 * screen or the phone-binding screen. The name, sex code xb, jmid and the other values come from
 * the launching intent. initData picks the men's or women's type list by xb, defines the locked
 * types and fetches grdabz from the server. Whether grdabz is empty or the text "null" decides
 * both how ListAdapter greys rows and what the click handler does, so the two must keep the same
 * position rules. A successful fetch stores grdabz and redraws the list.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.Config;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.interFace.HealthResultBean;
import com.obmevo.palmhealth.interFace.ResultBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人档案
 * 
 */
public class MyRecordAcitivity extends BaseActivity {

	private final String TAG = MyRecordAcitivity.class.getSimpleName();

	private ListView listView;
	private ImageButton addgz_record;
	private ListAdapter adapter;
	private ImageButton ib_back;
	private TextView tv_title;

	private List<String> typeList = new ArrayList<>(); //需呀显示的列表
	private String[] types, typesMan;
	private String name;
	/**
	 * Archive flag. Empty or the literal text "null" is treated as no archive built; initData
	 * replaces it with getUserInfo's result.
	 */
	private String grdabz;
	/**
	 * Sex code parsed as an int. 1 selects the men's type list and leaves one row open before an
	 * archive exists, and 2 leaves two; other values match neither switch case.
	 */
	private String xb;
	private String jmid;
	private String sfzh;
	private String zt;
	private SharedPreferences sp;
	private String token;
	private List<String> lockedTypes; // 显示为灰色且不可点击的列表

	@Override
	protected int getLayout() {
		return R.layout.myrecord;
	}

	@Override
	protected void initParams(Bundle parms) {
		super.initParams(parms);
		name = getIntent().getStringExtra("name");
		grdabz = getIntent().getStringExtra("grdabz");
		xb = getIntent().getStringExtra("xb");
		jmid = getIntent().getStringExtra("jmid");
		sfzh = getIntent().getStringExtra("sfzh");
		zt = getIntent().getStringExtra("zt");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys that initParams reads from the intent extras.
		outState.putString("name", name);
		outState.putString("grdabz", grdabz);
		outState.putString("xb", xb);
		outState.putString("jmid", jmid);
		outState.putString("sfzh", sfzh);
		outState.putString("zt", zt);
	}

	@Override
	protected void initView() {
		super.initView();
		initTitle();
		tv_title.setText(name + "的档案");
		addgz_record = (ImageButton) findViewById(R.id.addgz_record);
		listView = (ListView) findViewById(R.id.listviews);

		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		// Locked types never respond to taps. Without an archive, rows below the open count (1 for
		// xb 1, 2 for xb 2) open the detail screen and later rows start phone binding. With an
		// archive, every non-locked row opens the detail screen. lockedTypes is assigned in
		// initData, so this listener relies on initData having run before the first tap.
		listView.setOnItemClickListener((arg0, arg1, position, arg3) -> {
			String type = (String) adapter.getItem(position);
			if (TextUtils.isEmpty(grdabz) || "null".equals(grdabz)) { //暂时未建立
				if (!lockedTypes.contains(type)) {
					switch (Integer.parseInt(xb)) {
						case 1:
							if (position > 0) {
								gotoBindPhone();
							} else {
								// Writes openNext and attentionid to UserInfo and commits
								// synchronously before the detail screen starts; gotoBindPhone
								// writes the same pair.
								SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
								Editor editor = sp.edit();
								editor.putString("openNext", "MyRecordAcitivity");
								editor.putString("attentionid", jmid);
								editor.commit();

								Intent intent = new Intent(MyRecordAcitivity.this, HealthRecordDetailActivity.class);
								intent.putExtra("grdabz", grdabz);
								intent.putExtra("jmid", jmid);
								intent.putExtra("sfzh", sfzh);
								intent.putExtra("zt", zt);
								// judgeType turns the row text into the numeric type the detail
								// screen receives, e.g. "体检报告" becomes 3.
								intent.putExtra("type", judgeType(type));
								startActivity(intent);
							}
							break;
						case 2:
							if (position > 1) {
								gotoBindPhone();
							} else {
								SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
								Editor editor = sp.edit();
								editor.putString("openNext", "MyRecordAcitivity");
								editor.putString("attentionid", jmid);
								editor.commit();

								Intent intent = new Intent(MyRecordAcitivity.this, HealthRecordDetailActivity.class);
								intent.putExtra("grdabz", grdabz);
								intent.putExtra("jmid", jmid);
								intent.putExtra("sfzh", sfzh);
								intent.putExtra("zt", zt);
								intent.putExtra("type", judgeType(type));
								startActivity(intent);
							}
							break;
					}
				}
			} else {
				if (!lockedTypes.contains(type)) {
					Intent intent = new Intent(MyRecordAcitivity.this, HealthRecordDetailActivity.class);
					intent.putExtra("grdabz", grdabz);
					intent.putExtra("jmid", jmid);
					intent.putExtra("sfzh", sfzh);
					intent.putExtra("zt", zt);
					intent.putExtra("type", judgeType(type));
					startActivity(intent);
				}
			}
		});
		// Opens the attention screen and finishes this one, so this screen is gone from the back
		// stack.
		addgz_record.setOnClickListener(v -> {
			Intent intent = new Intent(MyRecordAcitivity.this, RecordAttentionActivity.class);
			startActivity(intent);
			finish();
		});
	}

	@Override
	protected void initData() {
		super.initData();
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		// Requests grdabz for jmid. The callback runs only when the server returns code "0"; the
		// value is then kept in the field and in UserInfo, and the list redraws so row styling
		// follows the new value.
		getUserInfo(token, "sign", jmid, new ResultBean<String>() {
			@Override
			public void setData(String data) {
				grdabz = data;
				Editor edit = sp.edit();
				edit.putString("grdabz", grdabz);
				edit.commit();
				adapter.notifyDataSetChanged();
			}
		});

		//若没有建立档案
		String[] tyoes = {"远程影像", "慢病随访", "就诊记录"};
		// Fixed-size list of the three types that stay grey and ignore taps.
		lockedTypes = Arrays.asList(tyoes);

		types = Config.getTypesWomen();
		typesMan = Config.getTypesMan();
		// getItems reads typeList on each call, so assigning it here, after initView created the
		// adapter, is still picked up.
		if (Integer.parseInt(xb) == 1) {
			typeList = Arrays.asList(typesMan);
		} else {
			typeList = Arrays.asList(types);
		}

	}

	/**
	 * Fetches the resident's phone and opens BindPhoneActivity2. Code "0" passes the returned
	 * number, "-10017" passes an empty number, and any other code shows the server message as a
	 * toast. A network failure or an unparsable reply never reaches the callback, so nothing
	 * happens.
	 */
	private void gotoBindPhone() {
		getPhone(jmid, new HealthResultBean<String, String>() {
			@Override
			public void setData(String data, String wada) {
				if ("0".equals(data) || "-10017".equals(data)) {
					String mSjhm = "";
					if ("0".equals(data)) {
						mSjhm = wada;
					} else if ("-10017".equals(data)) {
						mSjhm = "";
					}

					Editor editor = sp.edit();
					editor.putString("openNext", "MyRecordAcitivity");
					editor.putString("attentionid", jmid);
					editor.commit();
					Intent intent = new Intent(MyRecordAcitivity.this, BindPhoneActivity2.class);
					intent.putExtra("sjhm", mSjhm);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), wada, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//判断点击了哪个项目
	private int judgeType(String type) {
		// Any text other than the four listed returns 0.
		int types = 0;
		if ("产检报告".equals(type)) types = 1;
		if ("儿保报告".equals(type)) types = 2;
		if ("体检报告".equals(type)) types = 3;
		if ("检验检查".equals(type)) types = -1;
		return types;
	}

	/**
	 * Renders each type name with the open_file marker, and the greying mirrors the click handler.
	 * Without an archive, rows from position 1 (xb 1) or 2 (xb 2) onward are grey with the marker
	 * shown. With an archive, only lockedTypes rows are.
	 */
	private class ListAdapter extends BaseAdapter<String> {

		@Override
		protected View getLayout(int itemViewType, int position) {
			return MyRecordAcitivity.this.inflate(R.layout.item_health_record_state);
		}

		@Override
		public List<String> getItems() {
			return typeList;
		}

		@Override
		protected void initView(int position, int itemViewType, View v, ViewGroup parent, String item) {
			TextView name = (TextView) v.findViewById(R.id.tv_name);
			TextView open = (TextView) v.findViewById(R.id.open_file);
			name.setText(item);
			if (TextUtils.isEmpty(grdabz) || "null".equals(grdabz)) { //若未创建档案
				switch (Integer.parseInt(xb)) {
					case 1:
						if (position > 0) {
							open.setVisibility(View.VISIBLE);
							name.setTextColor(getResources().getColor(R.color.txtgrey));
						} else {
							open.setVisibility(View.GONE);
							name.setTextColor(Color.BLACK);
						}
						break;
					case 2:
						if (position > 1) {
							open.setVisibility(View.VISIBLE);
							name.setTextColor(getResources().getColor(R.color.txtgrey));
						} else {
							open.setVisibility(View.GONE);
							name.setTextColor(Color.BLACK);
						}
						break;
				}
			} else { //创建成功时,只有远程影像, 慢病随访, 就诊记录不能点击
				open.setVisibility(View.GONE);
				name.setTextColor(Color.BLACK);
				if (lockedTypes.contains(item)) {
					open.setVisibility(View.VISIBLE);
					name.setTextColor(getResources().getColor(R.color.txtgrey));
				}
			}
		}
	}


	private void initTitle() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled: it opens MainActivity with fragmentId 3 and
		// finishes this screen. Returning true stops the default back handling; other keys return
		// false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent(MyRecordAcitivity.this, MainActivity.class);
			intent.putExtra("fragmentId", 3);
			startActivity(intent);
			finish();
			return true;
		}
		return false;
	}

	//-- get user info
	private void getUserInfo(String token, String sign, String jmid, ResultBean<String> resultBean) {
		showProgress("网络加载中...");
		// Path form is yhzx/{token}/{sign}/getJmCzyh/{jmid}, with jmid carried in the URL path.
		String url = App.getUrl() + "yhzx/" + token + "/" + sign + "/getJmCzyh" + "/" + jmid;
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.optString("code");
					if ("0".equals(code)) {
						// Reads result.grdabz. A non-zero code skips the callback and leaves
						// grdabz as it was.
						String grdabz = object.optJSONObject("result").optString("grdabz");
						resultBean.setData(grdabz);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Log.e(TAG, "getUserInfo-Error:" + throwable.getMessage());
				dismissProgress();
			}

			@Override
			public void onCancelled(CancelledException e) {
				dismissProgress();
			}

			@Override
			public void onFinished() {
				// The progress dialog opened at the start is closed here, as well as on error and
				// on cancel.
				dismissProgress();
			}
		});
	}

	private void getPhone(String jmid, HealthResultBean<String, String> resultBean) {
		// POST with jmid in the body. Unlike getUserInfo, no progress dialog is shown and sign is
		// fixed in the path.
		String url = App.getUrl() + "yhzx/" + token + "/sign/ylsjhm";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("jmid", jmid);
		Log.e("TTTG", "MyRecord-getPhone,jmid=" + jmid);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.optString("code");
					// The second callback value is the phone number on code "0" and the server
					// message otherwise; gotoBindPhone tells them apart by the code.
					if ("0".equals(code)) {
						String sjhm = object.optString("result");
						resultBean.setData(code, sjhm);
					} else {
						String msg = object.optString("message");
						resultBean.setData(code, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Log.e("TTTG", "MyRecordyyhm-error:" + throwable.getMessage());
			}

			@Override
			public void onCancelled(CancelledException e) {}

			@Override
			public void onFinished() {}
		});
	}
}
