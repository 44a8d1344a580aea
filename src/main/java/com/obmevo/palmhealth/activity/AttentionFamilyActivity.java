/*
 * Shows a six-row list of family entries using an inflated row layout and binds no data into it.
 * Tapping a row's state image opens AttentionOtherActivity and closes this screen. The adapter's
 * item type is String, but no items are supplied or read, so every row looks the same.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;

public class AttentionFamilyActivity extends BaseActivity {
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mList;
	private Adapter adapter;
	private LinearLayout addLayout;
	/**
	 * Assigned during construction, so it refers to this activity instance.
	 */
	private Context mContext=this;

	@Override
	protected int getLayout() {
		return R.layout.swipe_listview;
	}

	@Override
	protected void initView() {
		super.initView();
		mList = (ListView) findViewById(R.id.listview);
		mSwipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.common_swipe_refresh);
		adapter = new Adapter();
		mList.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	private class Adapter extends BaseAdapter<String> {
		@Override
		protected View getLayout(int position, int index) {
			return LayoutInflater.from(AttentionFamilyActivity.this).inflate(R.layout.my_attention_family_list_item, null);
		}

		@Override
		public int getCount() {
			// The count is fixed at 6 and does not depend on any item list.
			return 6;
		}

		@Override
		protected void initView(int position, int index, View convertView, ViewGroup parentView, String item) {
			// The name, role, age and head views are looked up but left as the row layout defines
			// them.
			ImageView head=(ImageView)convertView.findViewById(R.id.head);
			TextView name=(TextView)convertView.findViewById(R.id.name);
			TextView role=(TextView)convertView.findViewById(R.id.role);
			TextView age=(TextView)convertView.findViewById(R.id.age);
			ImageView state=(ImageView)convertView.findViewById(R.id.state);
			state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent =new Intent(AttentionFamilyActivity.this, AttentionOtherActivity.class);
					startActivity(intent);
					// Finishing after the start means back from AttentionOtherActivity does not
					// return to this list.
					finish();
				}
			});
		}
	}
}
