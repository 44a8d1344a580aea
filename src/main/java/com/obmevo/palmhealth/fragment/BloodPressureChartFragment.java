/*
 * Chart fragment with a blood pressure title whose login and bind flags are both on.
 */
package com.obmevo.palmhealth.fragment;

public class BloodPressureChartFragment extends ChartFragment {
	
	public BloodPressureChartFragment() {
		super("血压趋势图");
	}

	@Override
	protected boolean isNeedLogin() {
		return true;
	}
	
	@Override
	protected boolean isNeedBind() {
		return true;
	}
}
