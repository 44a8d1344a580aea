/*
 * Shows the login layout and adds no behaviour of its own.
 */
package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.R;

public class ServiceListActivity extends BaseActivity {

    @Override
    protected int getLayout() {

        return R.layout.activity_login;
    }

}
