/*
 * Classifies each scored habitus as main, trend or neither. It shows the scores in a chart and the
 * two groups as joined name lists, then passes the habituses and the ticked care types on to
 * HabitusGuideActivity. initData writes each habitus's level field, which the guide screen reads
 * from the parceled list. The questions and the resident code are only carried through saved
 * state.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.StringUtils;
import com.obmevo.palmhealth.widget.HabitusChartView;

import java.util.ArrayList;

public class HabitusResultActivity extends BaseActivity {
	private HabitusChartView chartView;
	private TextView tvMain;
	private TextView tvTrend;
	private ViewGroup vgType;

	private String residentCode;
	private ArrayList<HabitusTestActivity.Question> questions;
	private ArrayList<HabitusTestActivity.Habitus> habituses;

	public static final String INTENT_RESIDENT_CODE = "resident code";
	public static final String INTENT_QUESTIONS = "questions";
	public static final String INTENT_HABITUSES = "habituses";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(INTENT_RESIDENT_CODE, residentCode);
		outState.putParcelableArrayList(INTENT_QUESTIONS, questions);
		outState.putParcelableArrayList(INTENT_HABITUSES, habituses);
	}

	@Override
	protected void initParams(Bundle bundle) {
		residentCode = bundle.getString(INTENT_RESIDENT_CODE);
		questions = bundle.getParcelableArrayList(INTENT_QUESTIONS);
		habituses = bundle.getParcelableArrayList(INTENT_HABITUSES);
	}

	@Override
	protected int getLayout() {
		return R.layout.habitus_result;
	}

	@Override
	protected void initView() {
		super.initView();

		chartView = (HabitusChartView) findViewById(R.id.habitus_result_chart);
		tvMain = (TextView) findViewById(R.id.habitus_result_main);
		tvTrend = (TextView) findViewById(R.id.habitus_result_trend);
		vgType = (ViewGroup) findViewById(R.id.habitus_result_type);
	}

	@Override
	protected void initData() {
		ArrayList<String> mains = new ArrayList<>();
		ArrayList<String> trends = new ArrayList<>();
		// The 平和质 habitus needs a score of at least 17. It is main only when every other habitus
		// scores 8 or less, and trend when every other scores 10 or less. For example, 18 with
		// another habitus at 9 becomes trend, and with one at 11 it becomes neither. Any other
		// habitus is main from 11 up and trend at 9 or 10.
		for (HabitusTestActivity.Habitus habitus : habituses) {
			// 平和质
			if (habitus.name.equals("平和质")) {
				if (habitus.score >= 17) {
					boolean isMain = true;
					boolean isTrend = true;
					 for (HabitusTestActivity.Habitus h : habituses) {
						 if (!h.name.equals("平和质")) {
							 if (h.score > 8) {
								 isMain = false;
							 }
							 if (h.score > 10) {
								 isTrend = false;
							 }
						 }
					 }
					 if (isMain) {
						 habitus.level = HabitusTestActivity.Habitus.LEVEL_MAIN;
						 mains.add(habitus.name);
					 }
					 else if (isTrend) {
						 habitus.level = HabitusTestActivity.Habitus.LEVEL_TREND;
						 trends.add(habitus.name);
					 }
				}
			}
			else {
				if (habitus.score >= 11) {
					habitus.level = HabitusTestActivity.Habitus.LEVEL_MAIN;
					mains.add(habitus.name);
				}
				else if (habitus.score >= 9 && habitus.score <= 10) {
					habitus.level = HabitusTestActivity.Habitus.LEVEL_TREND;
					trends.add(habitus.name);
				}
			}
		}

		// The chart gets the list after the levels have been set.
		chartView.setData(habituses);
		tvMain.setText("主要体质是：" + StringUtils.componentsJoinedByString(mains, "、"));
		tvTrend.setText("倾向体质是：" + StringUtils.componentsJoinedByString(trends, "、"));
	}

	private void clickGuide() {
		ArrayList<String> types = new ArrayList<>();
		// Every child of vgType is cast to CheckBox. A ticked box's label text becomes the type
		// name that HabitusGuideActivity matches against the guide type attributes.
		for (int i = 0; i < vgType.getChildCount(); i++) {
			CheckBox cbType = (CheckBox) vgType.getChildAt(i);
			if (cbType.isChecked()) {
				types.add(cbType.getText().toString());
			}
		}

		// With no ticked type the guide screen would have nothing to list, so the user is prompted
		// instead.
		if (types.isEmpty()) {
			Toast.makeText(this, "请选择调养类型", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, HabitusGuideActivity.class);
		intent.putParcelableArrayListExtra(HabitusGuideActivity.INTENT_HABITUSES, habituses);
		intent.putStringArrayListExtra(HabitusGuideActivity.INTENT_TYPES, types);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.habitus_result_guide:
				clickGuide();
				break;
		}
	}
}
