/*
 * Screen where a signed-in user changes their password. The confirm button checks both fields
 * locally, then passes the saved token and the two passwords to newpas. newpas encodes them into
 * the path of a POST request and hands the server's code and message back through a
 * HealthResultBean callback. A code that parses to 0 clears the saved login values in the shared
 * preferences and sends the user back to LoginActivity. Any other result only shows the message.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.interFace.HealthResultBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *  这是修改密码界面
 */
public class ModifyPswActivity extends BaseActivity {

    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;

    private Button bt_confirm_modify;

    private EditText et_old_psw, et_new_psw;
    private String old_psw, new_psw;

    /**
     * Shared preferences from App. They hold the token read before each request and the login
     * values wiped after a successful change.
     */
    private SharedPreferences sp;

    @Override
    protected int getLayout() {
        return R.layout.activity_modify_psw;
    }

    @Override
    protected void initView() {
        super.initView();

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("修改密码");

        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);

        ib_back = (ImageButton) findViewById(R.id.ib_back);

        et_old_psw = (EditText) findViewById(R.id.et_old_psw);
        et_new_psw = (EditText) findViewById(R.id.et_new_psw);

        bt_confirm_modify = (Button) findViewById(R.id.bt_confirm_modify);

        // initView assigns this before any click can arrive, so the click handler can read it
        // without a null check.
        sp = App.getPreferences();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R .id.bt_confirm_modify:

                // Text is read at click time and kept in fields, so the values used in the request
                // match what was checked just below.
                old_psw = et_old_psw.getText().toString();
                new_psw = et_new_psw.getText().toString();

                // Checks run in order and stop at the first failure: empty old password, then
                // empty new password, then identical passwords. Only when all three pass does a
                // request go out.
                if (TextUtils.isEmpty(old_psw)) {
                    showToast("旧密码不能为空");
                } else if (TextUtils.isEmpty(new_psw)) {
                    showToast("新密码不能为空");
                } else if (old_psw.equals(new_psw)) {
                    showToast("新密码不能和新密码相同");
                } else {
                    // A missing token becomes an empty string. Uri.encode in newpas then makes it
                    // an empty path segment.
                    String token = sp.getString("token", "");
                    newpas(token, "sign", old_psw, new_psw, new HealthResultBean<String, String>() {
                        @Override
                        public void setData(String bean1, String bean2) {

                            // -1 is the default, so a code that is not a number counts as failure.
                            // For example, "0" gives success, while "1" or "abc" shows bean2
                            // instead.
                            int code = -1;
                            try {
                                code = Integer.parseInt(bean1);
                            } catch (Exception e) {

                            }
                            if (code == 0) {
                                showToast("修改密码成功,请重新登陆");
                                // The old credentials no longer match the server, so the saved
                                // username, password, jmid and token are blanked, isLogin is set
                                // to "no" and the app account is reset before the login screen
                                // opens.
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("username", "");
                                edit.putString("password", "");
                                edit.putString("isLogin", "no");
                                edit.putString("jmid", "");
                                edit.putString("token", "");
                                edit.commit();
                                getApp().setAccount("");
                                Intent intener = new Intent(ModifyPswActivity.this, LoginActivity.class);
                                startActivity(intener);
                                finish();
                            } else {
                                showToast(bean2);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * 修改个人密码：yhzx/{token}/{sign}/xgmm/{oldPassWord}/{newPassWord}
     * @param token 个人token
     * @param oldPassWord 当前用户旧密码
     * @param newPassWord 当前用户新密码
     */
    public void newpas(String token, String sign, String oldPassWord, String newPassWord, final HealthResultBean<String, String> bean) {
        // The progress dialog is closed in onFinished or onCancelled, not in onSuccess or onError.
        showProgress("修改中...");
        StringBuilder builder = new StringBuilder();
        // Each value is passed through Uri.encode. A slash or space in a password therefore stays
        // inside its own path segment and does not split the URL.
        builder.append(App.getUrl()).append("yhzx").append("/").append(Uri.encode(token)).append("/").append(Uri.encode(sign))
                .append("/").append("xgmm").append("/").append(Uri.encode(oldPassWord)).append("/").append(Uri.encode(newPassWord));
        // token and passwords are kept out of the log
        Log.i("TTTG", "ModifyPswActivity--URL" + App.getUrl() + "yhzx/.../xgmm");
        RequestParams params = new RequestParams(builder.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(final String result) {
                try {
                    // The reply must be JSON with string fields "code" and "message". A missing
                    // field or bad JSON throws JSONException and is reported as code "-1".
                    JSONObject json = new JSONObject(result);
                    String code = json.getString("code");
                    String message = json.getString("message");
                    Log.e("TTTG", code + "===code======message==" + message);
                    bean.setData(code, message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    bean.setData("-1", "修改密码失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "ModifyPswActivity--" + "Error:" + ex.getMessage());
                // Network and server errors reach the caller as the same "-1" failure, so the user
                // sees the generic failure text.
                bean.setData("-1", "修改密码失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dismissProgress();
            }

            @Override
            public void onFinished() {
                dismissProgress();
            }
        });
    }
}
