/*
 * Fragment that shows the fat assessment layout and, once its view is built, sets the hosting
 * activity's title.
 */
package com.obmevo.palmhealth.fragment;

import android.view.View;

import com.obmevo.palmhealth.R;

public class AttainsFatAssessmentFragment extends BaseFragment {

	@Override
	protected int getLayout() {
		return R.layout.attrains_fat_assessment;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		
		getActivity().setTitle("肥胖评估");
	}
}
