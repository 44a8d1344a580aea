package com.obmevo.palmhealth.fragment;

public class AttrainsWeightMonitorFragment extends BaseFragment {

	@Override
	protected int getLayout() {
		return 0;
	}
}
