/*
 * Menu for choosing a booking item, which sends the user to the next screen based on the item
 * code, login state and launch mode. initView reads the login flag and jmid from the UserInfo
 * preferences. onResume re-reads the flag, so a login made elsewhere counts on return. Taps map to
 * codes 1 to 4, and gotoIntent picks the target. In mode 0 it goes by login state; in mode 1 it
 * first checks age and sex from the nl and xb extras of the launching intent.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.wn.utils.ToastUtils;

/**
 * 快速预约
 */
public class QuickOrderActivity extends BaseActivity {
    public static final String INTENT_TYPE = "intentType";

    private TextView tv_title;
    private ImageButton ib_back;
    private ImageView iv_right;
    private int intentType;
    private String jmid;
    private String isLogin;
    private SharedPreferences sp;

    @Override
    protected int getLayout() {
        return R.layout.quick_order;
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        // The mode comes from the launching intent rather than params and defaults to 0; only 0
        // and 1 lead anywhere in gotoIntent.
        intentType = getIntent().getIntExtra(INTENT_TYPE, 0);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("请选择预约项目");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("请选择预约项目");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // The defaults are "no" for isLogin and an empty jmid when nothing is stored.
        isLogin = sp.getString("isLogin", "no");
        jmid = sp.getString("jmid", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only isLogin is refreshed; jmid keeps its value from initView.
        isLogin = sp.getString("isLogin", "no");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menzhenyy://门诊预约
                // Only the exact value "yes" counts as logged in here. Anything else opens
                // MenZhenActivity directly with an empty jmid and type "1".
                if ("yes".equals(isLogin)) {
                    gotoIntent("门诊预约", "4");
                } else {
                    Intent intent = new Intent(QuickOrderActivity.this, MenZhenActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("jmid", "");
                    bundle.putString("type", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.ll_yunfujc://孕妇检查
                gotoIntent("孕妇检查", "1");
                break;
            case R.id.ll_childtj://儿保体检
                gotoIntent("儿保体检", "2");
                break;
            case R.id.ll_yufangjz://预防接种
                gotoIntent("预防接种", "3");
                break;
        }
    }

    private void gotoIntent(String type, String yyxmbm) {
        Intent intent;
        switch (intentType) {
            case 0:
                // Here only the exact value "no" counts as logged out, so any other stored value
                // takes the SelectJianChaRenActivity path.
                if ("no".equals(isLogin)) {
                    intent = new Intent(this, SelectOrganizationActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("yyxmbm", yyxmbm);
                    startActivity(intent);
                } else {
                    // Code 4 passes from 712 and the other codes pass 0; apart from that the two
                    // intents are the same.
                    if ("4".equals(yyxmbm)) {
                        intent = new Intent(this, SelectJianChaRenActivity.class);
                        intent.putExtra("yyxmbm", yyxmbm);
                        intent.putExtra("from", 712);
                        startActivity(intent);
                    } else {
                        intent = new Intent(this, SelectJianChaRenActivity.class);
                        intent.putExtra("yyxmbm", yyxmbm);
                        intent.putExtra("from", 0);
                        startActivity(intent);
                    }
                }

                break;
            case 1:
                // nl and xb must be numeric strings when their checks run, or parseInt throws
                // NumberFormatException. xb is parsed only for code 1.
                String nl = getIntent().getStringExtra("nl");
                String xb = getIntent().getStringExtra("xb");
                // A failed check shows a toast and returns without navigating. Example: nl "7"
                // with code 2 gives 7 > 6 and stops, while nl "6" passes. Code 1 stops when xb is
                // 1 or nl is under 16, code 3 stops above 13, and code 4 has no check.
                switch (Integer.parseInt(yyxmbm)) {
                    case 1:// 孕妇检查
                        if (Integer.parseInt(xb) == 1) {
                            ToastUtils.showLong(QuickOrderActivity.this, "你选择的项目不符合");
                            return;
                        }
                        if (Integer.parseInt(nl) < 16) {
                            ToastUtils.showLong(QuickOrderActivity.this, "你选择的项目年龄不符合");
                            return;
                        }
                        break;
                    case 2:// 儿保体检
                        if (Integer.parseInt(nl) > 6) {
                            ToastUtils.showLong(QuickOrderActivity.this, "你选择的项目年龄不符合");
                            return;
                        }
                        break;
                    case 3:// 预防接种
                        if (Integer.parseInt(nl) > 13) {
                            ToastUtils.showLong(QuickOrderActivity.this, "你选择的项目年龄不符合");
                            return;
                        }
                        break;
                }
                intent = new Intent(this, SelectOrganizationActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("yyxmbm", yyxmbm);
                // name and sfzh are passed on unchanged from the launching intent.
                intent.putExtra("name", getIntent().getStringExtra("name"));
                intent.putExtra("sfzh", getIntent().getStringExtra("sfzh"));
                startActivity(intent);
                break;
        }
    }
}
