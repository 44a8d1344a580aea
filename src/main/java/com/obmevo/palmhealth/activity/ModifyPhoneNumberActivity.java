/*
 * Shows a phone-number entry screen titled "手机号". The back button closes it, and the right-hand
 * text closes it only when the field holds text; an empty field leaves the screen open.
 */
package com.obmevo.palmhealth.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

/**
 * 修改手机号
 */
public class ModifyPhoneNumberActivity extends BaseActivity {

    private TextView tv_title, tv_right;
    private ImageButton ib_back;
    private EditText et_phone;

    @Override
    protected int getLayout() {
        return R.layout.activity_modify_number;
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("手机号");
        tv_right = (TextView) findViewById(R.id.tv_right);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        et_phone = (EditText) findViewById(R.id.et_phone);

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this switch acts on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_right:
                String number = et_phone.getText().toString();
                // Empty or whitespace-free empty text keeps the screen open; any entered text
                // closes it.
                if (!TextUtils.isEmpty(number)) {

                    finish();
                }
                break;
        }
    }
}
