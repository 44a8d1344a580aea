/*
 * Shows a fixed list of three identical assessment records that are built in memory rather than
 * loaded from anywhere. initView sets the title and hides the right-hand icon. It then fills the
 * list through initData before it attaches the inner adapter. The adapter reads that same list
 * field for its count and items. It binds each record's date, year, height, weight and summary
 * text into one inflated row.
 */
package com.obmevo.palmhealth.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.AssessmentHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class AssessmentHistoryActivity extends BaseActivity {
	private TextView tv_title;
	private ImageView iv_right;
	private ImageButton ib_back;
	private ListView listView;
	private List<AssessmentHistoryItem> list;

	@Override
	protected int getLayout() {
		return R.layout.assessment_history;
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("评估历史");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		// The list must exist before setAdapter, because the adapter's getCount calls list.size()
		// directly.
		initData();
		listView = (ListView) findViewById(R.id.listview);
		Adapter adapter = new Adapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		super.initData();
		// All three records carry the same values, so every row renders the same text.
		AssessmentHistoryItem item1 = new AssessmentHistoryItem("09/02", "2016", "身高：120cm；", "体重：50kg；", "总体评估：你家宝宝身高、体重都正常；但部分行为还有些欠缺，请加强锻炼。");
		AssessmentHistoryItem item2 = new AssessmentHistoryItem("09/02", "2016", "身高：120cm；", "体重：50kg；", "总体评估：你家宝宝身高、体重都正常；但部分行为还有些欠缺，请加强锻炼。");
		AssessmentHistoryItem item3 = new AssessmentHistoryItem("09/02", "2016", "身高：120cm；", "体重：50kg；", "总体评估：你家宝宝身高、体重都正常；但部分行为还有些欠缺，请加强锻炼。");
		// A new ArrayList replaces the field on each call instead of appending, and the adapter
		// sees it because it reads the field.
		list = new ArrayList<AssessmentHistoryItem>();
		list.add(item1);
		list.add(item2);
		list.add(item3);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click forwarded here closes the screen after the base handling, whatever view's id
		// it carries.
		finish();
	}

	private class Adapter extends BaseAdapter<AssessmentHistoryItem> {

		@Override
		protected View getLayout(int position, int index) {
			// Inflating with a null parent means the root layout parameters from the row XML are
			// not applied against the ListView.
			return LayoutInflater.from(AssessmentHistoryActivity.this).inflate(R.layout.assessment_history_item, null);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public List<AssessmentHistoryItem> getItems() {
			return list;
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the row id, so ids only stay tied to a record while the list
			// order is unchanged.
			return i;
		}

		@Override
		protected void initView(int position, int index, View convertView, ViewGroup parentView, AssessmentHistoryItem item) {
			TextView date = (TextView) convertView.findViewById(R.id.tv_date);
			TextView year = (TextView) convertView.findViewById(R.id.tv_year);
			TextView height = (TextView) convertView.findViewById(R.id.tv_height);
			TextView weight = (TextView) convertView.findViewById(R.id.tv_weight);
			ImageView detail = (ImageView) convertView.findViewById(R.id.iv_detail);
			TextView zongTiPingGu = (TextView) convertView.findViewById(R.id.tv_zongti_pinggu);
			date.setText(item.getDate());
			year.setText(item.getYear());
			height.setText(item.getHeight());
			weight.setText(item.getWeight());
			zongTiPingGu.setText(item.getZongti_pinggu());
			detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
}
