/*
 * Runs the forgotten-password screen: the user types a phone number, or an ID number on the
 * zhoushanjiankang build, then taps send to start a countdown on the button and request a code
 * from common/hqyzm. The reply's result is kept in phoneBack and later sent with the typed code to
 * common/wjmm, whose success opens ChangePsdActivity with the returned jmid. A worker thread and
 * the handler share the counter i and the countdownStopped flag, which onDestroy sets. Results
 * from screens started for a result arrive in onActivityResult, which either chains to the next
 * screen or saves the account and returns to login.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.BuildConfig;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.RegisterReturnInfo;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DataLoader;
import com.wn.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPsdActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ib_back;
    private EditText forget_phone;
    private EditText forget_psd_code;
    private Button getCode;
    /**
     * Request codes for screens started for a result; onActivityResult tells them apart by these
     * values, so they must stay distinct from IDENTIFY.
     */
    private static final int REQUEST_CHANGE_PASSWORD = 0x102;
    private static final int REQUEST_SET_PASSWORD = 0x103;
    /**
     * Request code for IdentifyNumActivity; an OK result under it leads on to ChangePsdActivity
     * with the stored key.
     */
    private static int IDENTIFY = 0x01;
    /**
     * Key from the sendSmsCode reply in ChangePsd1, forwarded to IdentifyNumActivity and later to
     * ChangePsdActivity.
     */
    private String key;
    private String phone;
    private String phonenumber;//验证码手机号
    /**
     * Request parameters, replaced by a new map on each code request and on each confirm tap.
     */
    private HashMap<String, Object> map;
    /**
     * Trimmed code from the input, written by IsInfoOk and read by setData, so IsInfoOk must run
     * first.
     */
    private String code;
    /**
     * Result field of a successful code request; this value, not the typed number, is sent as sjhm
     * when confirming, and it stays null until a request succeeds.
     */
    private String phoneBack;
    /**
     * Result of a successful common/wjmm call, handed to ChangePsdActivity.
     */
    private String jmid;

    /**
     * Seconds left on the send button. The first countdown runs from 60, each finished countdown
     * resets this to 30 so later ones run from 30, and a failed code request sets it to 0 to end
     * the loop early.
     */
    private int i = 60;

    /** Set once the screen is destroyed, so the countdown thread and its handler stop. */
    private volatile boolean countdownStopped;

    @Override
    protected int getLayout() {
        return R.layout.activity_forget_psd;
    }

    @Override
    protected void initView() {
        super.initView();
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        forget_phone = (EditText) findViewById(R.id.forget_phone);
        forget_psd_code = (EditText) findViewById(R.id.forget_psd_code);
        getCode = (Button) findViewById(R.id.forget_psd_send_code);
    }

    @Override
    protected void onDestroy() {
        countdownStopped = true;
        // Drops queued countdown messages so none reach the handler after destruction; the flag
        // set above also makes the worker loop exit after its current sleep.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a back press, leave this screen as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == IDENTIFY) {
                Intent intent = new Intent(ForgetPsdActivity.this, ChangePsdActivity.class);
                intent.putExtra("key", key);
                startActivityForResult(intent, REQUEST_CHANGE_PASSWORD);
            } else if (requestCode == REQUEST_CHANGE_PASSWORD) {
                SharedPreferences preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                // commit writes synchronously, so the username is stored before LoginActivity
                // opens.
                preferences.edit()
                        .putString("username", phone)
                        .commit();
                getApp().setAccount(phone);
                Intent intent = new Intent(ForgetPsdActivity.this, LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing LoginActivity in the task and
                // closes the screens above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (requestCode == REQUEST_SET_PASSWORD) {
                // Handled the same way as a changed password: remember the username and go back to
                // login.
                SharedPreferences preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                preferences.edit()
                        .putString("username", phone)
                        .commit();
                getApp().setAccount(phone);
                Intent intent = new Intent(ForgetPsdActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }


    /**
     * Checks an ID number by length first: 15 or 18 characters go to the matching pattern, and any
     * other length fails at once. The 18-character pattern also allows a final X or x. On failure
     * it shows a toast, focuses the input and returns false. The input is not trimmed, so a
     * trailing space turns 15 characters into 16 and fails.
     */
    private Boolean IsInfoSFZH(String Infophone) {
        int length = Infophone.toCharArray().length;
        if (length == 15) {
            String regExp = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(Infophone);
            boolean result = m.find();
            if (result == false) {
                showToast("身份证号不正确，请重新输入");
                forget_phone.requestFocus();
                return false;
            }
        } else if (length == 18) {
            String regExp = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X|x)$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(Infophone);
            boolean result = m.find();
            if (result == false) {
                showToast("身份证号不正确，请重新输入");
                forget_phone.requestFocus();
                return false;
            }
        } else {
            showToast("身份证号不正确，请重新输入");
            forget_phone.requestFocus();
            return false;
        }
        return true;

    }

    /**
     * Reads the code into the code field and reports whether it is non-empty; a blank entry shows
     * a toast and returns false.
     */
    private Boolean IsInfoOk() {
        code = forget_psd_code.getText().toString().trim();
        boolean a = true;
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            a = false;
        }
        return a;

    }

    //点击事件之后调用的方法
    private void setData() {
        map = new HashMap<>();
        map.put("yzm", code);
        // If no code request has succeeded yet, phoneBack is null and findPsw puts the text null
        // into the URL.
        map.put("sjhm", phoneBack);
        findPsw(map, new ResultData<String>() {
            @Override
            public void setData(List<String> listData) {
                Log.i("hhhhhhhhhhhhhhhh", "我做完了");
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.forget_psd_send_code:
                HashMap map1 = new HashMap<>();
                phonenumber = forget_phone.getText().toString();
                // Which check runs depends on the build's CITY value; for any other value the tap
                // does nothing.
                if ("zhoushanjiankang".equals(BuildConfig.CITY)) {
                    //忘记密码验证码
                    if (IsInfoSFZH(phonenumber)) {
                        Count_Down(phonenumber);
                    }

                } else if ("wandinjiankang".equals(BuildConfig.CITY)) {
                    // An eleven-digit number starting with 1 whose second digit is 3 to 9. For
                    // example, 13812345678 matches and 12812345678 does not.
                    String regExp = "^[1][3-9][0-9]{9}$";
                    Pattern p = Pattern.compile(regExp);
                    Matcher m = p.matcher(phonenumber);
                    boolean result = m.find();

                    // The empty check comes first so a blank field gets its own message, even
                    // though the pattern would reject it too.
                    if (TextUtils.isEmpty(phonenumber)) {
                        showToast("手机号不能为空");
                        forget_phone.requestFocus();

                    } else if (result == false) {
                        showToast("请重新输入手机号");
                        forget_phone.requestFocus();
                    } else {
                        Count_Down(phonenumber);
                    }
                }

                break;
            case R.id.forget_btn:
                Log.i("ttttttttttttt", "我被点击了");
                // Only a non-empty code goes on to the common/wjmm request.
                if (IsInfoOk()) {
                    setData();
                    Log.i("ttttttttttttt", "我进来了");
                }
                break;
        }
    }

    private void Count_Down(String phonenumber) {
        map = new HashMap<>();
        //点击事件之后
        getCode.setClickable(false);
        getCode.setText("重新发送(" + i + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts one tick, sleeps a second, then decrements. From 60 the button shows 60
                // down to 1 over about 60 seconds. Setting countdownStopped, or setting i to 0,
                // ends the loop at the next check.
                while (i > 0 && !countdownStopped) {
                    handler.sendEmptyMessage(-9);
                    if (i <= 0) {
                        Log.i("TTTG", "run: 1111");
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i--;
                }
                // Sent after every exit from the loop, including the one onDestroy causes; in that
                // case the handler ignores it because the flag is set.
                handler.sendEmptyMessage(-8);
            }
        }).start();
        // The code request runs alongside the countdown; getDXYZ builds its URL from the number
        // and type passed separately.
        map.put("lxdh", phonenumber);
        map.put("yzmlb", "2");
        getDXYZ(map, phonenumber, "2", new ResultData<RegisterReturnInfo>() {
            @Override
            public void setData(List<RegisterReturnInfo> info) {
                Log.i("TTTG", "DATA" + info.toString());
            }
        });
    }


    /**
     * Created while the activity is constructed on the main thread, so every message, including
     * those the worker posts, runs there and may touch the button.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Once the screen is destroyed, late messages are dropped before they touch views.
            if (countdownStopped) {
                return;
            }
            Object data;
            if (msg.what == -9) {
                getCode.setText("重新发送(" + i + ")");
            } else if (msg.what == -8) {
                getCode.setText("获取验证码");
                getCode.setClickable(true);
                // Resets the counter for the next countdown, which therefore runs from 30, not 60.
                i = 30;
            } else {
                // Any other message code is read as an event and result pair. With result -1 and
                // event 2 a toast shows; for other events except 3 the object is treated as a
                // Throwable and its trace printed.
                int event = msg.arg1;
                int result = msg.arg2;
                data = msg.obj;
                Log.e("event", "event=" + event);
                if (result == -1 && event != 3) {
                    if (event == 2)
                        Toast.makeText(getApplicationContext(), "正在获取验证码", Toast.LENGTH_SHORT).show();
                    else
                        ((Throwable) data).printStackTrace();
                }
            }
        }
    };

    /**
     * Sends the key to UserService.sendSmsCode. The reply's key replaces the field and goes with
     * phone to IdentifyNumActivity, whose OK result returns to onActivityResult under IDENTIFY. A
     * reply that is not JSON is only logged.
     */
    private void ChangePsd1(String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        new DataLoader(this).setService("UserService").setMethod("sendSmsCode").setParams(map).setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
            @Override
            public void onLogicSuccess(DataLoader loader, String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    ForgetPsdActivity.this.key = object.optString("key");
                    Intent intent = new Intent(ForgetPsdActivity.this, IdentifyNumActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("key", ForgetPsdActivity.this.key);
                    bundle.putString("phone", phone);
                    bundle.putString("method", "checkSetPasswrod");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, IDENTIFY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).load();

    }

    /**
     * 修改的网络请求
     */
    private void findPsw(HashMap<String, Object> map, ResultData<String> resultData) {
        // The dialog is hidden in onSuccess, onError and onFinished, so it goes away on every
        // outcome.
        showProgress("网络加载中...");

        // Values are appended to the query as they are, without URL encoding.
        String url = App.getUrl() + "common/wjmm?";
        url += "sjhm=" + map.get("sjhm");
        url += "&yzm=" + map.get("yzm");
        final RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                Log.e("TTTG", String.valueOf(e.getMessage()));
                dismissProgress();
                showToast("错误");
            }

            @Override
            public void onFinished() {
                dismissProgress();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    dismissProgress();
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        // optInt yields 0 when code is missing or not a number, so such a reply is
                        // handled as success.
                        int code = object.optInt("code");
                        jmid = object.optString("result");
                        String message = object.optString("message");
                        Log.i("TTTG", jmid);
                        Log.i("TTTG", "code" + code);
                        if (code == 0) {
                            // Started without a request code, so this path does not come back
                            // through onActivityResult.
                            Intent intent=new Intent(ForgetPsdActivity.this,ChangePsdActivity.class);
                            intent.putExtra("jmid",jmid);
                            startActivity(intent);

                        } else {
                            ToastUtils.showLong(ForgetPsdActivity.this, message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("错误");
                }
            }


        });

    }

    private void getDXYZ(final Map<String, Object> map, String lxdh, String yzmlb, ResultData<RegisterReturnInfo> resultData) {
        // The number and code type are path segments, so for 13812345678 and type 2 the path ends
        // in common/hqyzm/13812345678/2.
        String url = App.getUrl() + "common/hqyzm/" + lxdh + "/" + yzmlb;
        Log.i("TTTG", url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Log.e("TTTG", "getActivityListError:" + arg0.getMessage());
                showToast("获取验证码失败");
                // A failed request ends the countdown early: after its current sleep the worker
                // decrements past 0, leaves the loop and posts the reset message.
                i = 0;
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The code is compared as text, so a numeric 0 and the string "0" both count
                    // as success.
                    if ("0".equals(object.optString("code"))) {
                        // Kept for the confirm request, which sends it as sjhm.
                        phoneBack = object.optString("result");
                    } else {
                        ToastUtils.showShort(getApplicationContext(),object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("TTTG", "Result" + result);
            }
        });
    }
}
