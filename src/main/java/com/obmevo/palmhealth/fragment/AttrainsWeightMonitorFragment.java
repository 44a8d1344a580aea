/*
 * Fragment that only supplies the weight monitor layout to the base fragment.
 */
package com.obmevo.palmhealth.fragment;

import com.obmevo.palmhealth.R;

public class AttrainsWeightMonitorFragment extends BaseFragment {

	@Override
	protected int getLayout() {
		return R.layout.attrains_weight_monitor;
	}
}
