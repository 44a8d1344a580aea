/*
 * Shows the name, ID number and phone passed in the intent so the user can confirm them.
 * Confirming asks UserService.sendSmsCode for a code using the incoming key, then opens
 * IdentifyNumActivity for a result with the returned key, the phone and method "addMember". A
 * successful result returns the user to AddFamilyActivity with the verification screen's extras.
 * The wrong button dials a fixed number instead.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.DialUtil;
import com.obmevo.palmhealth.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class AuthorizeActivity extends BaseActivity implements View.OnClickListener {
    private TextView authorize_change_textview;
    private Button authorize_correct_button;
    private Button authorize_wrong_button;
    private TextView authorize_name_textview;
    private TextView authorize_idcard_textview;
    private TextView authorize_phone_textview;
    /**
     * Request code that onActivityResult uses to recognise the verification screen's reply.
     */
    private static int IDENTIFY = 1;
    /**
     * The phone and key from the intent are kept in fields for the click handler.
     */
    private String phoneString;
    private String keyString;

    @Override
    protected int getLayout() {
        return R.layout.activity_authorize;
    }

    @Override
    protected void initView() {
        super.initView();
        authorize_change_textview = (TextView) findViewById(R.id.authorize_change);
        authorize_correct_button = (Button) findViewById(R.id.authorize_correct);
        authorize_wrong_button = (Button) findViewById(R.id.authorize_wrong);
        authorize_name_textview = (TextView) findViewById(R.id.authorize_name);
        authorize_idcard_textview = (TextView) findViewById(R.id.authorize_idcard);
        authorize_phone_textview = (TextView) findViewById(R.id.authorize_phone);
    }

    @Override
    protected void initParams(Bundle parms) {
        super.initParams(parms);
    }

    @Override
    protected void initData() {
        super.initData();
        String name = getIntent().getStringExtra("name");
        String idcard = getIntent().getStringExtra("idcard");
        phoneString = getIntent().getStringExtra("phone");
        keyString = getIntent().getStringExtra("key");
        // A phone value longer than 11 characters, such as a 12-character string, switches the
        // screen to its change prompt. This hides the confirm button and relabels the wrong
        // button.
        if (phoneString.length() > 11) {
            authorize_change_textview.setVisibility(View.VISIBLE);
            authorize_correct_button.setVisibility(View.GONE);
            authorize_wrong_button.setText(getResources().getString(R.string.bind_wrong_change));
        }

        // Each resource string is a format whose placeholder takes the value. The result is
        // rendered as HTML, so any markup in the resource styles the text.
        String formatString = getResources().getString(R.string.authorize_name);
        String finalString = String.format(formatString, name);
        authorize_name_textview.setText(Html.fromHtml(finalString));
        formatString = getResources().getString(R.string.authorize_idcard);
        finalString = String.format(formatString, idcard);
        authorize_idcard_textview.setText(Html.fromHtml(finalString));
        formatString = getResources().getString(R.string.authorize_phone);
        finalString = String.format(formatString, phoneString);
        authorize_phone_textview.setText(Html.fromHtml(finalString));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.authorize_correct:
                Map<String, Object> map = new HashMap<>();
                map.put("key", keyString);
                new DataLoader(this).setService("UserService").setMethod("sendSmsCode")
                        .setParams(map)
                        .setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
                            @Override
                            public void onLogicSuccess(DataLoader loader, String data) {
                                // The key returned by sendSmsCode, not the incoming one, is passed
                                // to the verification screen.
                                String keysString = JsonUtils.from(data).optString("key");
                                Intent intent = new Intent(AuthorizeActivity.this, IdentifyNumActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("key", keysString );
                                bundle.putString("phone", phoneString);
                                bundle.putString("method","addMember");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, IDENTIFY);
                            }
                        }).load();
                break;
            case R.id.authorize_wrong:
                DialUtil.dial(this, "0000-00000000");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code IDENTIFY counts. A cancelled or other result leaves
        // this screen as it is.
        if (requestCode == IDENTIFY && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, AddFamilyActivity.class);
            // 清除栈中其上的界面并复用已有实例
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Forwards the verification screen's extras to AddFamilyActivity. This requires the
            // result intent to be non-null.
            intent.putExtras(data.getExtras());
            startActivity(intent);
        }
    }
}
