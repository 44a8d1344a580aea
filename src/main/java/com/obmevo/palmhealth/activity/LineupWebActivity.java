/*
 * Opens the queue-call page for one resident in the shared web screen, adding the resident id and
 * the saved login token to the URL.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;

import com.obmevo.palmhealth.App;

/**
 * Queue-call (排队叫号) web page for resident "jmid": App.getWebUrl() + "lineup?jmid=&token=".
 */
public class LineupWebActivity extends BaseWebActivity {

    private String jmid;

    @Override
    protected String getPageTitle() {
        return "排队叫号";
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        jmid = getIntent().getStringExtra("jmid");
    }

    @Override
    protected void initView() {
        super.initView();
        String token = App.getPreferences().getString("token", "");
        // A missing jmid becomes an empty parameter rather than the text null.
        webview.loadUrl(App.getWebUrl() + "lineup?jmid=" + (jmid == null ? "" : jmid) + "&token=" + token);
    }
}
