/*
 * Supplies the attrains_evaluation layout to BaseActivity and, after the base setup, uses the
 * assessment screen's title.
 */
package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.R;

public class AttrainsEvaluationActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.attrains_evaluation;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("发育评估");
    }


}
