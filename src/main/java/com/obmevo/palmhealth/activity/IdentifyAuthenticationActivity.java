package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

/**
 * Real-name check that binds the resident's archive for "jmid" (optional "title"). Same job as
 * BindPhoneActivity2 driven by jmid: reserved phone, SMS code, bind, or manual binding.
 */
public class IdentifyAuthenticationActivity extends BindPhoneActivity2 {

    @Override
    protected void initView() {
        Intent intent = getIntent();
        String jmid = intent.getStringExtra("jmid");
        // BindPhoneActivity2.submit and BindManualActivity read the resident only from "attentionid".
        SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
        editor.putString("attentionid", jmid);
        editor.putString("openNext", "MyAttentionFragment");
        editor.commit();
        if (intent.getStringExtra("sjhm") == null) {
            intent.putExtra("sjhm", "");
        }
        if (intent.getStringExtra("xieyiname") == null) {
            intent.putExtra("xieyiname", getResources().getString(R.string.agreement_realname));
        }
        super.initView();
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
    }
}
