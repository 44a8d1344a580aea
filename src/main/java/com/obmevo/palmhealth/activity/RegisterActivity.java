/*
 * Runs the sign-up screen, where the user enters a name, ID card number, mobile number and SMS
 * code. Pressing the get-code button checks the phone number, starts a background countdown that
 * updates the button label through the handler, and sends a GET request for the code. Pressing
 * register runs IsInfoOk and then getRegisterResult, whose listener writes message, jmid and code
 * into fields that the caller's callback then reads. When code is "0", the ID number and name are
 * saved in the UserInfo preferences and the screen moves on to SetPswActivity. The counter i and
 * the counting flag are shared between the countdown thread, the handler and the SMS error
 * callback.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.RegisterReturnInfo;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.StringUtils;
import com.obmevo.palmhealth.util.VerificationUtil;
import com.wn.exception.HttpException;
import com.wn.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_real_name,etIdCard;
    private EditText register_phone, et_register_yz_code;//注册手机号码，验证码
    private String number;//输入框的号码
    private String yz_code;//输入的验证码
    private Button register_get_yz_code;//获取验证码的按钮
    private CheckBox checkBox;

    /**
     * IsInfoOk fills tname and tsfzh, together with number and yz_code, and the register branch of
     * onClick reads them, so they only hold current input after a validation pass.
     */
    private String tname, tsfzh;
    private ImageButton ib_back;//返回键
    private TextView tv_receive_yz_code;//提示接收验证码

    private String xieyiname;
    private TextView register_itemsTextView;//展示协议的条目
    private File file;
    /**
     * 注册请求服务器传回的信息
     */
    private String message;
    /**
     * message, jmid and code are written by getRegisterResult's handlers and read in the register
     * callback. If the response fails to parse or the request fails, code and jmid are cleared
     * and message holds a failure text.
     */
    private String jmid;
    private String code;

    private static final int REQUEST_BIND = 0x102;
    private int code_xx;
    private static final int REQUEST_SET_PASSWORD = 0x103;
    private static final int REQUEST_CAMERA = 0x103;
    private static final String DEFAULT_LANGUAGE = "eng";
    private static final String TESSBASE_PATH = "/mnt/sdcard/";

    /**
     * Request code that KeyCheck uses when it starts IdentifyNumActivity for a result.
     */
    private static int IDENTIFY = 1;

    @Override
    protected int getLayout() {

        return R.layout.activity_register;
    }


    @Override
    protected void initView() {
        super.initView();
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        etIdCard = (EditText) findViewById(R.id.register_id_card);
        register_phone = (EditText) findViewById(R.id.register_phone);//注册手机号码
        et_register_yz_code = (EditText) findViewById(R.id.et_register_code);//输入的验证码
        register_get_yz_code = (Button) findViewById(R.id.register_get_code);//获取验证码的按钮
        tv_receive_yz_code = (TextView) findViewById(R.id.tv_receive_code);
        // If the extra is absent, string concatenation turns null into the text "null", so the
        // label shows 《null》.
        xieyiname = getIntent().getStringExtra("xieyiname");
        checkBox = (CheckBox) findViewById(R.id.register_checked);

        register_itemsTextView = (TextView) findViewById(R.id.register_itemss);
        register_itemsTextView.setTextColor(getResources().getColor(R.color.xieyicorol));
        register_itemsTextView.setText(Html.fromHtml("《" + xieyiname + "》"));
    }

    @Override
    protected void initData() {
        super.initData();
        File file1 = getExternalFilesDir(Environment.DIRECTORY_PICTURES);//获取存储路径
        // Only a File object is built here; nothing is created on disk.
        file = new File(file1, "PalmHealthTmp");//临时文件路径

        // Tapping the agreement label opens AgreementActivity with the same agreement name and a
        // type of "2".
        register_itemsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, AgreementActivity.class);
                intent.putExtra("xieyiname", xieyiname);
                intent.putExtra("xieyitype", "2");
                RegisterActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * EditText输入的信息是否正确
     */
    private Boolean IsInfoOk() {
        // Checks run in a fixed order: name, ID number, phone, SMS code, then the agreement box.
        // The first failure shows a toast and, for text fields, moves focus there. The result is
        // true only when every check passes.
        Boolean isInfoOk;
        tname = et_real_name.getText().toString();
        if (TextUtils.isEmpty(tname)) {
            showToast("姓名不能为空");
            et_real_name.requestFocus();
            isInfoOk = false;
        } else {
            tsfzh = etIdCard.getText().toString();
            if (TextUtils.isEmpty(tsfzh)) {
                showToast("身份证号不能为空");
                etIdCard.requestFocus();
                isInfoOk = false;
            } else {
                // An upper-case X is turned into lower case before validation, and this lower-case
                // form is what is later sent to the server and saved.
                if (tsfzh.contains("X")) {
                    tsfzh = tsfzh.replace("X", "x");
                }
                String pdsfzh;
                // validate_effective returns a message text. Only the five messages listed below
                // count as failures, so any other returned string lets validation go on to the
                // phone number.
                pdsfzh = VerificationUtil.validate_effective(tsfzh);
                if ("身份证长度必须为15或者18位！".equals(pdsfzh)) {
                    ToastUtils.showLong(this, "身份证长度必须为15或者18位！");
                    isInfoOk = false;
                } else if ("15位身份证都应该为数字，18位身份证都应该前17位应该都为数字！".equals(pdsfzh)) {
                    ToastUtils.showLong(this, "15位身份证都应该为数字，18位身份证都应该前17位应该都为数字！");
                    isInfoOk = false;
                } else if ("身份证日期验证无效！".equals(pdsfzh)) {
                    ToastUtils.showLong(this, "身份证日期验证无效！");
                    isInfoOk = false;
                } else if ("身份证地区编码错误!".equals(pdsfzh)) {
                    ToastUtils.showLong(this, "身份证地区编码错误!");
                    isInfoOk = false;
                } else if ("身份证最后一位校验码有误！".equals(pdsfzh)) {
                    ToastUtils.showLong(this, "身份证最后一位校验码有误！");
                    isInfoOk = false;
                } else {
                    number = register_phone.getText().toString();
                    if (TextUtils.isEmpty(number)) {
                        showToast("手机号不能为空");
                        register_phone.requestFocus();
                        isInfoOk = false;
                    } else {
                        // The phone must be exactly 11 digits, starting with 1 and then one of 3,
                        // 4, 5, 7 or 8. For example, 13812345678 passes, while 12812345678 and
                        // 1381234567 fail.
                        String regExp3 = "^[1][34578][0-9]{9}$";
                        Pattern p3 = Pattern.compile(regExp3);
                        Matcher m3 = p3.matcher(number);
                        boolean result3 = m3.find();
                        if (result3 == false) {
                            showToast("请重新输入手机号");
                            register_phone.requestFocus();
                            isInfoOk = false;
                        } else {
                            yz_code = et_register_yz_code.getText().toString();
                            if (TextUtils.isEmpty(yz_code)) {
                                showToast("请输入验证码");
                                et_register_yz_code.requestFocus();
                                isInfoOk = false;
                            } else if (!checkBox.isChecked()) {
                                Toast.makeText(getApplicationContext(), "请勾选同意《服务条款》", Toast.LENGTH_SHORT).show();
                                isInfoOk = false;
                            } else {
                                isInfoOk = true;
                            }
                        }
                    }

                }
            }
        }
        return isInfoOk;
    }

    String APPKEY = "YOUR_SMS_APP_KEY";//短信验证的APPKEY
    String APPSECRETE = "YOUR_SMS_APP_SECRET";//短信验证的密钥
    /**
     * Seconds left in the countdown. It is 60 on the first run, and the -8 handler resets it to
     * 30, so every later countdown starts at 30.
     */
    int i = 60;//倒计时时间
    /**
     * Stops a second countdown thread from starting while one is running. onClick sets it, and the
     * -8 message clears it.
     */
    private boolean counting;//倒计时是否进行中


    public void onClick(View v) {

        register_phone.getText().toString();
        switch (v.getId()) {
            case R.id.ib_back:
                this.finish();
                break;

            // The empty and malformed checks come before the counting check, so a bad number still
            // shows a toast during a countdown.
            case R.id.register_get_code:
                HashMap<String, Object> map = new HashMap<String, Object>();
                number = register_phone.getText().toString();
                String regExp3 = "^[1][34578][0-9]{9}$";
                Pattern p3 = Pattern.compile(regExp3);
                Matcher m3 = p3.matcher(number);
                boolean result3 = m3.find();
                if (TextUtils.isEmpty(number)) {
                    showToast("手机号不能为空");
                    register_phone.requestFocus();
                    break;
                } else if (result3 == false) {
                    showToast("请重新输入手机号");
                    register_phone.requestFocus();
                    break;
                }
                if (counting) {
                    break;
                }
                // The button is disabled and labelled with the start value before the thread
                // starts, so the label is correct even before the first -9 message arrives.
                register_get_yz_code.setClickable(false);
                counting = true;
                register_get_yz_code.setText("重新发送(" + i + ")");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass posts -9, sleeps one second and decrements. Starting from 60
                        // this sends sixty -9 messages (labels 60 down to 1) and then -8. The loop
                        // reads the shared i, so when getDXYZ's error handler sets i to 0, the
                        // loop ends after the current sleep.
                        for (; i > 0; i--) {
                            handler.sendEmptyMessage(-9);
                            if (i <= 0) {
                                break;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        handler.sendEmptyMessage(-8);
                    }
                }).start();
                // These entries go into map, but getDXYZ builds its URL from number and "1"
                // directly and does not send the map.
                map.put("lxdh", number);
                map.put("yzmlb", "1");

                // getDXYZ never calls this callback; its success handler only logs the reply.
                getDXYZ(map, number, "1", new ResultData<RegisterReturnInfo>() {
                    @Override
                    public void setData(List<RegisterReturnInfo> data) {
                        Log.i("TTTG", "DATA" + data.toString());

                    }
                });
                break;

            case R.id.register_button:
                if (IsInfoOk()) {
                    // The same five values go both into map1 as request parameters and, through
                    // getRegisterResult, into the URL query string.
                    HashMap<String, Object> map1 = new HashMap<String, Object>();
                    map1.put("systemid", "RC.APP");
                    map1.put("sfzh", tsfzh);
                    map1.put("sjhm", number);
                    map1.put("xm", tname);
                    map1.put("yzm", yz_code);


                    getRegisterResult(map1, tsfzh, number, tname, yz_code, new ResultData<RegisterReturnInfo>() {
                        @Override
                        public void setData(List<RegisterReturnInfo> data) {
                            // code is "0" only when the reply parsed fully and said so. Any other
                            // value, including null after a parse or network failure, shows
                            // message as a toast.
                            if (!"0".equals(code)) {
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                // commit writes synchronously, so the ID number, stored as
                                // username, along with sfzh and xm, is saved before SetPswActivity
                                // starts.
                                SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
                                if ("zhoushanjiankang".equals("zhoushanjiankang")) {
                                    editor.putString("username", tsfzh);
                                } else {
                                    editor.putString("username", number);
                                }
                                editor.putString("sfzh", tsfzh);
                                editor.putString("xm", tname);
                                editor.commit();

                                Intent intent1 = new Intent(RegisterActivity.this, SetPswActivity.class);
                                // jmid is non-null here: code is read after result, so a missing
                                // result would have thrown first and the catch would have set code
                                // to null.
                                Log.i("jmid++++++++++++++++", jmid);
                                intent1.putExtra("jmid", jmid);
                                startActivity(intent1);

                                // The get-code button is re-enabled here, but the countdown thread
                                // keeps running and later posts its own -8.
                                register_get_yz_code.setClickable(true);
                                register_get_yz_code.setText("获取验证码");
                            }
                        }
                    });

                }
                break;

            default:
                break;
        }
    }


    /**
     * 验证验证码是否正确的接口
     */
    public void KeyCheck(String keyString) {
        // Sends keyString to UserService's sendSmsyz_code method through DataLoader. On a logical
        // success, a non-empty key in the reply opens IdentifyNumActivity for a result, passing
        // method "register", that key and the current phone text. A reply without a key leaves the
        // screen unchanged, and bad JSON only prints a stack trace.
        Map<String, Object> map = new HashMap<>();
        map.put("key", keyString);
        new DataLoader(this).setService("UserService").setMethod("sendSmsyz_code").
                setParams(map).setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
            @Override
            public void onLogicSuccess(DataLoader dataLoader, String msg) {
                try {
                    String keyString = new JSONObject(msg).optString("key");
                    if (!StringUtils.isEmpty(keyString)) {
                        Intent intent = new Intent(RegisterActivity.this, IdentifyNumActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("method", "register");
                        bundle.putString("key", keyString);
                        bundle.putString("phone", register_phone.getText().toString());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, IDENTIFY);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).load();

    }

    /**
     * 注册提交的数据
     * sfzh 身份证号  sjhm电话号码   yzm验证码   xm姓名
     */
    public void getRegisterResult(Map<String, Object> map, String sfzh, String sjhm, String xm, String yzm, final ResultData<RegisterReturnInfo> resultData) {
        // The four values are appended to the URL as given, in addition to being sent in map.
        String url = App.getUrl() + "common/zc?systemid=RC.APP&sfzh=" + sfzh + "&sjhm=" + sjhm + "&xm=" + xm + "&yzm=" + yzm;
        new DataLoader(this).setUrl(url).setParams(map).setMessage("注册中...")
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {

                    @Override
                    public void onSuccess(DataLoader dataLoader, String result) {
                        // data stays empty, so callers get no parsed items and must read the
                        // message, jmid and code fields instead.
                        List<RegisterReturnInfo> data = new ArrayList<RegisterReturnInfo>();
                        try {

                            // getString throws if message, result or code is missing, which leads
                            // to the catch block that resets the fields.
                            JSONObject object = new JSONObject(result);

                            message = object.getString("message");
                            jmid = object.getString("result");
                            code = object.getString("code");
                            Log.i("TTTG", jmid);
                            Log.i("TTTG", "code" + code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            code = null;
                            jmid = null;
                            message = "注册失败，请稍后重试";
                        } finally {
                            // Runs in finally, so the caller's callback fires even when parsing
                            // failed, and then shows the failure message.
                            resultData.setData(data);
                        }
                    }
                }).setOnFailure(new DataLoader.onFailureListener() {
            @Override
            public void onFailure(DataLoader dataLoader, HttpException error, String msg) {
                // On failure the error is logged and resultData is called with a failure message.
                System.out.println(msg);
                Log.e("TTTG1", "Error:" + msg);
                code = null;
                jmid = null;
                message = "注册失败，请稍后重试";
                resultData.setData(new ArrayList<RegisterReturnInfo>());
            }
        }).load();
    }

    /**
     * 获取短信验证码
     */
    public void getDXYZ(Map<String, Object> map, String lxdh, String yzmlb, final ResultData<RegisterReturnInfo> resultData) {
        // A plain xUtils GET to common/hqyzm/{phone}/{type}. With 13812345678 and "1", the path
        // ends in common/hqyzm/13812345678/1.
        String url = App.getUrl() + "common/hqyzm/" + lxdh + "/" + yzmlb;
        Log.i("TTTG", url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("TTTG", "Result" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "getActivityListError:" + ex.getMessage());
                // Setting i to 0 makes the countdown thread leave its loop and post -8, which
                // re-enables the button and resets i to 30.
                i = 0;
                showToast("验证码发送失败，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Built while the activity is constructed, so it handles messages on the main thread, which
     * lets the countdown thread's messages change the button.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == -9) {
                // Redraws the label with the current value of i, which the countdown thread keeps
                // lowering.
                register_get_yz_code.setText("重新发送(" + i + ")");
            } else if (msg.what == -8) {
                register_get_yz_code.setText("获取验证码");
                register_get_yz_code.setClickable(true);
                i = 30;
                // Clearing counting lets the next get-code press start a new countdown thread.
                counting = false;
            } else {
                // Other message codes carry an event in arg1 and a result in arg2. When the result
                // is -1 and the event is not 3, event 2 shows a progress toast, and any other
                // event casts obj to Throwable, so obj must be one in that case.
                int event = msg.arg1;
                int result = msg.arg2;
                Object data = msg.obj;
                Log.e("event", "event=" + event);
                if (result == -1 && event != 3) {
                    if (event == 2) {
                        Toast.makeText(getApplicationContext(), "正在获取验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        ((Throwable) data).printStackTrace();
                    }
                }
            }
        }

        ;
    };


}
