/*
 * Base for screens that show one web page. It binds the title bar, configures the WWebView, keeps
 * link navigation inside it, and steps back through page history before leaving. Subclasses give
 * the title and load a URL into webview after super.initView(), when the field is set.
 */
package com.obmevo.palmhealth.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.WWebView;

/**
 * A web page in the attentionwebview layout (LineupWebActivity, MenZhenActivity): title from
 * getPageTitle(), no right icon, JavaScript and DOM storage on, links open in the same view, and
 * back goes back in the page's history first.
 */
public abstract class BaseWebActivity extends BaseActivity {

    /**
     * Null until initView runs; onBackPressed and onDestroy check for that.
     */
    protected WWebView webview;

    protected abstract String getPageTitle();

    @Override
    protected int getLayout() {
        return R.layout.attentionwebview;
    }

    @Override
    protected void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_title)).setText(getPageTitle());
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
                // Loading here and returning true keeps every link in this view instead of handing
                // it to another app.
                view.loadUrl(url);
                return true;
            }
        });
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
            // Taken out of its parent before destroy(), so the layout no longer holds the
            // destroyed view.
            ViewParent parent = webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webview);
            }
            webview.destroy();
        }
        super.onDestroy();
    }
}
