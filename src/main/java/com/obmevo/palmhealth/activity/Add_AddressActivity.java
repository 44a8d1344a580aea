/*
 * Screen for adding an address or editing an existing one, chosen by the "from" extra. With from
 * 101 it edits: the title reads edit, the address is prefilled, and the saved id is sent with the
 * request. With 102 the address is prefilled under the add title, and any other value starts
 * blank. The map address is joined with the typed detail and sent through AddressHttpUtil, and a
 * non-empty reply opens AddressListActivity and closes this screen.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.AddressBean;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.AddressHttpUtil;

import java.util.List;

public class Add_AddressActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private LinearLayout dzdj;
	private TextView xzdz;
	private EditText xxdz;
	private String jd, wd;
	private String dz;
	private String token;
	private String mrzt;
	private int id;
	private int from;

	@Override
	protected int getLayout() {
		return R.layout.add_address;
	}

	@Override
	protected void initView() {
		super.initView();
		xzdz = (TextView) findViewById(R.id.xzdz);
		xxdz = (EditText) findViewById(R.id.xxdz);
		tv_title = (TextView) findViewById(R.id.tv_title);
		token = getIntent().getStringExtra("token");
		dz = getIntent().getStringExtra("dz");
		// Coordinates are kept as strings. A missing extra defaults to 0 and becomes "0.0", while
		// 121.5 becomes "121.5".
		jd = getIntent().getDoubleExtra("jd", 0) + "";
		wd = getIntent().getDoubleExtra("wd", 0) + "";
		from = getIntent().getIntExtra("from", 0);
		id = getIntent().getIntExtra("id", 0);
		dzdj = (LinearLayout) findViewById(R.id.dzdj);

	}

	@Override
	protected void initData() {
		super.initData();
		// Example: from 101 gives the edit title with the address prefilled, from 102 gives the
		// add title with the address prefilled, and from 0 gives the add title with an empty
		// address.
		if (from == 101) {
			xzdz.setText(dz);
			tv_title.setText("编辑地址");
		} else {
			tv_title.setText("新增地址");
		}
		if (from == 102) {
			xzdz.setText(dz);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dzdj:
			// Opens the map picker and closes this screen.
			Intent intent_dzdj = new Intent(this, MapGaodeActivity.class);
			intent_dzdj.putExtra("token", token);
			startActivity(intent_dzdj);
			finish();
			break;
		case R.id.iv_right:
			String xzd = xzdz.getText().toString();
			String xxd = xxdz.getText().toString();
			// Rejects only when both parts are empty. For example, an empty map address plus typed
			// text "Room 3" still passes.
			if (TextUtils.isEmpty(xzd) && TextUtils.isEmpty(xxd)) {
				Toast.makeText(this, "地址不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			// The two parts are joined with no separator, so "A Road" plus "No. 5" is sent as "A
			// RoadNo. 5".
			dz = xzd + xxd;
			mrzt = "";
			// The token from preferences replaces the one taken from the intent, and a missing
			// token becomes "".
			token = 	App.getPreferences().getString("token","");
			if (from == 101) {
				showProgress("获取数据中...");
				AddressHttpUtil.load_modify_Addresslist(token, "sign", id, dz,
						jd, wd, mrzt, new ResultData<AddressBean>() {
							@Override
							public void setData(List<AddressBean> data) {
								dismissProgress();
								// getId() + "" is never empty, so any first item in the reply
								// counts as success. A failed request hands an empty list.
								if (!data.isEmpty() && !TextUtils.isEmpty(data.get(0).getId()+ "")) {
									Intent intent = new Intent(
											Add_AddressActivity.this,
											AddressListActivity.class);
									intent.putExtra("token", token);
									startActivity(intent);
									Toast.makeText(Add_AddressActivity.this,
											"地址修改成功", Toast.LENGTH_LONG).show();
									finish();
								}
							}

						});
			} else {
				showProgress("获取数据中...");
				AddressHttpUtil.load_Add_Addresslist(token, "sign", dz, jd, wd,
						mrzt, new ResultData<AddressBean>() {
							@Override
							public void setData(List<AddressBean> data) {
								dismissProgress();
								if (!data.isEmpty() && !TextUtils.isEmpty(data.get(0).getId() + "")) {
									Intent intent = new Intent(
											Add_AddressActivity.this,
											AddressListActivity.class);
									intent.putExtra("token", token);
									startActivity(intent);
									Toast.makeText(Add_AddressActivity.this,
											"地址添加成功", Toast.LENGTH_LONG).show();
									finish();
								}
							}
						});
			}
			break;
		case R.id.ib_back:
			Intent intent = new Intent(this, AddressListActivity.class);
			intent.putExtra("token", token);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed closes this screen. A fresh AddressListActivity is then started in
		// its place.
		super.onBackPressed();
		Intent intent = new Intent(this, AddressListActivity.class);
		intent.putExtra("token", token);
		startActivity(intent);
		finish();
	}
}
