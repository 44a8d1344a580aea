/*
 * An activity with no behaviour of its own; getLayout returns 0.
 */
package com.obmevo.palmhealth.activity;

import android.view.View;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayout() {
        return 0;
    }
}
