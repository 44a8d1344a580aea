/*
 * Shows the activity_medication_advice layout with no further setup.
 */
package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.R;

public class MedicationAdviceActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_medication_advice;
    }
}
