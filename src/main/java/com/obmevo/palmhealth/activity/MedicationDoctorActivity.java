/*
 * Shows a list titled 我的医嘱, without dividers, that always has 12 rows of the
 * medication_doctor_item layout; the adapter binds no data, so every row shows the layout as
 * inflated.
 */
package com.obmevo.palmhealth.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;

public class MedicationDoctorActivity extends BaseActivity {

	private ListView listView;
	private Adapter  adapter;
	@Override
	protected int getLayout() {
		return R.layout.listview;
	}
	
	@Override
	protected void initView() {
		super.initView();
		setTitle("我的医嘱");
		listView = (ListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		adapter = new Adapter();
		listView.setAdapter(adapter);
	}
	

	private class Adapter extends BaseAdapter<String> {

		@Override
		protected View getLayout(int itemViewType, int position) {
			// A fresh row is inflated each time this is called, and initView leaves it unchanged.
			return LayoutInflater.from(MedicationDoctorActivity.this).inflate(R.layout.medication_doctor_item, null);
		}

		@Override
		protected void initView(int position, int itemViewType, View v, ViewGroup parent, String item) {
			
		}

		@Override
		public int getCount() {
			// The row count is fixed here rather than taken from any item list.
			return 12;
		}
		
	}
}
