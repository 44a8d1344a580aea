/*
 * Shows one person's health record in a WWebView and picks the page from the intent's type. With
 * -1 it asks a config endpoint for a base address and loads it with token and jmid. With -2 it
 * loads ycfzzjdIndex by ID number, and with any other value (default 0) it loads ebfbDaxx with
 * record number, jmid, type, ID number and token. When there is no record number, an underlined
 * notice either offers to open one or says the request is pending. Back first runs the page's
 * pageback() script and closes only on a later press, and onDestroy detaches and tears down the
 * WebView and clears cookies.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.interFace.HealthResultBean;
import com.obmevo.palmhealth.widget.WWebView;
import com.obmevo.palmhealth.widget.dialog.MProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 健康档案
 */
public class HealthRecordDetailActivity extends BaseActivity {


    private TextView tv;
    private WWebView mWebView;
    private String grdabz;
    private String jmid;
    private String sfzh;
    private int type;
    private String url;
    private SharedPreferences sp;
    private String token;
    private ImageButton ib_back;
    private TextView tv_title;
    private ImageView iv_right;
    private String zt;
    private String title;
    /**
     * False means the next back press calls the page's pageback() script instead of closing, and
     * that press sets it true. After each direct load it takes the value of canGoBack().
     */
    private boolean pageBackDone;

    @Override
    protected int getLayout() {
        return R.layout.activity_health_record_detail;
    }


    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        grdabz = getIntent().getStringExtra("grdabz");
        jmid = getIntent().getStringExtra("jmid");
        sfzh = getIntent().getStringExtra("sfzh");
        type = getIntent().getIntExtra("type", 0);
        zt = getIntent().getStringExtra("zt");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same extras under the same keys.
        super.onSaveInstanceState(outState);
        outState.putString("grdabz", grdabz);
        outState.putString("jmid", jmid);
        outState.putString("sfzh", sfzh);
        outState.putString("zt", zt);
        outState.putInt("type", type);
        if("zhoushanjiankang".equals("zhoushanjiankang")){
            outState.putString("title", title);
        }
    }


    @Override
    protected void initView() {
        super.initView();
        initTitle();
        tv_title.setText(title);
        tv = (TextView) findViewById(R.id.textview);
        mWebView = (WWebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        // Zoom controls are enabled only for the server-configured page (type -1).
        if (type == -1) {
            webSettings.setBuiltInZoomControls(true);
        } else {
            webSettings.setBuiltInZoomControls(false);
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("zhoushanjiankang".equals("zhoushanjiankang")){
                    // The notice link opens IdentifyAuthenticationActivity with jmid and then
                    // closes this screen.
                    Intent intent = new Intent(HealthRecordDetailActivity.this, IdentifyAuthenticationActivity.class);
                    intent.putExtra("jmid", jmid);
                    startActivity(intent);
                    finish();
                }else {
                    Intent intent = new Intent(HealthRecordDetailActivity.this, BindPhoneActivity2.class);
                intent.putExtra("sjhm", "");
                intent.putExtra("jmid", jmid);
                startActivity(intent);
                finish();
                }
            }
        });
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-step back as onBackPressed: the first press asks the page to step back,
                // and a later press closes.
                if (!pageBackDone) {
                    mWebView.loadUrl("javascript:pageback()");
                    pageBackDone = true;
                } else {
                    finish();
                }

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing or "null" record number shows the notice, and zt then picks the text. zt must
        // be numeric here, or parseInt throws. A zt of 1 shows the pending text and makes the
        // notice unclickable, while any other number shows the link to open a record.
        if (TextUtils.isEmpty(grdabz) || "null".equals(grdabz)) {
            tv.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(zt) || "null".equals(zt)) {
                tv.setText(Html.fromHtml("<u>还未开通档案无法查看，点击开通。</u>"));
                tv.setClickable(true);
            } else {
                if (Integer.parseInt(zt) == 1) {
                    tv.setText(Html.fromHtml("<u>您已申请开通档案，请耐心等待。</u>"));
                    tv.setClickable(false);
                } else {
                    tv.setText(Html.fromHtml("<u>还未开通档案无法查看，点击开通。</u>"));
                    tv.setClickable(true);
                }
            }

        } else {
            tv.setVisibility(View.GONE);
        }
        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        if (type == -1) {
            // For type -1 the address arrives asynchronously. url is built and loaded only when
            // the config code is "0"; otherwise nothing is loaded.
            getWebUrls(token, "sign", new HealthResultBean<String, String>() {
                @Override
                public void setData(String code, String result) {
                    if ("0".equals(code)) {
                        // The config result is used as the base address, e.g. a result R gives
                        // R?token=…&jmid=…&type=3.
                        url = result + "?token=" + token + "&jmid=" + jmid +
                                "&type=3";
                        mWebView.loadUrl(url);
                        pageBackDone = mWebView.canGoBack();
                    }
                }
            });
        } else if (type == -2) {
            // The notice is hidden for this page even when there is no record number.
            tv.setVisibility(View.GONE);
            url = App.getUrl() + "ycfzzjdIndex?token=" + token + "&sfzh=" + sfzh;
        } else {
            url = App.getUrl() + "ebfbDaxx?" +
                    "grdabz=" + grdabz + "&jmid=" + jmid + "&type=" + type + "&sfzh=" + sfzh + "&token=" + token;
        }
        // 只记录地址部分，不记录带 token 的参数
        Log.e("TTTG", "getWebUrl:" + (url == null ? null : url.split("\\?")[0]));

        // These settings are applied before the type -1 callback can run, so that later load also
        // gets JavaScript and MWebViewClient. For type -1, url is still null at the log line
        // above, because the callback sets it later.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MWebViewClient(this));
        // Type -1 loads from its callback instead.
        if (type != -1) {
            mWebView.loadUrl(url);
            pageBackDone = mWebView.canGoBack();
        }

    }

    @Override
    public void onBackPressed() {
        if (!pageBackDone) {
            mWebView.loadUrl("javascript:pageback()");
            pageBackDone = true;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * web加载时，一般的视图内使用的
     */
    private class MWebViewClient extends WebViewClient {
        private Context context;
        /**
         * One progress dialog per client, shown at every onPageStarted and dismissed at
         * onPageFinished.
         */
        private MProgressDialog dialog;

        public MWebViewClient(Context context) {
            this.context = context;
            dialog = new MProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            dialog.showProgress("连接中...", context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dialog.dismissProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is detached from its parent before teardown. Its JavaScript, history,
            // cache and clients are then cleared. CookieManager.removeAllCookie clears all of the
            // app's WebView cookies, not just this page's.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.clearCache(true);
            mWebView.destroy();
            try {
                mWebView.destroy();
            } catch (Throwable t) {
            }
        }
        super.onDestroy();
    }

    /**
     * 获取档案网页地址
     */
    private void getWebUrls(String token, String sign, final HealthResultBean<String, String> resultBean) {
        // Reads the RC_APP_JYJC config value. Code "0" passes result as the address, any other
        // code passes message, and callers tell the two apart by the code.
        String url = App.getUrl() + "/xtgl/" + token + "/" + sign + "/xtcs/RC_APP_JYJC";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String code = object.optString("code");
                    if ("0".equals(code)) {
                        String result = object.optString("result");
                        resultBean.setData(code, result);
                    } else {
                        String msg = object.optString("message");
                        resultBean.setData(code, msg);
                    }
                } catch (JSONException e) {
                    // A JSON parse error only prints the trace. The callback is not called, so no
                    // page loads.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network errors are only logged, with the same outcome of no page load.
                Log.e("TTTG", "getWebUrlsError:" + throwable.getMessage());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
