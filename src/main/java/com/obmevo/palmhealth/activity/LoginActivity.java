/*
 * Handles sign-in by account and password against the backend and stores the returned profile in
 * the "UserInfo" shared preferences. After a successful login it pulls recent blood pressure and
 * blood glucose readings into the local user database, then opens the screen chosen by the "from"
 * intent extra that initView read. loginResult fills the profile fields and the server code from
 * the JSON reply, and only then, in its finally block, calls the ResultData callback built in
 * onClick. That callback reads those shared fields instead of its list argument. The same screen
 * also starts registration (after fetching an agreement name), opens password recovery, and shows
 * toasts for third-party authorization callbacks through handleMessage.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.mob.tools.utils.UIHandler;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.framework.util.JsonUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.LoginResultInfo;
import com.obmevo.palmhealth.bean.Physiology;
import com.obmevo.palmhealth.interFace.ResultBean;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.DateUtil;
import com.obmevo.palmhealth.util.HttpUtil;
import com.obmevo.palmhealth.util.JPushUtil;
import com.obmevo.palmhealth.util.StringUtils;
import com.wn.exception.HttpException;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements Handler.Callback so UIHandler messages come back to handleMessage, and
 * PlatformActionListener so third-party authorization results reach onComplete, onError and
 * onCancel.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
        PlatformActionListener {

    /**
     * What codes for UIHandler messages. They are only compared inside handleMessage, so they do
     * not clash with the "from" codes below that share the same numbers.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    private EditText phone;
    private EditText etPassword;
    private Button login_button;
    private TextView forget_psd;
    private TextView quick_register;
    /**
     * Holds the string "yes" or "no" rather than a boolean, because that string is what gets
     * written to the "isLogin" preference.
     */
    private String isLogin = "no";
    private SharedPreferences sharedPreferences;
    private String account;

    private String password;

    /**
     * Caller's request code from the intent. It stays -1 (the NOACTIVITY value) when no extra is
     * given, and the post-login switch then opens MainActivity.
     */
    private int from = -1;
    /**
     * "from" code for the order-time flow. When it is set, initView copies the organization, date,
     * time, jgbh and yyxmbm extras so they can be passed on after login.
     */
    private static final int SELECTORDERTIME = 1;

    /**
     * Public "from" codes, so other classes can name the destination they want after login. Each
     * one has a matching case in the post-login switch in onClick.
     */
    public static final int MINESETTINGS = 11;

    public static final int MINE_IDEA = 12;

    public static final int MINE_SERVICES = 13;

    public static final int HEALTHRECORDSTATE = 14;

    public static final int NOTIFICATION_PUSH = 15;

    public static final int MINE_ADDRESS = 16;

    public static final int MAIN_REPORT_QUERY = 17;

    //http返回数据
    private String login_result;
    /**
     * Extras kept only while the login screen is open and forwarded unchanged to the destination
     * screen. Which of them are filled depends on the value of from.
     */
    private String organization;
    private String date;
    private String time;
    private String jgbh;
    private String yyxmbm;
    /**
     * Server result code from the last login reply, written by loginResult. The onClick callback
     * treats only "0" as success, and a JSON parse error sets it to null so the failure branch
     * runs.
     */
    private String code;
    /**
     * True while the phone field is non-empty. Each text watcher updates its own flag and passes
     * both flags to boolean_color.
     */
    private boolean boolean_phone = false;
    //密码是否为空的标识符
    private boolean boolean_etPassword = false;

    //返回值的字段
    private String jmid;//用户在系统中的唯一标识符
    /**
     * Profile fields copied from the "result" object of the login reply. The success callback
     * saves them to preferences and uses jmid, token, sfzh and others for the sync calls and the
     * next screen.
     */
    private String lxdh;
    private String xm;
    private String sfzh;
    private String hxid;
    private String xbmc;
    private String xb;
    private String grdabz;
    private String token;
    private String nl;
    private String hxpwd;
    private String xieyiname = "";
    //枚举类别
    public static final int ACCOUNTMANAGEMENT = 8;
    public static final int MYCLINICAPPOINTMENT = 7;
    //跳转到我的预约界面
    public static final int MYRESERVATION = 9;
    //跳转到我的档案界面
    public static final int MYARCHIVES = 10;
    //跳转到我的活动界面
    public static final int MYEVENT = 6;

    /**
     * 0x334 is 820, the same number the HEALTHDETAILACTIVITY case later passes as "from" to
     * HealthDetailActivity.
     */
    private static final int HEALTHDETAILACTIVITY = 0x334;
    private static final int NOACTIVITY = -1;
    /**
     * 0x2C8 is 712, which the QUICKORDERACTIVITY case passes on as "from". 0x2CB is 715 and 0x2C9
     * (SELECTGOODS) is 713.
     */
    static final int QUICKORDERACTIVITY = 0x2C8;
    static final int QUICKORDERACTIVITY_WD = 0x2CB;
    private static final int SELECTGOODS = 0x2C9;
    /**
     * Status values read from the "zhuantai" and "state" extras (default 0) and passed back under
     * the same keys after login.
     */
    private int zt;
    private int state;
    private String jkhdId;
    private String jhzt;
    private String bmzt;
    private String grdabz1;
    private String name1;
    private String xb1;
    private String sfzh1;
    private String jmid1;
    private String sfzlx;
    private String message;
    private String preserverUrl;

    @Override
    protected int getLayout() {
        Log.i("getLayout", "getLayout");
        return R.layout.activity_login;
    }

    /**
     * Reads the caller's extras into fields, settles the stored login flag, binds the views and
     * pre-fills the last account. This must run before any click, because onClick relies on the
     * fields and sharedPreferences set here.
     */
    @Override
    protected void initView() {
        super.initView();
        // Each if block below copies only the extras that the matching switch case in onClick
        // forwards later; other extras are ignored.
        from = getIntent().getIntExtra("from", -1);
        if (from == SELECTORDERTIME) {
            organization = getIntent().getStringExtra("organization");
            date = getIntent().getStringExtra("date");
            time = getIntent().getStringExtra("time");
            jgbh = getIntent().getStringExtra("jgbh");
            yyxmbm = getIntent().getStringExtra("yyxmbm");
        }
        if (from == HEALTHDETAILACTIVITY) {
            jkhdId = getIntent().getStringExtra("jkhdId");
            jhzt = getIntent().getStringExtra("jhzt");
            bmzt = getIntent().getStringExtra("bmzt");
            zt = getIntent().getIntExtra("zhuantai", 0);
            state = getIntent().getIntExtra("state", 0);
        }
        if (from == QUICKORDERACTIVITY) {
            preserverUrl = getIntent().getStringExtra("preserverUrl");
        }
        if (from == MYARCHIVES) {
            grdabz1 = getIntent().getStringExtra("grdabz");
            name1 = getIntent().getStringExtra("name");
            xb1 = getIntent().getStringExtra("xb");
            jmid1 = getIntent().getStringExtra("jmid");
            sfzh1 = getIntent().getStringExtra("sfzh");
        }
        sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // 退出登录时(SettingsFragment 传入 isLogin)写回 "no"
        isLogin = getIntent().hasExtra("isLogin") ? "no" : sharedPreferences.getString("isLogin", "no");
        //实现是否为用身份证号登录
        sfzlx = sharedPreferences.getString("results", "1");
        // Writes the flag back at once. A caller that passes any "isLogin" extra therefore always
        // leaves the stored value at "no", whatever the extra holds.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("isLogin", isLogin);
        editor.commit();
        phone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        login_button = (Button) findViewById(R.id.login_button);
        forget_psd = (TextView) findViewById(R.id.forget_psd);
        quick_register = (TextView) findViewById(R.id.tv_quick_register);

        //初始化是上次登录的手机号
        account = sharedPreferences.getString("username","");
        // Shows the account last saved on a successful login, or an empty field before the first
        // one.
        phone.setText(account);
        Log.i("TTTG","onSuccess: " + sfzlx);
        // A stored "results" value other than "1" switches the prompt to an identity card number.
        // The default "1" keeps the layout's own hint.
        if (!"1".equals(sfzlx)){
            phone.setHint("请输入身份证号码");
        }
        //判断内容是否变化了
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Recomputed on every edit from the whole field content, so pasting text or clearing
            // the field updates the flag the same way typing does.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)){
                    boolean_phone = false;
                }else {
                    boolean_phone = true;
                }
                boolean_color(boolean_phone,boolean_etPassword);

            }
        });
        //判断内容是否变化了
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)){
                    boolean_etPassword = false;
                }else {
                    boolean_etPassword = true;
                }
                boolean_color(boolean_phone,boolean_etPassword);

            }
        });
    }

    private void boolean_color(boolean boolean_phone, boolean boolean_etPassword) {
    }


    private Boolean IsInfoOk(){
        if (!StringUtils.isPhoneNum(phone.getText().toString().trim())){//手机号码
            Toast.makeText(getApplicationContext(),"手机号码错误",Toast.LENGTH_SHORT).show();
            phone.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Dispatches by view id: back, login, quick register and forgot password. Any other id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back://标题栏返回
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.login_button://登录
                // Raw field text is used without trimming, so an account made only of spaces
                // passes the emptiness checks below.
                account = phone.getText().toString();
                password = etPassword.getText().toString();
                //如果为空就提示有问题的地方
                if (TextUtils.isEmpty(account)) {
                    showToast("账号不能为空",1000);
                    break;
                }else if (TextUtils.isEmpty(password)){
                    showToast("密码不能为空",1000);
                    break;
                }

                // Request parameters handed to DataLoader. The account and password also go into
                // the URL path that loginResult builds.
                HashMap<String, Object> map = new HashMap<>();

                map.put("system", "WD_HSPAPK_01");
                map.put("loginname", account);
                    map.put("password", password);
                // loginResult calls back after parsing, including when the JSON fails or has no
                // "result" object. The callback below therefore has to check code itself.
                loginResult(map, account, password, new ResultData<LoginResultInfo>() {
                    @Override
                    public void setData(List<LoginResultInfo> data) {
                        // code and the profile fields were set by loginResult just before this
                        // callback ran. The data list passed in is always empty and is not read.
                        if ("0".equals(code)) {
                            isLogin = "yes";

                            // Saves the credentials, login flag and full profile in one commit,
                            // and also stores the account on the App object.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            //存储账号密码
                            editor.putString("username", account);
                            editor.putString("password", password);
                            editor.putString("isLogin", isLogin);
                            editor.putString("jmid", jmid);
                            //存储账号
                            getApp().setAccount(account);
                            editor.putString("token", token);
                            editor.putString("xm", xm);
                            editor.putString("nl", nl);
                            editor.putString("lxdh", lxdh);
                            editor.putString("grdabz", grdabz);
                            editor.putString("xb", xb);
                            editor.putString("xbmc", xbmc);
                            editor.putString("sfzh", sfzh);
                            editor.putString("hxid", hxid);
                            editor.putString("hxpwd", hxpwd);
                            editor.commit();
                            showToast("登录成功");

                            App.getApp().startAlarm();


                            if ("wandinjiankang".equals("zhoushanjiankang")) {
                                // 设置别名
                                JPushUtil jPush = new JPushUtil(getApplicationContext());
                                jPush.setAliasAndTags(1, jmid);
                            }

                            //添加同步功能
                            loadPressureofMonitor(token, "sign", sfzh, "6", new ResultData<Physiology>() {
                                @Override
                                public void setData(List<Physiology> data) {

                                    // Merges each downloaded reading into the local table. The
                                    // query runs again for every reading, so a row inserted
                                    // earlier in the same loop is seen by the next check.
                                    for (Physiology physiology : data) {
                                        // Type 1 matches the value loadPressureofMonitor sets on
                                        // each Physiology, so only stored blood pressure rows for
                                        // this resident are compared.
                                        List<Physiology> dataSql = DatabaseUtil.query(getUserDatabase(), Physiology.class, "residentId=? and type=?", new String[]{sfzh, String.valueOf(1)}, null);
                                        List<String> dataTime = new ArrayList<>();
                                        for (Physiology phy : dataSql) {
                                            dataTime.add(phy.getMonitoringTime());
                                        }
                                        // A reading is matched by monitoring time alone. For
                                        // example, if stored times are 08:00 and 12:00, an
                                        // incoming 12:00 reading is replaced and an incoming 18:00
                                        // reading is inserted.
                                        if (dataSql.size() == 0 || !dataTime.contains(physiology.getMonitoringTime()))
                                            DatabaseUtil.insert(getUserDatabase(), physiology);
                                        else
                                            DatabaseUtil.replace(getUserDatabase(), physiology);
                                    }


                                }
                            });
                            loadGlucoseofMonitor(token, "sign", sfzh, "6", new ResultData<Physiology>() {
                                @Override
                                public void setData(List<Physiology> data) {

                                    for (Physiology physiology : data) {
                                        // Same merge as for blood pressure, but against type 2
                                        // rows, the type loadGlucoseofMonitor assigns.
                                        List<Physiology> dataSql = DatabaseUtil.query(getUserDatabase(), Physiology.class, "residentId=? and type=?", new String[]{sfzh, String.valueOf(2)}, null);
                                        List<String> dataTime = new ArrayList<>();
                                        for (Physiology phy : dataSql) {
                                            dataTime.add(phy.getMonitoringTime());
                                        }
                                        if (dataSql.size() == 0 || !dataTime.contains(physiology.getMonitoringTime()))
                                            DatabaseUtil.insert(getUserDatabase(), physiology);
                                        else
                                            DatabaseUtil.replace(getUserDatabase(), physiology);
                                    }


                                }
                            });

                            // Both sync requests are asynchronous, so this runs as soon as they
                            // are sent. Navigation below does not wait for the readings to be
                            // stored.
                            dismissProgress();
                            // Picks the next screen from the code read in initView. A value with
                            // no case leaves the user on this screen after the success toast.
                            switch (from) {
                                // -1 is the default when the caller gave no "from" extra.
                                case -1:

                                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(i);

                                    finish();
                                    break;
                                case SELECTORDERTIME:
                                    Intent intent = new Intent(LoginActivity.this, SelectJianChaRenActivity.class);
                                    intent.putExtra("organization", organization);
                                    intent.putExtra("date", date);
                                    intent.putExtra("time", time);
                                    intent.putExtra("jgbh", jgbh);
                                    intent.putExtra("yyxmbm", yyxmbm);
                                    intent.putExtra("from", 1);
                                    startActivity(intent);

                                    finish();
                                    break;
                                // Passes 820, the decimal value of HEALTHDETAILACTIVITY, together
                                // with the activity extras saved in initView.
                                case HEALTHDETAILACTIVITY:
                                    Intent intent2 = new Intent(LoginActivity.this, HealthDetailActivity.class);
                                    intent2.putExtra("from", 820);
                                    intent2.putExtra("jkhdId", jkhdId);
                                    intent2.putExtra("jhzt", jhzt);
                                    intent2.putExtra("bmzt", bmzt);
                                    intent2.putExtra("zhuantai", zt);
                                    intent2.putExtra("state", state);
                                    startActivity(intent2);

                                    finish();
                                    break;
                                // Unlike the other navigating cases, this one does not call
                                // finish, so the login screen stays under MenZhenActivity in the
                                // back stack.
                                case MYCLINICAPPOINTMENT:

                                    Intent intent3 = new Intent(LoginActivity.this, MenZhenActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("jmid", jmid);
                                    bundle.putString("type", "2");
                                    intent3.putExtras(bundle);
                                    startActivity(intent3);
                                    break;
                                case MYEVENT:
                                    Intent intent7 = new Intent(LoginActivity.this, MineHealthActivity.class);
                                    intent7.putExtra("from", 6);
                                    startActivity(intent7);
                                    finish();
                                    break;
                                case ACCOUNTMANAGEMENT:
                                    Intent intent4 = new Intent(LoginActivity.this, MineAccountActivity.class);
                                    intent4.putExtra("from", 8);
                                    startActivity(intent4);

                                    finish();
                                    break;
                                case MYRESERVATION:
                                    Intent intent5 = new Intent(LoginActivity.this, MyOrderActivity.class);
                                    intent5.putExtra("from", 9);
                                    startActivity(intent5);

                                    finish();
                                    break;
                                case MYARCHIVES:
                                    Intent intent6 = new Intent(LoginActivity.this, MyRecordAcitivity.class);
                                    intent6.putExtra("from", 10);
                                    intent6.putExtra("grdabz", grdabz1);
                                    intent6.putExtra("name", name1);
                                    intent6.putExtra("xb", xb1);
                                    intent6.putExtra("jmid", jmid1);
                                    intent6.putExtra("sfzh", sfzh1);
                                    startActivity(intent6);

                                    finish();
                                    break;
                                case MINESETTINGS:
                                    Intent intent8 = new Intent(LoginActivity.this, SettingActivity.class);
                                    intent8.putExtra("from", 11);
                                    startActivity(intent8);
                                    finish();
                                    break;
                                case MINE_IDEA:
                                    Intent intent9 = new Intent(LoginActivity.this, IdearReportActivity.class);
                                    // The extra value is the Class object itself, which goes into
                                    // the intent as a Serializable.
                                    intent9.putExtra("from", IdearReportActivity.class);
                                    startActivity(intent9);
                                    finish();
                                    break;
                                case MINE_SERVICES:
                                    Intent in3 = new Intent(LoginActivity.this, ServiceListActivity.class);
                                    startActivity(in3);

                                    finish();
                                  break;
                                  case SELECTGOODS:
                                    Intent in2 = new Intent(LoginActivity.this, SubmitOrderActivity.class);
                                    startActivity(in2);

                                    finish();
                                  break;

                                // 712 is the decimal value of QUICKORDERACTIVITY, forwarded with
                                // the preserverUrl captured in initView.
                                case QUICKORDERACTIVITY:


                                    Intent in = new Intent(LoginActivity.this, SelectJianChaRenActivity.class);
                                    in.putExtra("from", 712);
                                    in.putExtra("preserverUrl",preserverUrl);
                                    startActivity(in);

                                    finish();
                                  break;
                                case QUICKORDERACTIVITY_WD:

                                    Intent ins = new Intent(LoginActivity.this, MenZhenActivity.class);
                                    Bundle bundles = new Bundle();
                                    bundles.putString("jmid", jmid);
                                    ins.putExtras(bundles);
                                    startActivity(ins);


                                    finish();
                                  break;
                                case HEALTHRECORDSTATE:
                                    // The two literals are equal, so this case opens
                                    // HealthRecordNewActivity and breaks here.
                                    if ("zhoushanjiankang".equals("zhoushanjiankang")) {
                                        Intent in4 = new Intent(LoginActivity.this, HealthRecordNewActivity.class);
                                        startActivity(in4);
                                        finish();
                                        break;
                                    }

                                        Intent in4 = new Intent(LoginActivity.this, HealthRecordStateActivity.class);
                                        in4.putExtra("jmid",jmid);
                                        in4.putExtra("grdabz",grdabz);
                                        in4.putExtra("name",xm);
                                        in4.putExtra("xb",xb);
                                        in4.putExtra("sfzh",sfzh);
                                        in4.putExtra("zt","");
                                        startActivity(in4);
                                        finish();
                                    break;
                                case NOTIFICATION_PUSH:
                                    //设置所有消息已读
                                    editor.putString("messageDateAll", DateUtil.getNowData());
                                    // Reuses the editor from the credential save above. This
                                    // second commit adds only the current date as messageDateAll.
                                    editor.commit();


                                    Intent in5 = new Intent(LoginActivity.this, NotificationCenterActivity.class);
                                    startActivity(in5);
                                    finish();
                                    break;

                                case MINE_ADDRESS:
                                    Intent in6 = new Intent(LoginActivity.this, AddressListActivity.class);
                                    in6.putExtra("from", MINE_ADDRESS);
                                    in6.putExtra("token", token);
                                    startActivity(in6);

                                    finish();
                                    break;
                                //登录后进行查看信息
                                case MAIN_REPORT_QUERY:
                                    // Does not finish here; requestInfo finishes this screen once
                                    // its reply arrives.
                                    requestInfo();
                                    break;
                            }

                        } else {
                        /*
                        登录失败
                         */
                            showToast("登录失败，请重新登录");
                        }
                    }
                });
                break;
            case R.id.tv_quick_register://快速注册


                //点击获得协议名称然后传给注册界面
                String url = App.getUrl() +"xtgl/getXymc/2" ;
                Log.i("TTTG", "url: " +url);
                // Fetches the agreement name from xtgl/getXymc/2 before opening registration.
                RequestParams params = new RequestParams(url);
                x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.i("TTTG", "s: " + s);
                        // If the reply is not JSON or has no "xymc" key, xieyiname keeps its
                        // previous value (initially empty) and registration still opens.
                        try {
                            JSONObject json = new JSONObject(s);
                            xieyiname = json.getString("xymc");
                            Log.i("TTTG", "ss: "+json.getString("xymc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        intent.putExtra("xieyiname",xieyiname);
                        startActivity(intent);

                    }

                    // On a network error no screen opens and no message is shown.
                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

                break;
            case R.id.forget_psd://忘记密码
                Intent intent = new Intent(this, ForgetPsdActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Back always goes to a new MainActivity and closes this screen, whatever screen started the
     * login.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Used only for MAIN_REPORT_QUERY. It asks the server for this resident's archive status,
     * using the token in the App preferences and the jmid from the login reply.
     */
    private void requestInfo() {
        HttpUtil.getInfomation(this, App.getPreferences().getString("token", ""), "sign", jmid, new ResultBean<HashMap<String, String>>() {
            @Override
            public void setData(HashMap<String, String> data) {
                String zt = data.get("zt");
                // An empty archive number or the literal string "null" means no archive yet, so
                // identity verification opens instead of the report.
                String grdabz = data.get("grdabz");
                //没有档案，直接到实名验证界面
                if (TextUtils.isEmpty(grdabz) || "null".equals(grdabz)) {
                    Intent intent = new Intent(LoginActivity.this, IdentifyAuthenticationActivity.class);
                    intent.putExtra("jmid", jmid);
                    intent.putExtra("title", "报告查询");
                    startActivity(intent);
                } else {
                    gotoHealthRecordDetail(grdabz, zt);
                }
                // Runs on both branches, so this screen closes whichever one was taken.
                finish();
            }
        });
    }

    /**
     * Opens the report view for an existing archive. sfzh comes from the App preferences, and type
     * is fixed at -1.
     */
    private void gotoHealthRecordDetail(String grdabz, String zt) {
        SharedPreferences sp =  App.getPreferences();
        Intent intent = new Intent(this, HealthRecordDetailActivity.class);
        intent.putExtra("grdabz", grdabz);
        intent.putExtra("jmid", jmid);
        intent.putExtra("sfzh", sp.getString("sfzh", ""));
        intent.putExtra("zt", zt);
        intent.putExtra("type", -1);
        intent.putExtra("title", "报告查询");
        startActivity(intent);
    }


    // 执行授权,获取用户信息
    private void authorize(Platform plat) {
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                login(plat.getName(), userId, null);
                return;
            }
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    // 三方授权相关回调
    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // Only the user-info action starts the login message. Completion of other actions is just
        // printed.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            login(platform.getName(), platform.getDb().getUserId(), res);
        }
        System.out.println(res);
        System.out.println("------User Name ---------"
                + platform.getDb().getUserName());
        System.out.println("------User ID ---------" + platform.getDb().getUserId());

    }

    /**
     * Shows the authorization error toast only for the user-info action; the stack trace is
     * printed for every action.
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        t.printStackTrace();
    }

    /**
     * A cancelled user-info request gets a toast; cancellation of other actions is silent.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    // 执行登录
    private void login(String plat, String userId,
                       HashMap<String, Object> userInfo) {
        // Sends only the platform name as msg.obj. handleMessage fills it into the
        // R.string.logining text.
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Each message code maps to one toast. Codes with no case are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            case MSG_LOGIN: {
                String text = getString(R.string.logining, msg.obj);
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                System.out.println("---------------");
            }
            break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
                        .show();
                System.out.println("-------MSG_AUTH_CANCEL--------");
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
                        .show();
                System.out.println("-------MSG_AUTH_ERROR--------");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
                        .show();
                System.out.println("--------MSG_AUTH_COMPLETE-------");
            }
            break;
        }
        // Returns false, reporting the message as not consumed.
        return false;
    }

    /**
     * 登录Ease
     */
    private void loginEase(final String account, final String password) {
        EMClient.getInstance().login(account, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                //存储环信登录状态
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("hxstate", true);
                editor.commit();
                Log.d("LoginActivity", "Ease登录成功");
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showShort(getApp(), "通讯账号登录失败，无法及时通讯");
                Log.e("LoginAcivity", message);
                try {
                    EMClient.getInstance().createAccount(account, password);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录结果
     */
    public void loginResult(Map<String, Object> map, String loginname,String psw,final ResultData<LoginResultInfo> resultData) {
        // Builds a GET URL with the login name and the URL-encoded password as path segments, then
        // sends the request through DataLoader, which shows the "登录中..." message.
        Log.i("TTTG","LoginActivity--loginname"+loginname);
        String url = null;
        // The literals on this condition are equal, so the loginBySfzh path is the one taken.
        if ("zhoushanjiankang".equals("zhoushanjiankang")) {
            url=App.getUrl()+"common/loginBySfzh/RC.APP/"+loginname+"/"+Uri.encode(psw);
        } else if ("wandinjiankang".equals("zhoushanjiankang")) {
            url=App.getUrl()+"common/login/RC.APP/"+loginname+"/"+Uri.encode(psw);
        }
        // 日志中不输出密码
        Log.i("TTTG","LoginActivity--URL"+url.substring(0, url.lastIndexOf('/') + 1)+"***");
        // On success the reply is parsed into the activity fields. On failure only a log line is
        // written and resultData is never called.
        new DataLoader(this).setUrl(url).setParams(map).setMessage("登录中...").setOnSuccessListener(new DataLoader.OnSuccessListener() {
            @Override
            public void onSuccess(DataLoader dataLoader, String result) {
                List<LoginResultInfo> data = new ArrayList<LoginResultInfo>();
                try {
                    JSONObject object = new JSONObject(result);
                    // optJSONObject yields null for a missing or non-object "result". getString on
                    // "code" throws if the key is absent, which sends control to the catch block.
                    JSONObject object2 = object.optJSONObject("result");
                    code = object.getString("code");
                    Log.i("hhhhhh",""+ code);
                    // A reply without a result object shows the error toast. The finally block
                    // still calls resultData with code as the server sent it.
                    if (object2 == null) {
                        showToast("账号或密码错误");
                        return;
                    }

                    // getString throws JSONException if any of these keys is missing, so the
                    // fields read before the missing key keep their new values and the rest keep
                    // older ones.
                    jmid = object2.getString("jmid");
                    lxdh = object2.getString("lxdh");
                    xm = object2.getString("xm");

                    sfzh = object2.getString("sfzh");
                    hxid = object2.getString("hxid");
                    xbmc = object2.getString("xbmc");
                    xb = object2.getString("xb");
                    grdabz = object2.getString("grdabz");
                     token = object2.getString("token");
                     nl = object2.getString("nl");
                    hxpwd = object2.getString("hxpwd");
                    Log.i("test4", lxdh);


                    if ((!TextUtils.isEmpty(hxid)) && (!TextUtils.isEmpty(hxpwd)) && (!"null".equals(hxid)) && (!"null".equals(hxpwd))) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Nulling code makes the caller's "0".equals(code) check fail, so a malformed
                    // reply is treated as a failed login.
                    code = null;
                } finally {
                    // Runs after the normal path, the early return and the catch, so the callback
                    // fires exactly once for every reply that reached onSuccess.
                    resultData.setData(data);
                }
            }
        }).
                setOnFailure(new DataLoader.onFailureListener() {
                    // Only logs the failure message. The callback is not invoked, so nothing is
                    // saved and no navigation happens.
                    @Override
                    public void onFailure(DataLoader dataLoader, HttpException error, String msg) {
                        System.out.println("-----------------" + msg);
                        Log.e("TTTG", "LoginActivity--Error:" + msg);
                    }
                }).loadGET();
    }
    /**
     * Downloads blood pressure readings and hands them to resultData as Physiology rows of type 1.
     * The callback runs only when the reply code is "0".
     */
    private void loadPressureofMonitor(String token, String sign, String sfzh, String dataType, final ResultData<Physiology> resultData) {
        showProgress("获取数据中...");
        // token, sign, sfzh and dataType are placed as path segments around the xyLastDay
        // endpoint.
        String url = App.getUrl()+"jjjc/"+token+"/"+sign+"/xyLastDay/"+sfzh+"/"+dataType;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("TTTG", "LoginActivity-loadPressureofMonitorError:" + throwable.getMessage());
                dismissProgress();
                ToastUtils.showShort(LoginActivity.this, "获取血压数据异常");
            }
            @Override
            public void onFinished() {

            }
            @Override
            public void onSuccess(String s) {
                Log.e("TTTG", "进入了LoginActivity-loadPressureofMonitorSuccess" );
                try {
                    JSONObject object = new JSONObject(s);
                    String code = object.optString("code");
                    // Any other code, or a reply that is not JSON, ends without calling
                    // resultData, so no readings are merged.
                    if ("0".equals(code)) {
                        JSONArray array = object.optJSONArray("result");
                        Log.e("TTTG", "进入了LoginActivity-loadPressureofMonitorSuccess"+ array);
                        List<Physiology> data = new ArrayList<>();
                        // The null check inside the loop condition means a missing "result" array
                        // yields an empty list, and the callback still runs with zero items.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Physiology physiology = new Physiology();
                            // parseInt needs "type" and "myType" to be integer strings, and
                            // optString returns an empty string for a missing key.
                            physiology.setInputMethod(Integer.parseInt(obj.optString("type")));
                            physiology.setInputPerson(Integer.parseInt(obj.optString("myType")));
                            physiology.setMonitoringTime(obj.optString("cjsj"));
                            physiology.setType(1);
                            physiology.setResidentId(obj.optString("sfzh"));
                            physiology.setZt(obj.optString("zt"));
                            // Systolic and diastolic values are kept as strings and serialized
                            // together into the detail JSON under "systolic" and "diastolic".
                            Map<String, String> map = new HashMap<>();
                            map.put("systolic", obj.optString("ssy"));
                            map.put("diastolic", obj.optString("szy"));
                            physiology.setDetail(JsonUtil.getJsonString(map));
                            data.add(physiology);
                        }
                        // Delivers the whole list at once, after every element has been parsed.
                        resultData.setData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern as the blood pressure load but for glucose, using the xtLastDay endpoint and
     * type 2. It does not show its own progress dialog.
     */
    private void loadGlucoseofMonitor(String token, String sign, String sfzh, String dataType, final ResultData<Physiology> resultData) {
        String url = App.getUrl()+"jjjc/"+token+"/"+sign+"/xtLastDay/"+sfzh+"/"+dataType;
        Log.e("TTTG", "进入了LoginActivity-loadGlucoseoofMonitorSuccess:"+url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("TTTG", "LoginActivity-loadGlucoseofMonitorError:" + throwable.getMessage());
                dismissProgress();
                ToastUtils.showShort(LoginActivity.this, "获取血糖数据异常");
            }
            @Override
            public void onFinished() {
                // Hides the progress dialog once the glucose request ends, whether it succeeded or
                // failed.
                dismissProgress();
            }
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String code = object.optString("code");
                    if ("0".equals(code)) {
                        JSONArray array = object.optJSONArray("result");
                        Log.e("TTTG", "进入了LoginActivity-loadGlucoseoofMonitorSuccess:" + array );
                        List<Physiology> data = new ArrayList<>();
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Physiology physiology = new Physiology();
                            physiology.setInputMethod(Integer.parseInt(obj.optString("type")));
                            physiology.setInputPerson(Integer.parseInt(obj.optString("myType")));
                            physiology.setMonitoringTime(obj.optString("cjsj"));
                            physiology.setType(2);
                            physiology.setResidentId(obj.optString("sfzh"));
                            physiology.setZt(obj.optString("zt"));
                            Map<String, String> map = new HashMap<>();
                            // Fasting, post-meal and random glucose values are kept as strings in
                            // the detail JSON under these three keys.
                            map.put("glucoseBeforeMeal", obj.optString("kfxt"));
                            map.put("glucoseAfterMeal", obj.optString("chxt"));
                            map.put("autoglucose", obj.optString("sjxt"));
                            physiology.setDetail(JsonUtil.getJsonString(map));
                            data.add(physiology);
                        }
                        resultData.setData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


}
