/*
 * Shows a "检查记录" grid whose adapter inflates check_item for each cell. getCount is fixed at 5 and
 * no data is bound, so the grid always shows five identical layout copies.
 */
package com.obmevo.palmhealth.activity;

import android.view.View;
import android.widget.GridView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.BaseAdapter;

public class CheckActivity extends BaseActivity {

	private GridView gvGrid;
	private Adapter adapter;

	@Override
	protected int getLayout() {
		return R.layout.activity_check;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("检查记录");
		gvGrid = (GridView)findViewById(R.id.check_grid);
	}

	@Override
	protected void initData() {
		adapter = new Adapter();
		gvGrid.setAdapter(adapter);
	}

	private class Adapter extends BaseAdapter<View, Object> {

		@Override
		protected View getLayout() {
			return CheckActivity.this.inflate(R.layout.check_item);
		}

		@Override
		public int getCount() {
			return 5;
		}
	}
}
