/*
 * Screen that only supplies the login layout resource to BaseActivity.
 */
package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.R;

public class SubmitOrderActivity extends BaseActivity {
	@Override
	protected int getLayout() {
		return R.layout.activity_login;
	}

}
