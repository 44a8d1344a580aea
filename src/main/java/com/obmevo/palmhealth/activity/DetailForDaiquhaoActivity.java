/*
 * Displays one appointment's details and lets the user act on it. initView binds the views, copies
 * the intent extras into fields, then requests the appointment by id. The response overwrites
 * those fields, and setData renders them, choosing which blocks to show from the status code zt.
 * For status "4" a second request fetches a checkup report, and the shared progress dialog stays
 * up until that request ends. Taps open related screens with the fields as extras, enlarge a QR
 * code built from id, or fetch the current waiting number before opening the wait preview.
 */
package com.obmevo.palmhealth.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DateUtil;
import com.obmevo.palmhealth.util.QRCodeUtils;
import com.wn.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity itself is the click listener and the swipe-refresh listener for its views.
 */
public class DetailForDaiquhaoActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private TextView tv_name;
    private TextView tv_leixing;
    private TextView tv_date;
    private TextView tv_dizhi;
    private TextView tv_time;
    private TextView tv_recode;
    private TextView tv_tell_doctor;
    private TextView tv_quhao;
    private TextView tv_height;
    private TextView tv_weight;
    private TextView tv_yunzhou;
    private TextView tv_quhao_date;
    private TextView tv_dangqian_renshu;
    private LinearLayout html_view;
    private ImageView iv_number;
    private ImageView iv_number_all;
    private ImageButton ib_back;
    private RelativeLayout html_rl;
    private LinearLayout ll_quhao;
    private LinearLayout qr_code;
    private LinearLayout houqr_code;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    /**
     * Appointment fields are seeded from intent extras by getData() and then replaced by the
     * server response in getData(String). setData, the click handlers and getCheckReport all read
     * these shared values.
     */
    private String xm;
    private String yyxmmc;
    private String sfzh;
    private String yyrq;
    private String jgmc;
    private String qhrq;
    private String hzhm;
    private LinearLayout qrCode;
    private String id;
    private LinearLayout allLayout;
    private TextView tell_doctor_zt;
    private TextView tv_ztchang;
    private String zt;
    private String yuyue_time;
    private TextView tv_xieya;
    private String orderFlow;
    private View line_view;
    private TextView houiv_number;
    private RelativeLayout ll_houzhengg;
    private TextView tv_report;
    private SwipeRefreshLayout mSwipeLayout;
    private ViewGroup.LayoutParams params;
    private TextView tv_title;
    private ImageView iv_right;
    private int QR_WIDTH = 80;
    private int QR_HEIGHT = 60;
    private Intent intent;
    /**
     * Shared by getData(String), which creates and shows it, and by the callbacks of both
     * appointment requests, which dismiss it. Each refresh replaces it with a new dialog.
     */
    private ProgressDialog pd;
    /**
     * Last waiting number read by getCurrentNumData. It keeps its previous value when a later
     * response has a nonzero code or fails to parse. So a second tap can pass on the number from
     * the first.
     */
    private String dqhzhm = "";
    /**
     * onRefresh sends the literal 1, which is the value this constant matches.
     */
    private static final int REFRESH_COMPLETE = 1;
    /**
     * Delayed refresh step. It re-requests the appointment with the current id and stops the swipe
     * spinner at once, before the response arrives.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    getData(id);
                    mSwipeLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * This default is replaced by the "order" extra in getData() and later by the server value.
     * setData treats empty text or the text "null" as position 1.
     */
    private String order = "1";

    @Override
    protected int getLayout() {
        return R.layout.orderdetail_daiquhao;
    }

    /**
     * Must run before getData(id) in initView because that request uses the id extra. On a
     * successful response every field set here is overwritten, and setData only runs after that.
     */
    private void getData() {
        intent = getIntent();
        xm = intent.getStringExtra("xm");
        yyxmmc = intent.getStringExtra("yyxmmc");
        sfzh = intent.getStringExtra("sfzh");
        yyrq = intent.getStringExtra("yyrq");
        jgmc = intent.getStringExtra("jgmc");
        qhrq = intent.getStringExtra("qhrq");
        hzhm = intent.getStringExtra("hzhm");
        order = intent.getStringExtra("order");
        zt = intent.getStringExtra("zt");
        yuyue_time = intent.getStringExtra("yuyue_time");
        id = intent.getStringExtra("id");
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("预约详情");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        iv_number_all = (ImageView) findViewById(R.id.iv_number_all);
        line_view = findViewById(R.id.line_view);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_leixing = (TextView) findViewById(R.id.tv_leixing);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
        tv_time = (TextView) findViewById(R.id.tv_time);
        houiv_number = (TextView) findViewById(R.id.houiv_number);
        tell_doctor_zt = (TextView) findViewById(R.id.tell_doctor_zt);
        tv_recode = (TextView) findViewById(R.id.tv_recode);
        tv_dangqian_renshu = (TextView) findViewById(R.id.tv_dangqian_renshu);
        tv_quhao_date = (TextView) findViewById(R.id.tv_quhao_date);
        tv_tell_doctor = (TextView) findViewById(R.id.tv_tell_doctor);
        tv_ztchang = (TextView) findViewById(R.id.tv_ztchang);
        tv_yunzhou = (TextView) findViewById(R.id.tv_yunzhou);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_xieya = (TextView) findViewById(R.id.tv_xieya);
        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_quhao = (TextView) findViewById(R.id.tv_quhao);
        tv_report = (TextView) findViewById(R.id.tv_report);
        iv_number = (ImageView) findViewById(R.id.iv_number);
        qrCode = (LinearLayout) findViewById(R.id.qr_code);
        allLayout = (LinearLayout) findViewById(R.id.all_layout);
        ll_houzhengg = (RelativeLayout) findViewById(R.id.ll_houzhengg);
        qr_code = (LinearLayout) findViewById(R.id.qr_code);
        houqr_code = (LinearLayout) findViewById(R.id.houqr_code);
        ll_quhao = (LinearLayout) findViewById(R.id.ll_quhao);
        html_view = (LinearLayout) findViewById(R.id.html_view);
        html_rl = (RelativeLayout) findViewById(R.id.html_rl);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        // Pulling down calls onRefresh, which schedules the handler's re-request.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Extras are read only after every view is bound. They are read before the request below,
        // which needs the id extra.
        getData();
        setListener();
        //设置数据的根据id
        getData(id);
    }

    /**
     * Only the QR block is registered here. qrCode and qr_code are both bound to R.id.qr_code, so
     * they are the same view.
     */
    private void setListener() {
        qrCode.setOnClickListener(this);
    }

    /**
     * Called only from the request callbacks, after the fields have been refreshed, so every
     * string field holds text from optString.
     */
    private void setData() {
        tv_name.setText(xm);
        tv_leixing.setText(yyxmmc);
        tv_date.setText(yyrq);
        tv_dizhi.setText(jgmc);
        tv_time.setText(yuyue_time);
        tv_recode.setText("验证码： " + id);
        ll_quhao.setVisibility(View.VISIBLE);
        // Covers both an empty value and the literal text "null" that can come back for the
        // position. For example, "null" shows position 1, and "3" shows position 3.
        if (order.equals("null") || TextUtils.isEmpty(order)) {
            tv_dangqian_renshu.setText("您在预约时间段内是第1位");
        } else {
            tv_dangqian_renshu.setText("您在预约时间段内是第" + order + "位");
        }
        // The status label is hidden first so that only statuses "3" and "4" show it. A zt outside
        // "1" to "4" matches no branch and leaves the other blocks as they were.
        tv_ztchang.setVisibility(View.GONE);
        if (zt.equals("2")) {
            ll_houzhengg.setVisibility(View.VISIBLE);
            html_rl.setVisibility(View.GONE);
            qr_code.setVisibility(View.GONE);
            tv_quhao.setVisibility(View.GONE);
            houqr_code.setVisibility(View.VISIBLE);
            tv_ztchang.setVisibility(View.GONE);
            tell_doctor_zt.setBackgroundResource(R.drawable.houzhen);
        } else if (zt.equals("1")) {
            ll_houzhengg.setVisibility(View.GONE);
            houqr_code.setVisibility(View.GONE);
            html_rl.setVisibility(View.GONE);
            qr_code.setVisibility(View.VISIBLE);
            tell_doctor_zt.setBackgroundResource(R.drawable.nothouzhen);
            tv_ztchang.setVisibility(View.GONE);
        } else if (zt.equals("3")) {
            ll_houzhengg.setVisibility(View.VISIBLE);
            html_rl.setVisibility(View.GONE);
            qr_code.setVisibility(View.GONE);
            houqr_code.setVisibility(View.VISIBLE);
            tv_tell_doctor.setVisibility(View.GONE);
            tell_doctor_zt.setBackgroundResource(R.drawable.houzhen);
            tv_ztchang.setVisibility(View.VISIBLE);
            tv_quhao.setVisibility(View.VISIBLE);
            tv_ztchang.setText("就诊");
            tv_dangqian_renshu.setVisibility(View.GONE);
        } else if (zt.equals("4")) {
            // For "计划免疫" the report label is hidden and html_rl keeps its current visibility. For
            // other items the report block is shown.
            tv_report.setVisibility(View.VISIBLE);
            if ("计划免疫".equals(yyxmmc)) {
                tv_report.setVisibility(View.GONE);
            } else {
                html_rl.setVisibility(View.VISIBLE);
            }
            ll_houzhengg.setVisibility(View.VISIBLE);
            qr_code.setVisibility(View.GONE);
            houqr_code.setVisibility(View.VISIBLE);
            tell_doctor_zt.setBackgroundResource(R.drawable.houzhen);
            tv_tell_doctor.setVisibility(View.GONE);
            tv_quhao.setVisibility(View.VISIBLE);
            tv_dangqian_renshu.setVisibility(View.GONE);
            tv_ztchang.setVisibility(View.VISIBLE);
            tv_ztchang.setText("完成");
        }
        // For "预防接种" this hides the report block for any status, which overrides the branches
        // above.
        if (yyxmmc.equals("预防接种")) {
            html_rl.setVisibility(View.GONE);
        }
        // Text over 10 characters is shown as is. Shorter text is blanked when it is empty or
        // "null". For example, "null" gives "", and "2020-01-01" is shown unchanged.
        if (qhrq.length() > 10) {
            tv_quhao_date.setText(qhrq);
        } else {
            if (TextUtils.isEmpty(qhrq) || "null".equals(qhrq)) {
                tv_quhao_date.setText("");
            } else {
                tv_quhao_date.setText(qhrq);
            }
        }

        // The concatenation turns hzhm into display text, and the view shows it exactly as
        // received.
        houiv_number.setText("" + hzhm);
        ViewGroup.LayoutParams layoutParams = iv_number.getLayoutParams();
        // Encodes id as a QR bitmap sized from iv_number's layout width and height.
        iv_number.setImageBitmap(QRCodeUtils.getNewIntance().createQRImage(id, layoutParams.width, layoutParams.height));
    }

    /**
     * Opens the wait preview with flag "0" and the waiting number, reusing the intent field. Both
     * callbacks of getCurrentNumData call this, so the screen opens even when the request fails,
     * with an empty number.
     */
    private void initViewData(String dqhzhm) {
        intent = new Intent(DetailForDaiquhaoActivity.this,
                WaitPreviewActivity.class);
        intent.putExtra("xm", xm);
        intent.putExtra("yyxmmc", yyxmmc);
        intent.putExtra("yyrq", yyrq);
        intent.putExtra("jgmc", jgmc);
        intent.putExtra("yuyue_time", yuyue_time);
        intent.putExtra("id", id);
        intent.putExtra("qhrq", qhrq);
        intent.putExtra("hzhm", hzhm);
        intent.putExtra("flag", "0");
        intent.putExtra("dqhzhm", dqhzhm);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_tell_doctor:
                // sfzh must have at least 14 characters and yyrq at least 10; otherwise the tap is
                // ignored. Characters 6 to 13 of sfzh give an 8-character value that is compared
                // with yyrq_02.
                if (sfzh.length() < 14 || yyrq.length() < 10) {
                    break;
                }
                String sfzh_01 = sfzh.substring(6, 14);
                String yyrq_02 = yyrq.substring(0, 4) + yyrq.substring(5, 7) + yyrq.substring(8, 10);
                // The result is treated as a day count.
                double differData = DateUtil.getDifferData(sfzh_01, yyrq_02);
                // The cast binds before the division, so the days are truncated to an int first.
                // For example, 800 days gives year 2 and month (800 % 365) / 30 = 70 / 30 = 2.
                // That opens ChildThreeWDoctorActivity with telldoctor 3.
                int year = (int) differData / 365;
                int month = (int) differData % 365 / 30;
                Intent intent1 = new Intent();
                // "孕妇检查" takes precedence over age. For a nonnegative day count one branch always
                // matches, since month is at most 364 / 30 = 12. For example, 200 days gives month
                // 6 and ChildTwoWDoctorActivity with 2, and 100 days gives month 3 and
                // ChildOneWDoctorActivity with 1.
                if ("孕妇检查".equals(yyxmmc)) {
                    intent1 = new Intent(DetailForDaiquhaoActivity.this, ChildOneWDoctorActivity.class);
                    intent1.putExtra("telldoctor", 5);
                } else if (year >= 3) {
                    intent1 = new Intent(DetailForDaiquhaoActivity.this, ChildOneWDoctorActivity.class);
                    intent1.putExtra("telldoctor", 4);
                } else if (year >= 1 && year <= 2) {
                    intent1 = new Intent(DetailForDaiquhaoActivity.this, ChildThreeWDoctorActivity.class);
                    intent1.putExtra("telldoctor", 3);
                } else if (year == 0 && month < 6) {
                    intent1 = new Intent(DetailForDaiquhaoActivity.this, ChildOneWDoctorActivity.class);
                    intent1.putExtra("telldoctor", 1);
                } else if (year == 0 && month >= 6 && month <= 12) {
                    intent1 = new Intent(DetailForDaiquhaoActivity.this, ChildTwoWDoctorActivity.class);
                    intent1.putExtra("telldoctor", 2);
                }
                // These common extras are added to whichever intent the chain picked.
                intent1.putExtra("xm", xm);
                intent1.putExtra("yyxmmc", yyxmmc);
                intent1.putExtra("yyrq", yyrq);
                intent1.putExtra("jgmc", jgmc);
                intent1.putExtra("yuyue_time", yuyue_time);
                intent1.putExtra("id", id);
                intent1.putExtra("sfzh", sfzh);
                startActivity(intent1);
                break;
            case R.id.ll_quhao://查看取号
                // Opens the ticket preview with the ticket number hzhm and ticket date qhrq, as
                // well as the appointment fields.
                Intent intent = new Intent(DetailForDaiquhaoActivity.this, QuHaoYuLanActivity.class);
                intent.putExtra("xm", xm);
                intent.putExtra("yyxmmc", yyxmmc);
                intent.putExtra("yyrq", yyrq);
                intent.putExtra("jgmc", jgmc);
                intent.putExtra("yuyue_time", yuyue_time);
                intent.putExtra("id", id);
                intent.putExtra("qhrq", qhrq);
                intent.putExtra("hzhm", hzhm);
                startActivity(intent);
                break;
            case R.id.ll_houzheng://当前诊症人数
                // No screen opens here. getCurrentNumData opens the wait preview when its request
                // ends, whether it succeeds or fails.
                getCurrentNumData(id);
                break;
            case R.id.qr_code:
                // Enlarges the code. The main layout and divider are hidden, and a QR is
                // regenerated from id at iv_number_all's size. The iv_number_all case reverses
                // these three visibility changes.
                allLayout.setVisibility(View.GONE);
                iv_number_all.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = iv_number_all.getLayoutParams();
                iv_number_all.setImageBitmap(QRCodeUtils.getNewIntance().createQRImage(id, layoutParams.width, layoutParams.height));
                line_view.setVisibility(View.GONE);
                break;
            case R.id.html_view:
                // This flag "1" variant carries sfzh but no waiting number, unlike initViewData's
                // flag "0" launch.
                Intent intent3 = new Intent(DetailForDaiquhaoActivity.this,
                        WaitPreviewActivity.class);
                intent3.putExtra("xm", xm);
                intent3.putExtra("yyxmmc", yyxmmc);
                intent3.putExtra("yyrq", yyrq);
                intent3.putExtra("jgmc", jgmc);
                intent3.putExtra("yuyue_time", yuyue_time);
                intent3.putExtra("id", id);
                intent3.putExtra("qhrq", qhrq);
                intent3.putExtra("sfzh", sfzh);
                intent3.putExtra("hzhm", hzhm);
                intent3.putExtra("flag", "1");
                startActivity(intent3);
                break;
            case R.id.iv_number_all:
                // Tapping the enlarged code brings back the normal layout and divider.
                allLayout.setVisibility(View.VISIBLE);
                iv_number_all.setVisibility(View.GONE);
                line_view.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Each call builds a fresh dialog and assigns it to pd. Touching outside does not cancel it,
     * but the back key does. Cancelling only dismisses the dialog, and the request keeps running.
     */
    private void getData(String id) {
        String url = App.getUrl() + "fjzl/yyjd/" + id;
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pd.dismiss();
            }
        });
        pd.setMessage(getString(R.string.Is_loading));
        // A newly built dialog is not showing yet, so this always shows it.
        if (!pd.isShowing()) {
            pd.show();
        }
        RequestParams params = new RequestParams(url);
        Log.i("tttg", "+++++1111" + params);
        // onCancelled and onFinished do nothing here. The error path shows a toast and closes the
        // dialog without calling setData.
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Log.e("TTTG", "addAttentionError:" + arg0.getMessage());
                ToastUtils.showLong(DetailForDaiquhaoActivity.this, "获取数据失败");
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("ChildOneWDoctorActivity", "" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // The "result" value is read as a string and parsed again. This works whether
                    // the server sends a nested object or JSON text inside a string.
                    JSONObject object = new JSONObject(obj.getString("result"));
                        String yyxmlx = object.optString("yyxmbm");
                        // Item code "5" takes the name from brxm instead of xm. An empty yyxmmc
                        // falls back to ksmc.
                        if("5".equals(yyxmlx)){
                            xm = object.optString("brxm");
                        }else {
                            xm = object.optString("xm");
                        }
                        yyxmmc = object.optString("yyxmmc");
                        if(TextUtils.isEmpty(yyxmmc)){
                            yyxmmc = object.optString("ksmc");
                        }

                    sfzh = object.optString("sfzh");
                    yyrq = object.optString("yyrq");
                    jgmc = object.optString("jgmc");
                    qhrq = object.optString("qhrq");
                    hzhm = object.optString("hzhm");
                    order = object.optString("order");
                    zt = object.optString("zt");
                    // For example, "08:00" and "09:00" give "08:00-09:00". Missing times leave
                    // just "-" between empty strings.
                    yuyue_time = object.optString("yykssj") + "-" + object.optString("yyjssj");
                    // Qualified because the parameter id shadows the field. The parameter, which
                    // is the id this request used, is what gets passed to getCheckReport.
                    DetailForDaiquhaoActivity.this.id = object.optString("id");
                    // For "4" the dialog is left open for getCheckReport's callbacks to close.
                    if(zt.equals("4")){
                        getCheckReport(id);
                    }else {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                } catch (JSONException e1) {
                    // On a parse failure the dialog is closed, and the return skips setData, so
                    // the views keep their previous state.
                    e1.printStackTrace();
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    return;
                }
                // setData runs only after a successful parse. For zt "4"
                // it runs again once the report arrives.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setData();
                    }
                });
            }
        });
    }

    /**
     * Reads the login token from the "UserInfo" preferences, or "" if absent, and puts it in the
     * URL path. The measurements from the response are written into the report views, and then
     * setData re-renders the rest.
     */
    private void getCheckReport(String id) {
        SharedPreferences sp = getSharedPreferences("UserInfo", 0);
        String token = sp.getString("token", "");


        String  url = App.getUrl() + "fjzl/"+token+"/sign/bg/" + id;

        RequestParams params = new RequestParams(url);
        Log.i("tttg", "+++++22222" + params);
        x.http().get(params, new Callback.CommonCallback<String>() {
            // Unlike getData's request, cancelling this one closes the dialog.
            @Override
            public void onCancelled(CancelledException arg0) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            // The error path closes the dialog but does not call setData.
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Log.e("TTTG", "addAttentionError:" + arg0.getMessage());
                Log.i("tttg", "+++++eeeeeeeeeee");
                ToastUtils.showLong(DetailForDaiquhaoActivity.this, "获取数据失败");
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("ChildOneWDoctorActivity", "" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    // Only code 0 fills the measurement views. Any other code just closes the
                    // dialog and re-renders.
                    if(code == 0) {
                        JSONObject object = new JSONObject(obj.getString("result"));
                        // If sfzh or yyrq is too short for these slices, a
                        // StringIndexOutOfBoundsException is thrown and caught below alongside
                        // JSON errors.
                        String sfzh_01 = sfzh.substring(6, 14);
                        String yyrq_02 = yyrq.substring(0, 4) + yyrq.substring(5, 7) + yyrq.substring(8, 10);
                        double differData = DateUtil.getDifferData(sfzh_01, yyrq_02);
                        int year = (int) differData / 365;
                        // "孕妇检查" shows the pregnancy measurements. Otherwise the age in whole years
                        // picks the set: 3 or above, or below 3.
                        if ("孕妇检查".equals(yyxmmc)) {
                            tv_yunzhou.setText("孕周 ：" + object.optString("dqyz") + "周");
                            tv_weight.setText("体重 ：" + object.optString("tz") + "kg");
                            tv_xieya.setText("血压：" + object.optString("ssy") + "/"
                                    + object.optString("szy") + "mmHg");
                            tv_height.setText("宫高 ：" + object.optString("gg") + "cm");
                        } else if (year >= 3) {
                            String bjzdmc = object.optString("bjzdmc");
                            // Guidance text over 6 characters is cut to its first 4 plus "...".
                            // For example, "ABCDEFG" becomes "ABCD...", while a 6-character value
                            // is kept whole.
                            if (bjzdmc.length() > 6) {
                                bjzdmc = bjzdmc.substring(0, 4) + "...";
                            }
                            tv_xieya.setText("指导 ：" + bjzdmc);
                            tv_yunzhou.setText("牙数 ：" + object.optString("cys"));
                            tv_weight.setText("体重：" + object.optString("tz") + "kg");
                            tv_height.setText("身高 ：" + object.optString("sc") + "cm");
                        } else if (year < 3) {
                            String bjzdmc = object.optString("bjzdmc");
                            if (bjzdmc.length() > 6) {
                                bjzdmc = bjzdmc.substring(0, 4) + "...";
                            }
                            tv_yunzhou.setText("头围 ：" + object.optString("touwei") + "cm");
                            tv_xieya.setText("指导 ：" + bjzdmc);
                            tv_weight.setText("体重：" + object.optString("tz") + "kg");
                            tv_height.setText("身高 ：" + object.optString("sc") + "cm");
                        }
                    }
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (JSONException | StringIndexOutOfBoundsException e1) {
                    e1.printStackTrace();
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setData();
                    }
                });
            }
        });
    }

    /**
     * Shows no progress dialog. The login token from the "UserInfo" preferences goes into the URL
     * path.
     */
    private void getCurrentNumData(String id) {
        SharedPreferences sp = getSharedPreferences("UserInfo", 0);
        String token = sp.getString("token", "");
        String url = App.getUrl() + "fjzl/"+token+"/sign/hzzt/" + id;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Log.e("TTTG", "addAttentionError:" + arg0.getMessage());
                ToastUtils.showLong(DetailForDaiquhaoActivity.this, "获取数据失败");
                // A failed request still opens the wait preview, with an empty number.
                initViewData("");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("ChildOneWDoctorActivity", "" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // The code is read with getString, so a numeric 0 and the text "0" both match.
                    if (obj.getString("code").equals("0")) {
                        JSONObject object = new JSONObject(obj.getString("result"));
                        dqhzhm = object.optString("dqhzhm");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Runs even after a parse error or a nonzero code, passing whatever dqhzhm already
                // holds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initViewData(dqhzhm);
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // The literal 1 is REFRESH_COMPLETE. After 1000 ms the handler re-requests the
        // appointment.
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }
}
