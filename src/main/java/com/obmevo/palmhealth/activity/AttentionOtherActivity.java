/*
 * Lets the user add another person to follow. initView wires up the form, and the attention button
 * checks the name, ID number, phone and agreement in that order before postAttention sends the
 * form to the server. postAttention posts the three fields to a URL that carries the token and
 * parses the JSON reply. Only when the code is "0" does it pass a list of message, code and result
 * id to the callback. That callback stores an Attention record in the user database and closes the
 * screen.
 */
package com.obmevo.palmhealth.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Attention;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.VerificationUtil;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AttentionOtherActivity extends BaseActivity {
    private TextView tv_title;
    private ImageButton ib_back;
    private ImageView iv_right;
    private EditText name;
    private EditText sfzh;
    private EditText phone_number;
    private TextView attention;
    private CheckBox checkBox;
    /**
     * Name, ID number and phone are read again on each click and kept in fields so the
     * asynchronous callback can still use them to build the Attention record.
     */
    private String tname;
    private TextView renzhenxieyi;
    private String xieyiname;
    /**
     * Tracks the checkbox through its listener. The checkbox starts checked, so submitting is
     * allowed until the user unticks it.
     */
    private boolean agreement = false;
    private String number;
    private String tsfzh;

    @Override
    protected int getLayout() {
        return R.layout.my_attention_other;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle();
        name = (EditText) findViewById(R.id.name);
        sfzh = (EditText) findViewById(R.id.sfzh);
        phone_number = (EditText) findViewById(R.id.phone_number);
        attention = (TextView) findViewById(R.id.attention);
        renzhenxieyi = (TextView) findViewById(R.id.renzhenxieyi);
        checkBox = (CheckBox) findViewById(R.id.sure_check);
        xieyiname = getResources().getString(R.string.agreement_realname);
        renzhenxieyi.setText(xieyiname);
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreement = isChecked;
            }
        });
        // 抬起点落在右侧图标区域时取消该事件
        name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The cancel zone lies between the start of the right compound drawable
                        // and the inner edge of the right padding. For example, with width 600,
                        // total right padding 80 and right padding 16, a lift at any x between 520
                        // and 584 becomes a cancel.
                        if (event.getX() > name.getWidth() - name.getTotalPaddingRight() && event.getX() < name.getWidth() - name.getPaddingRight()) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        break;
                }
                // Returning false still hands the event on to the EditText, which then receives
                // the cancel instead of a tap.
                return false;
            }
        });
        sfzh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (event.getX() > sfzh.getWidth() - sfzh.getTotalPaddingRight() && event.getX() < sfzh.getWidth() - sfzh.getPaddingRight()) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        break;
                }
                return false;
            }
        });

        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged-in user's own ID number, stored under "sfzh". An empty value skips
                // the self-follow check.
                String sp_sfzh = App.getPreferences().getString("sfzh", "");
                tname = name.getText().toString();
                if (TextUtils.isEmpty(tname)) {
                    AttentionOtherActivity.this.showToast("姓名不能为空");
                } else {
                    tsfzh = sfzh.getText().toString();
                    if (TextUtils.isEmpty(tsfzh)) {
                        AttentionOtherActivity.this.showToast("身份证号不能为空");
                    } else if (!TextUtils.isEmpty(tsfzh) && !TextUtils.isEmpty(sp_sfzh) && tsfzh.equals(sp_sfzh)) {
                        AttentionOtherActivity.this.showToast("不能关注本人");
                    } else {
                        // An uppercase X is lowered before validation, so both the validator and
                        // the server receive the lowercase form.
                        if (tsfzh.contains("X")) {
                            tsfzh = tsfzh.replace("X", "x");
                        }
                        // validate_effective reports problems as message strings. The five
                        // messages matched below are each shown as a long toast, and any other
                        // return value counts as a valid ID number.
                        String pdsfzh = VerificationUtil.validate_effective(tsfzh);
                        if ("身份证长度必须为15或者18位！".equals(pdsfzh)) {

                            ToastUtils.showLong(AttentionOtherActivity.this, "身份证长度必须为15或者18位！");
                        } else if ("15位身份证都应该为数字，18位身份证都应该前17位应该都为数字！".equals(pdsfzh)) {

                            ToastUtils.showLong(AttentionOtherActivity.this, "15位身份证都应该为数字，18位身份证都应该前17位应该都为数字！");
                        } else if ("身份证日期验证无效！".equals(pdsfzh)) {

                            ToastUtils.showLong(AttentionOtherActivity.this, "身份证日期验证无效！");
                        } else if ("身份证地区编码错误!".equals(pdsfzh)) {

                            ToastUtils.showLong(AttentionOtherActivity.this, "身份证地区编码错误!");
                        } else if ("身份证最后一位校验码有误！".equals(pdsfzh)) {

                            ToastUtils.showLong(AttentionOtherActivity.this, "身份证最后一位校验码有误！");
                        } else {

                            number = phone_number.getText().toString();
                            if (TextUtils.isEmpty(number)) {
                                showToast("手机号不能为空");
                            } else {
                                // Accepts exactly 11 digits that start with 1 followed by 3, 5, 7
                                // or 8. With both anchors, find() must match the whole string, so
                                // 13812345678 passes and 16612345678 fails.
                                String regExp3 = "^[1][3578][0-9]{9}$";
                                Pattern p3 = Pattern.compile(regExp3);
                                Matcher m3 = p3.matcher(number);
                                boolean result3 = m3.find();
                                if (result3 == false) {
                                    showToast("手机号输入不正确,请重新输入手机号");
                                    // Puts the cursor back in the phone field so the user can
                                    // correct the number.
                                    phone_number.requestFocus();
                                } else {
                                    if (agreement) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("xm", tname);
                                        map.put("sfzh", tsfzh);
                                        map.put("lxdh", number);
                                        // The token comes from the "UserInfo" preferences and
                                        // defaults to an empty string, which then becomes an empty
                                        // path segment in the request URL.
                                        SharedPreferences preferences = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
                                        String token = preferences.getString("token", "");
                                        // "sign" is passed as a literal string and becomes a path
                                        // segment of the URL.
                                        postAttention(token, "sign", map, new ResultData<String>() {
                                            @Override
                                            public void setData(List<String> data) {
                                                AttentionOtherActivity.this.dismissProgress();
                                                // The list is message, code, result id, in the order
                                                // postAttention builds it. The id at index 2 becomes
                                                // the Attention record's id.
                                                String msg = data.get(0);
                                                if (Integer.parseInt(data.get(1)) == 0) {
                                                    ToastUtils.showLong(AttentionOtherActivity.this, "新增成功");

                                                } else {
                                                    ToastUtils.showLong(AttentionOtherActivity.this, msg);

                                                }
                                                if (Integer.parseInt(data.get(1)) == 0) {
                                                    Attention attention = new Attention();
                                                    attention.setId(data.get(2));
                                                    attention.setName(tname);
                                                    attention.setArchivestatus(true);
                                                    attention.setLxdh(number);
                                                    // replace writes the new Attention into the user
                                                    // database, marked as having an archive, before the
                                                    // screen finishes.
                                                    DatabaseUtil.replace(getUserDatabase(), attention);
                                                    finish();
                                                }
                                            }
                                        });
                                    } else {
                                        AttentionOtherActivity.this.showToast("请同意协议");
                                    }
                                }
                            }
                        }

                    }
                }

            }

        });
        renzhenxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement screen, passing the agreement title and type "3".
                Intent intent = new Intent(AttentionOtherActivity.this, AgreementActivity.class);
                intent.putExtra("xieyiname", xieyiname);
                intent.putExtra("xieyitype", "3");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        // Sets the flag from the checkbox's current state, which requires checkBox to have been
        // assigned in initView.
        agreement = checkBox.isChecked();
    }

    /**
     * Shows a progress dialog and posts xm, sfzh and lxdh as body parameters. Each outcome
     * dismisses the dialog except a code-"0" reply, where the callback must dismiss it. map must
     * contain all three keys, because toString is called on each value.
     */
    private void postAttention(String token, String sign, HashMap<String, Object> map, final ResultData<String> resultData) {
        showProgress("网络加载中...");
        // With a token of "abc", the URL becomes the base URL followed by "yhzx/abc/sign/gzr".
        String url = App.getUrl() + "yhzx/" + token + "/" + sign + "/gzr";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("xm", map.get("xm").toString());
        params.addBodyParameter("sfzh", map.get("sfzh").toString());
        params.addBodyParameter("lxdh", map.get("lxdh").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String msg = object.optString("message");
                    String code = object.optString("code");
                    // Any code other than "0", including a missing one that optString returns as
                    // "", shows the server message and never reaches the callback.
                    if (!"0".equals(code)) {
                        AttentionOtherActivity.this.dismissProgress();
                        AttentionOtherActivity.this.showToast(msg);
                    } else {
                        List<String> data = new ArrayList<>();
                        data.add(msg);
                        data.add(code);
                        String jmid = object.optString("result");
                        data.add(jmid);

                        resultData.setData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AttentionOtherActivity.this.dismissProgress();
                    ToastUtils.showLong(AttentionOtherActivity.this, "新增失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network or HTTP errors are logged under the tag "TTTG" and reported with the
                // same failure toast.
                AttentionOtherActivity.this.dismissProgress();
                Log.e("TTTG", "addAttentionError:" + throwable.getMessage());
                ToastUtils.showLong(AttentionOtherActivity.this, "新增失败");

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * Sets the title, hides the right icon while keeping its space (INVISIBLE rather than GONE),
     * and makes the back button close this screen.
     */
    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("新增关注");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


}
