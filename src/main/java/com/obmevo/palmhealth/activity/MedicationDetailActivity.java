/*
 * Shows a drug's details from the "drug" serializable extra and titles the screen with its name.
 */
package com.obmevo.palmhealth.activity;

import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Drug;

public class MedicationDetailActivity extends BaseActivity {

	@Override
	protected int getLayout() {
		return R.layout.medication_colloction_detail;
	}

	@Override
	protected void initView() {
		super.initView();
		// Opened from the medication guide without a drug, the title stays 阿美斯.
		setTitle("阿美斯");
		// Without the extra, the text views keep their layout text; with it, the title and the
		// four text views take mc, scqy, ml2 and syz from the Drug.
		Drug drug = (Drug) getIntent().getSerializableExtra("drug");
		if (drug != null) {
			setTitle(drug.getMc());
			((TextView) findViewById(R.id.medication_detail_name)).setText(drug.getMc());
			((TextView) findViewById(R.id.medication_detail_scqy)).setText(drug.getScqy());
			((TextView) findViewById(R.id.medication_detail_ml2)).setText(drug.getMl2());
			((TextView) findViewById(R.id.medication_detail_syz)).setText(drug.getSyz());
		}
	}


}
