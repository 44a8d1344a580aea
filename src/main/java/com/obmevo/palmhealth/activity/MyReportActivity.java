/*
 * Screen that only supplies its layout, activity_my_report, to BaseActivity.
 */
package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.R;

public class MyReportActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_my_report;
    }
}
