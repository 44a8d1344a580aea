/*
 * Shows the user's saved addresses, loaded through AddressHttpUtil with the token from the
 * UserInfo preferences. Tapping a row hands back its dz, jd, wd and id as an OK result, but only
 * when the chooseAddress preference is 1. Otherwise a tap does nothing. The add button opens
 * Add_AddressActivity and closes this screen, and that screen reopens a new list when it finishes.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.adapter.AddressListAdapter;
import com.obmevo.palmhealth.bean.AddressBean;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.AddressHttpUtil;

import java.util.List;

public class AddressListActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView list;
	private AddressListAdapter adapter;
	private String token;
	private TextView tv_title;
	private ImageView iv_right;
	private ImageButton ib_back;
	private Button add_address;
	private SharedPreferences sharedPreferences;
	private AddressBean addressBean;

	@Override
	protected int getLayout() {
		return R.layout.main_address;
	}

	@Override
	protected void initView() {
		super.initView();
		list = (ListView) findViewById(R.id.address_list);
		add_address = (Button) findViewById(R.id.add_address);
		// This intent token is replaced in initData by the token saved in preferences.
		token = getIntent().getStringExtra("token");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("地址选择");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initData() {
		super.initData();
		sharedPreferences = getSharedPreferences("UserInfo", this.MODE_PRIVATE);
		// An empty string is used when no token is stored.
		token = sharedPreferences.getString("token", "");
		showProgress("获取数据中...");
		AddressHttpUtil.loadAddresslist(token, "sign",
				new ResultData<AddressBean>() {
					@Override
					public void setData(final List<AddressBean> data) {
						dismissProgress();
						Log.i("TTTG", "setData:DDD ==" + data.size());
						adapter = new AddressListAdapter(data,
								AddressListActivity.this, token);
						list.setAdapter(adapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView,
									View view, int i, long l) {
								// only return a result when the list was opened to choose an address
								if (sharedPreferences.getInt("chooseAddress",
										0) == 1) {
									// Position i indexes the fetched list directly, with no header
									// rows in between.
									AddressBean bean = data.get(i);
									Intent intent = new Intent();
									intent.putExtra("dz", bean.getDz());
									intent.putExtra("jd", bean.getJd());
									intent.putExtra("wd", bean.getWd());
									intent.putExtra("id", bean.getId());
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						});
					}

				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_address:
			Intent intent = new Intent(this, Add_AddressActivity.class);
			intent.putExtra("token", token);
			startActivity(intent);
			// This screen closes so the add screen can start a new list when it returns.
			finish();
			break;
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}

}
