/*
 * Shows a child-care tool list holding a single development-assessment entry. Tapping an entry's
 * view opens DevelopmentTestActivity, and the back button closes the screen.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.HealthToolListView;

import java.util.ArrayList;
import java.util.List;

public class CareBabyActivity extends BaseActivity{
	private TextView tv_title;
	private ImageView iv_right;
	private ImageButton ib_back;

	private HealthToolListView listView;
	private ImageView icon;
	private List<HealthToolListView.HealthToolBean> list;
	@Override
	protected int getLayout() {
		return R.layout.health_tool_acitivy;
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("呵护宝贝");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		ib_back = (ImageButton) findViewById(R.id.ib_back);

		listView = (HealthToolListView) findViewById(R.id.listview);
		icon = (ImageView) findViewById(R.id.icon);
		// onItemViewClicked ignores which bean was tapped, so every entry opens the same test
		// screen, while plain row clicks do nothing.
		listView.setHealthToolListener(new HealthToolListView.HealthToolListener() {
			@Override
			public void onItemClicked(View view, int pisition, long id) {

			}

			@Override
			public void onItemViewClicked(HealthToolListView.HealthToolBean bean, View view) {
				Intent intent = new Intent(CareBabyActivity.this,DevelopmentTestActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button id is handled; any other id falls through to default.
		switch (v.getId()) {
		case R.id.ib_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		// icon and listView are assigned in initView, so this must run after it; the list is
		// rebuilt from scratch and handed to updateList.
		super.initData();
		icon.setImageResource(R.drawable.hehubaobei);
		list = new ArrayList<>();
		HealthToolListView.HealthToolBean bean = new HealthToolListView.HealthToolBean();
		bean.imgRes = R.drawable.health_tool_attains;
		bean.name = "发育评估";
		list.add(bean);
		listView.updateList(list);
	}
}
