package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.WWebView;

/**
 * Queue-call (排队叫号) web page for resident "jmid": App.getWebUrl() + "lineup?jmid=&token=".
 */
public class LineupWebActivity extends BaseActivity {

    private WWebView webview;
    private String jmid;

    @Override
    protected int getLayout() {
        return R.layout.attentionwebview;
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        jmid = getIntent().getStringExtra("jmid");
    }

    @Override
    protected void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_title)).setText("排队叫号");
        ((ImageView) findViewById(R.id.iv_right)).setVisibility(View.INVISIBLE);
        ((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webview = (WWebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String token = App.getPreferences().getString("token", "");
        webview.loadUrl(App.getWebUrl() + "lineup?jmid=" + (jmid == null ? "" : jmid) + "&token=" + token);
    }

    @Override
    public void onBackPressed() {
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            ViewParent parent = webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webview);
            }
            webview.destroy();
        }
        super.onDestroy();
    }
}
