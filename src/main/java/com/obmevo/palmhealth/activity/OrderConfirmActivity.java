/*
 * Confirms an appointment chosen on an earlier screen and submits it. initView takes the display
 * values and request fields from the intent extras and the token from the "UserInfo" preferences.
 * It also splits the time range into start and end and labels the appointment kind from yyxmbm.
 * Tapping confirm_order asks for confirmation in a dialog, and the positive button gathers the
 * fields into a map that postOrder sends as a form. When the server answers with code "0",
 * OrderSuccessActivity opens with the same display values; otherwise the server's message is
 * shown.
 */
package com.obmevo.palmhealth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.interFace.ResultBean;
import com.wn.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @title 确认预约界面
 */
public class OrderConfirmActivity extends BaseActivity {
    private TextView tv_name;
    private TextView tv_date_detail;
    private TextView tv_time_detail;
    private TextView tv_dizhi;
    private String name;
    private String date;
    private String time;
    private String organization;
    /**
     * Request fields sent with the booking: yykssj and yyjssj come from splitting time, token
     * comes from preferences, and the rest come from the extras.
     */
    private String yykssj, yyjssj, sfzh, jgbh, yyxmbm, token;
    private TextView tv;
    private ImageButton ib_back;
    private TextView tv_title;
    private ImageView iv_right;

    @Override
    protected int getLayout() {
        return R.layout.activity_order_confirm;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle();
        //获取控件
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date_detail = (TextView) findViewById(R.id.tv_date_detail);
        tv_time_detail = (TextView) findViewById(R.id.tv_time_detail);
        tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
        tv = (TextView) findViewById(R.id.tv);
        //获取必要参数
        SharedPreferences sp = getSharedPreferences("UserInfo", 0);
        token = sp.getString("token", "");
        // The intent must carry an extras bundle, as every value below is read from it.
        Bundle bundle = getIntent().getExtras();
        name = bundle.getString("name");
        date = bundle.getString("date");
        time = bundle.getString("time");
        organization = bundle.getString("organization");
        yyxmbm = bundle.getString("yyxmbm");
        sfzh = bundle.getString("sfzh");
        jgbh = bundle.getString("jgbh");
        // 拆分掉-
        if (!TextUtils.isEmpty(time)) {
            // time must hold a hyphen-separated range, so "08:00-09:00" gives yykssj "08:00" and
            // yyjssj "09:00". An empty or null time skips the split and leaves both fields null.
            String[] mstrings = time.split("-");
            yykssj = mstrings[0];
            yyjssj = mstrings[1];
        }
        tv_name.setText("姓名：" + name);
        tv_date_detail.setText(date);
        tv_time_detail.setText(time);
        tv_dizhi.setText("地址：" + organization);
        // yyxmbm codes 1, 2, 3 and 6 pick the heading text; any other code leaves tv with its
        // layout text.
        if ("1".equals(yyxmbm)) {
            tv.setText("产检预约");
        } else if ("2".equals(yyxmbm)) {
            tv.setText("儿保预约");
        } else if ("3".equals(yyxmbm)) {
            tv.setText("接种预约");
        } else if ("6".equals(yyxmbm)) {
            tv.setText("老年人预约");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the confirm button is handled here, and the request is sent only after the user
            // agrees in the dialog, not on the first tap.
            case R.id.confirm_order:
                //现在这里弹对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确认预约");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 封装参数
                        HashMap<String, String> mMap = new HashMap<>();
                        mMap.put("yykssj", yykssj);
                        mMap.put("yyjssj", yyjssj);
                        mMap.put("yyxmbm", yyxmbm);
                        mMap.put("sfzh", sfzh);
                        mMap.put("jgbh", jgbh);
                        mMap.put("xm", name);
                        mMap.put("yyrq", date);
                        //发送给服务器
                        postOrder(token, "sign", mMap, new ResultBean<HashMap<String, String>>() {
                            @Override
                            public void setData(HashMap<String, String> data) {
                                // The progress dialog is closed here because postOrder's
                                // onFinished does nothing, so dismissal on the success path is
                                // left to this callback.
                                dismissProgress();
                                if (Integer.parseInt(data.get("code")) == 0) {
                                    Intent intent = new Intent(OrderConfirmActivity.this, OrderSuccessActivity.class);
                                    intent.putExtra("name", name);
                                    intent.putExtra("organization", organization);
                                    intent.putExtra("date", date);
                                    // The unsplit time range is forwarded for display, not the
                                    // separate start and end.
                                    intent.putExtra("time", time);
                                    intent.putExtra("yyxmbm", yyxmbm);
                                    startActivity(intent);
                                } else {
                                    ToastUtils.showLong(OrderConfirmActivity.this, "预约失败，请重试");
                                }
                            }
                        });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                //new对话框，让它显示。
                builder.create().show();
                break;
        }
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("确认预约");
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

    //预约请求
    private void postOrder(String token, String sign, HashMap<String, String> map, final ResultBean<HashMap<String, String>> resultBean) {
        showProgress("正在预约...");
        String url = App.getUrl() + "fjzl/" + token + "/" + sign + "/yy";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("yykssj", map.get("yykssj"));
        params.addBodyParameter("yyjssj", map.get("yyjssj"));
        params.addBodyParameter("sfzh", map.get("sfzh"));
        params.addBodyParameter("xm", map.get("xm"));
        params.addBodyParameter("jgbh", map.get("jgbh"));
        params.addBodyParameter("yyxmbm", map.get("yyxmbm"));
        params.addBodyParameter("yyrq", map.get("yyrq"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String msString;
                    if ("0".equals(code)) {
                        // The id and qhyzm from result are copied into a new map along with the
                        // code string, and that map is the only data the caller receives.
                        JSONObject resultObject = object.optJSONObject("result");
                        String id = resultObject.optString("id");
                        String qhyzm = resultObject.optString("qhyzm");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", resultObject.optString("id"));
                        map.put("qhyzm", resultObject.optString("qhyzm"));
                        map.put("code", code);
                        resultBean.setData(map);
                    } else {
                        msString = object.optString("message");
                        ToastUtils.showLong(OrderConfirmActivity.this, msString);
                        dismissProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgress();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network failure only logs and hides the progress dialog; the user sees no
                // toast.
                Log.e("TTTG", "orderConfigError:" + throwable.getMessage());
                dismissProgress();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
