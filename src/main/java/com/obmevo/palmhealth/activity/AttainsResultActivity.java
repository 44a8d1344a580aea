/*
 * Shows the development result layout and sets its title after the base view setup.
 */
package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.R;

public class AttainsResultActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.development_result;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("发育结果");
    }
}
