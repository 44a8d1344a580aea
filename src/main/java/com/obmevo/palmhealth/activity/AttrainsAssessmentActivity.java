/*
 * Supplies the attrains_assessment layout to BaseActivity and sets the screen title after the base
 * view setup.
 */
package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.R;

/**
 * 发育评估界面
 */

public class AttrainsAssessmentActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.attrains_assessment;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("发育评估");
    }


}
