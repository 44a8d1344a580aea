/*
 * Lists one resident's stored readings of a single sign type, newest first, read from the user
 * database. initParams takes the resident id and type from the bundle, and onSaveInstanceState
 * writes them back under the same keys. initData queries the rows and hands them to the inner
 * adapter. For each row the adapter shows a source icon, a formatted value and a reformatted
 * monitoring time.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.framework.util.DateUtil;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Physiology;

import java.util.List;

/**
 * 体征历史
 */
public class PhysiologyHistoryListActivity extends BaseListActivity {
	public static final String INTENT_RESIDENT_ID = "resident id";
	public static final String INTENT_TYPE = "type";

	private String residentId;
	private int type;
	private List<Physiology> physiologies;
	private TextView tv_title;
	private ImageButton ib_back;
	private ImageView iv_right;
	private TextView tvUnit;

	@Override
	protected void initParams(Bundle params) {
		super.initParams(params);
		// A missing type key gives 0 from getInt, and the query then uses 0 as the type.
		residentId = params.getString(INTENT_RESIDENT_ID);
		type = params.getInt(INTENT_TYPE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the keys initParams reads, so a bundle saved here holds the values it
		// expects.
		outState.putString(INTENT_RESIDENT_ID, residentId);
		outState.putInt(INTENT_TYPE, type);
	}

	@Override
	protected int getLayout() {
		return R.layout.physiology_history_list;
	}

	@Override
	protected void initView() {
		super.initView();
		initTitle();
		tvUnit = (TextView) findViewById(R.id.physiology_history_list_unit);
	}

	@Override
	protected void initData() {
		super.initData();
		tvUnit.setText(Physiology.getChineseUnit(type));
		// The type is bound as a string argument, and ordering by monitoringTime desc puts the
		// latest reading first. physiologies must be set before the adapter is built, because
		// getItems returns this field.
		physiologies = DatabaseUtil.query(getUserDatabase(), Physiology.class, "residentId = ? and type = ?",
				new String[] { residentId, String.valueOf(type) }, "monitoringTime desc");
		setListAdapter(new Adapter());
	}

	private class Adapter extends BaseAdapter<Physiology> {

		@Override
		public List<Physiology> getItems() {
			return physiologies;
		}

		@Override
		protected View getLayout(int itemViewType, int position) {
			return PhysiologyHistoryListActivity.this.inflate(R.layout.physiology_history_list_item);
		}

		@Override
		protected void initView(int position, int viewType, View view, ViewGroup parent, Physiology item) {
			TextView tvPhysiology = (TextView) view.findViewById(R.id.physiology_history_list_item_physiology);
			TextView tvTime = (TextView) view.findViewById(R.id.physiology_history_list_item_time);

			// 体征来源
			int left = 0;
			// Input methods 0 and 1 each pick an icon; any other value leaves left at 0, which
			// draws no icon. A doctor-entered record (inputPerson 2) overrides either icon.
			switch (item.getInputMethod()) {
			case 0:// 手动录入
				left = R.drawable.physiology_history_list_item_manual;
				break;
			case 1:// 仪器监测
				left = R.drawable.physiology_history_list_item_auto;
				break;
			}
			if (item.getInputPerson() == 2) {// 医生代填
				left = R.drawable.physiology_history_list_item_doctor;
			}
			tvPhysiology.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);

			// 内容，时间
			String physiology = "";
			// Type 1 shows systolic/diastolic, so 120 and 80 give "120/80". Type 2 joins whichever
			// glucose fields are non-empty, in the order 空腹, 餐后, 随机. Any other type shows an empty
			// string.
			switch (item.getType()) {
			case 1:
				physiology = item.getSystolic() + "/" + item.getDiastolic();
				break;
			case 2:
				// Example: beforeMeal "5.6", an empty afterMeal and autoGlucose "7.1" reach the
				// second 随机 branch and give "空腹5.6/随机7.1". With all three fields empty the text
				// stays blank.
				if (TextUtils.isEmpty(item.getAutoGlucose())) {
					if (TextUtils.isEmpty(item.getBeforeMeal()) && !TextUtils.isEmpty(item.getAfterMeal())) {
						physiology = "餐后" + item.getAfterMeal();

					} else if (!TextUtils.isEmpty(item.getBeforeMeal()) && TextUtils.isEmpty(item.getAfterMeal())) {
						physiology = "空腹" + item.getBeforeMeal();

					} else if (!TextUtils.isEmpty(item.getBeforeMeal()) && !TextUtils.isEmpty(item.getAfterMeal())) {
						physiology = "空腹" + item.getBeforeMeal() + "/餐后" + item.getAfterMeal();

					} else if (TextUtils.isEmpty(item.getBeforeMeal()) && TextUtils.isEmpty(item.getAfterMeal())) {
					}
				} else if (!TextUtils.isEmpty(item.getAutoGlucose())) {
					if (TextUtils.isEmpty(item.getBeforeMeal()) && !TextUtils.isEmpty(item.getAfterMeal())) {
						physiology = "餐后" + item.getAfterMeal() + "/随机" + item.getAutoGlucose();

					} else if (!TextUtils.isEmpty(item.getBeforeMeal()) && TextUtils.isEmpty(item.getAfterMeal())) {
						physiology = "空腹" + item.getBeforeMeal() + "/随机" + item.getAutoGlucose();

					} else if (!TextUtils.isEmpty(item.getBeforeMeal()) && !TextUtils.isEmpty(item.getAfterMeal())) {
						physiology = "空腹" + item.getBeforeMeal() + "/餐后" + item.getAfterMeal() + "/随机"
								+ item.getAutoGlucose();

					} else if (TextUtils.isEmpty(item.getBeforeMeal()) && TextUtils.isEmpty(item.getAfterMeal())) {
						physiology = "随机" + item.getAutoGlucose();

					}
				}
				break;
			}

			tvPhysiology.setText(physiology);

			String mDate = item.getMonitoringTime();
			// A value with a colon has a time part: it is parsed as yyyy-MM-dd HH:mm:ss and shown
			// with hours and minutes. Otherwise only yyyy-MM-dd is parsed and just the date is
			// shown. The monitoring time must be non-null.
			if (mDate.contains(":")) {// 时间格式是否包含：分隔符
				mDate = DateUtil.getDateString(DateUtil.getDate(mDate, "yyyy-MM-dd HH:mm:ss"), "yy年MM月dd日 HH:mm");
			} else {
				mDate = DateUtil.getDateString(DateUtil.getDate(mDate, "yyyy-MM-dd"), "yy年MM月dd日");
			}
			tvTime.setText(mDate);
		}
	}

	private void initTitle() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The title is left empty, and the back button finishes the screen.
		tv_title.setText("");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
