/*
 * Shows the real-name agreement in a WWebView, loaded from agreement.html in the app's assets,
 * with a fixed title and the right-hand icon hidden. The back button closes the screen.
 */
package com.obmevo.palmhealth.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.WWebView;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {
    private String xieyiname;
    private String type;

    private ImageView iv_right;
    private TextView tv_title;
    private WWebView webview;

    @Override
    protected int getLayout() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        webview = (WWebView) findViewById(R.id.webview);
        // The agreement name and type are read from the launching intent and stored in fields.
        xieyiname = getIntent().getStringExtra("xieyiname");
        type = getIntent().getStringExtra("xieyitype");
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("健康舟山实名认证协议");
        iv_right.setVisibility(View.GONE);
        // The built-in zoom controls are turned off, so the page shows without zoom buttons.
        webview.getSettings().setBuiltInZoomControls(false);
        webview.loadUrl("file:///android_asset/agreement.html");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Back just closes this screen, returning to whichever screen opened it.
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }
}
