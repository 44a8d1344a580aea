/*
 * Shows a web page inside the app in a WWebView, under a title bar whose back button and the
 * system back key follow one shared two-step rule. initView takes the page address from the
 * web_url extra, or builds one from the configured base URL, the person extras and the stored
 * token. It then sets up the web settings and both clients and loads the page. The backHandled
 * flag links loading to back handling: while it is false, a back press runs the page's pageback()
 * script and sets the flag, and the next press closes the screen. onDestroy detaches the view and
 * tears it down.
 */
package com.obmevo.palmhealth.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.WWebView;

public class WebViewActivity extends BaseActivity {
    private WWebView webview;
    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;
    private String zt;
    private String grdabz;
    private String jmid;
    private String sfzh;
    private String sfid;
    private boolean backHandled;

    @Override
    protected int getLayout() {
        return R.layout.attentionwebview;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle();
        webview = (WWebView) findViewById(R.id.webview);
        Intent intent = getIntent();
        zt = intent.getStringExtra("zt");
        grdabz = intent.getStringExtra("grdabz");
        jmid = intent.getStringExtra("jmid");
        sfzh = intent.getStringExtra("sfzh");
        sfid = intent.getStringExtra("sfid");
        //----------从动态获取请求URL地址
        String token = App.getPreferences().getString("token", "");
        // A non-empty web_url extra is used as is. Otherwise the address is built by plain
        // concatenation, so a missing extra appears as the text null in the query string, e.g.
        // grdabz=null.
        String url = "";
        if(getIntent().getStringExtra("web_url")!=null && !"".equals(getIntent().getStringExtra("web_url"))) {
            url = getIntent().getStringExtra("web_url");
        }else{
            url = App.getUrl() + "ebfbDaxx?grdabz=" + grdabz + "&jmid=" + jmid + "&type=4&sfzh=" + sfzh + "&token=" + token;
        }
        // keep the token out of the log
        Log.e("TTTG", "***url=" + (TextUtils.isEmpty(token) ? url : url.replace(token, "***")));
        WebSettings webSettings = webview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The dialog cannot be dismissed without pressing a button, so the page's location
                // request is answered by OK (allow) or Cancel (deny). The last callback argument,
                // false, means the choice is not remembered for later requests.
                new AlertDialog.Builder(WebViewActivity.this)
                        .setMessage(origin + " 请求获取您的位置")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

        });
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // this screen instead of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webview.loadUrl(url);
        // The back rule starts from whether the view reports history right after loadUrl. A false
        // value makes the first back press go to the page script.
        backHandled = webview.canGoBack();
    }
    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("web_title") != null ? getIntent().getStringExtra("web_title"): "");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same two-step rule as onBackPressed: the first press lets the page
                // handle back through pageback(), and the second press closes the screen.
                if(!backHandled){
                    webview.loadUrl("javascript:pageback()");
                    backHandled=true;
                }else{
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if(!backHandled){
            webview.loadUrl("javascript:pageback()");
            backHandled=true;
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            // The view is removed from its parent and stopped before destroy, so it is no longer
            // attached to the window when its resources are released.
            ViewParent parent = webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webview);
            }
            webview.stopLoading();
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearHistory();
            webview.clearView();
            webview.removeAllViews();
            // Any error thrown by destroy is swallowed so that super.onDestroy still runs.
            try {
                webview.destroy();
            } catch (Throwable ex) {

            }
        }
        super.onDestroy();
    }
}
