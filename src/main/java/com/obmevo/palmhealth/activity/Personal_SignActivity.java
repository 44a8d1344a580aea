/*
 * Declares a BaseActivity subclass holding a WWebView field and supplying its layout id.
 */
package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.widget.WWebView;

public class Personal_SignActivity extends BaseActivity {
	private WWebView mWebView;

	@Override
	protected int getLayout() {
		return 0;
	}

}
