package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.obmevo.palmhealth.App;

/**
 * Outpatient (门诊) web page. Extras: "jmid" (resident, "" when logged out), "type" ("1" booking,
 * "2" or absent my appointments) and "preserverUrl" (page to resume after login). The page is
 * preserverUrl, or App.getWebUrl() + "menzhen", with ?jmid=&type=&token= appended. A page that
 * needs a person calls window.android.login(), which opens LoginActivity (from 712 for booking,
 * 715 otherwise) and comes back here through the person picker.
 */
public class MenZhenActivity extends BaseWebActivity {

    private String jmid;
    private String type;
    private String preserverUrl;

    @Override
    protected String getPageTitle() {
        return "1".equals(type) ? "门诊预约" : "我的门诊预约";
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        jmid = getIntent().getStringExtra("jmid");
        type = getIntent().getStringExtra("type");
        preserverUrl = getIntent().getStringExtra("preserverUrl");
        if (jmid == null) {
            jmid = "";
        }
        if (TextUtils.isEmpty(type)) {
            type = "2";
        }
    }

    @Override
    protected void initView() {
        super.initView();
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void login() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gotoLogin();
                    }
                });
            }
        }, "android");
    }

    @Override
    protected void initData() {
        super.initData();
        String token = App.getPreferences().getString("token", "");
        String page = TextUtils.isEmpty(preserverUrl) ? App.getWebUrl() + "menzhen" : preserverUrl;
        webview.loadUrl(page + "?jmid=" + jmid + "&type=" + type + "&token=" + token);
    }

    /**
     * Login, then pick the person (booking) or use the user's own jmid; LoginActivity reopens this
     * screen at the page shown now.
     */
    private void gotoLogin() {
        String url = webview.getUrl();
        if (url != null && url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from",
                "1".equals(type) ? LoginActivity.QUICKORDERACTIVITY : LoginActivity.QUICKORDERACTIVITY_WD);
        intent.putExtra("preserverUrl", url);
        startActivity(intent);
        finish();
    }
}
