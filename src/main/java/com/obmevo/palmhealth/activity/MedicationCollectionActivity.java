/*
 * Shows a list without dividers that always has 13 rows of the medication_colloction_item layout;
 * the adapter binds no data, so every row shows the layout as inflated.
 */
package com.obmevo.palmhealth.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;

public class MedicationCollectionActivity extends BaseActivity {

	private ListView listView;
	private Adapter  adapter;
	@Override
	protected int getLayout() {
		return R.layout.listview;
	}
	
	@Override
	protected void initView() {
		super.initView();
		listView = (ListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		adapter = new Adapter();
		listView.setAdapter(adapter);
	}
	

	private class Adapter extends BaseAdapter<String> {

		@Override
		protected View getLayout(int itemViewType, int position) {
			// A fresh row is inflated each time this is called, and initView leaves it unchanged.
			return LayoutInflater.from(MedicationCollectionActivity.this).inflate(R.layout.medication_colloction_item, null);
		}

		@Override
		protected void initView(int position, int itemViewType, View v, ViewGroup parent, String item) {
			
		}

		/**
		 * The row count is fixed here rather than taken from any item list.
		 */
		@Override
		public int getCount() {
			return 13;
		}
		
	}
}
