/*
 * Shows a web page inside the fragment's WebView: the app's web base URL plus signDoc.html, with
 * the stored token and jmid as query parameters and type fixed at 5. initView finds the view,
 * initData reads the saved values and loads the page, and onDestroy tears the WebView down and
 * clears session cookies. The custom client logs each page start without its query and dismisses
 * its progress dialog when a page finishes. initData relies on mWebView already having been set by
 * initView.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.WWebView;
import com.obmevo.palmhealth.widget.dialog.MProgressDialog;

public class MyDoctorFragment extends BaseFragment {

    private SharedPreferences sp;
    private String token,jmid;

    private WWebView mWebView;

    @Override
    protected int getLayout() {
        return R.layout.fragment_mine_doctor;
    }

    @Override
    protected boolean isNeedLogin() {
        return false;
    }

    @Override
    protected boolean isNeedBind() {
        return false;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        mWebView = (WWebView) v.findViewById(R.id.webview);
    }


    @Override
    protected void initData() {
        super.initData();
        sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Missing keys give empty strings, so the page still loads with token= and jmid= present
        // but empty.
        token = sp.getString("token","");
        jmid = sp.getString("jmid","");

        String url = App.getWebUrl() + "signDoc.html?token="+token+"&jmid="+jmid+"&type=5";
        // The URL carries the login token, so it is not logged
        Log.i("TTTG", "initData");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // JavaScript stays on for the life of the view and is switched off again in onDestroy
        // before the view is destroyed.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        mWebView.setWebViewClient(new MWebViewClients(getActivity()));
        mWebView.loadUrl(url);

    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // The WebView is detached from its parent first, so it is no longer in the view tree
            // when destroy() runs.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            // createInstance must come before CookieSyncManager.getInstance(), which throws if no
            // instance exists; removeSessionCookie then drops the cookies that last only for the
            // session.
            CookieSyncManager.createInstance(getActivity());
            CookieManager.getInstance();
            CookieSyncManager.getInstance().sync();
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearCache(true);
            // Any error from destroy() is swallowed so super.onDestroy() still runs, and the field
            // is nulled so the null check above skips a second teardown.
            try {
                mWebView.destroy();
            } catch (Throwable ex) {
            }
            mWebView = null;
        }
        super.onDestroy();
    }

    private class MWebViewClients extends WebViewClient {
        private Context context;
        private MProgressDialog dialog;

        public MWebViewClients(Context context) {
            this.context = context;
            dialog = new MProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Leave out the query, which may hold the login token
            int query = url == null ? -1 : url.indexOf('?');
            Log.i("TTTG", "ONPEGEF===" + (query < 0 ? url : url.substring(0, query)));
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


}
