package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.R;

public class MedicationDetailActivity extends BaseActivity {

	@Override
	protected int getLayout() {
		return R.layout.medication_colloction_detail;
	}

	@Override
	protected void initView() {
		super.initView();
		// Fixed title, not taken from any passed data.
		setTitle("阿美斯");
	}


}
