/*
 * Shows one record fetched from the server by the jkhdId extra, and lets a logged-in user run one
 * of two server actions on it. initData first maps the jhzt and bmzt extras to a button label and
 * the state field through changeState, then getDeatil loads the record and fills the text views
 * through judgeValue. The button runs getForBaoming when state is 1 or postCancleBaoming when
 * state is 2, and each passes the response code and message back through a HealthResultBean
 * callback. A relaunch carrying from=820 repeats the pending action at once. Pull-to-refresh
 * reloads the record, and zt=1 sends back navigation to MainActivity.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Jkhd;
import com.obmevo.palmhealth.interFace.HealthResultBean;
import com.wn.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HealthDetailActivity extends BaseActivity {
    private TextView planeName,starttm,endtm,addr,number,content;
    private Button btn;
    /**
     * jkhdId, jhzt and bmzt come from the launching Intent. token and isLogin come from the
     * UserInfo preferences, where token defaults to an empty string and isLogin to "no".
     */
    private String jkhdId,jhzt,bmzt,token,isLogin;
    /**
     * Copied from the zhuantai extra. When it is 1, both the title back button and the system back
     * key open MainActivity before closing this screen.
     */
    private int zt;
    private SharedPreferences sp;
    /**
     * Taken from the from extra. The value 820 is the one the login redirect below puts into its
     * Intent, and initData then replays the action chosen by state.
     */
    private int from;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Selects the button's action: 1 runs getForBaoming, 2 runs postCancleBaoming, and any other
     * value (default 0) makes a click do nothing. It is set from the Intent, then by changeState,
     * then by the success callbacks.
     */
    private int state;

    private ImageButton ib_back;
    private TextView tv_title;
    private ImageView iv_right;

    private TextView jjztTV;

    /**
     * Last known count. The callbacks re-read it from the number view's text before each change,
     * so the view, not this field, is the source of truth.
     */
    private int bmNum;


    @Override
    protected int getLayout() {
        return R.layout.health_detail_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("活动详情");
        initTitle();
        // The token is read through a local variable. The field sp is then loaded from the same
        // preferences file to read isLogin.
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        token = sp.getString("token", "");

        this.sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        isLogin = this.sp.getString("isLogin", "no");

        number = (TextView) findViewById(R.id.bm_number);
        planeName = (TextView) findViewById(R.id.plane_name);
        starttm = (TextView) findViewById(R.id.starttm);
        endtm = (TextView) findViewById(R.id.endtm);
        addr = (TextView) findViewById(R.id.address);
        content = (TextView) findViewById(R.id.content);
        // Lets the content view scroll the HTML body inside its own bounds.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        jjztTV = (TextView) findViewById(R.id.jjzt);
        btn = (Button) findViewById(R.id.btn_baoming);

        jkhdId = getIntent().getStringExtra("jkhdId");
        jhzt = getIntent().getStringExtra("jhzt");
        bmzt = getIntent().getStringExtra("bmzt");
        from = getIntent().getIntExtra("from", 0);
        zt = getIntent().getIntExtra("zhuantai", 0);//---------------判断从哪跳进来的zhutai=1;
        state = getIntent().getIntExtra("state", 0);
        // getDeatil reads mSwipeLayout.isRefreshing(), so mSwipeLayout must be bound here before
        // any load starts.
        initSwipeLayout();


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //------------------判断登陆----报名；取消报名时登陆
                if("yes".equals(isLogin)){
                    // With state 0, which happens when jhzt is not 1 or bmzt maps to something
                    // other than 0 or 1, neither case matches and the click has no effect.
                    switch (state) {
                        case 1:
                            getForBaoming(token, new HealthResultBean<String, String>() {
                                @Override
                                public void setData(String s, String msg) {
                                    if (!TextUtils.isEmpty(s)) {
                                        // An empty code is skipped by the check above. A
                                        // non-numeric code makes Integer.parseInt throw
                                        // NumberFormatException.
                                        int code = Integer.parseInt(s);
                                        if (code == 0) {
                                            ToastUtils.showLong(HealthDetailActivity.this, "报名成功");
                                            state = 2;
                                            btn.setText("取消报名");
                                            HealthDetailActivity.this.finish();
                                            // The count is taken from the view text, with empty or
                                            // non-numeric text treated as 0. For example, "12"
                                            // becomes 13 and "" becomes 1.
                                            String numS = number.getText().toString();
                                            try {
                                                bmNum = Integer.parseInt(numS);
                                            } catch (Exception e) {
                                                bmNum = 0;
                                            }
                                            bmNum++;
                                            number.setText("" + bmNum);
                                        } else {
                                            ToastUtils.showLong(HealthDetailActivity.this, msg);
                                        }
                                    }
                                }
                            });
                            break;
                        case 2:
                            postCancleBaoming(token, new HealthResultBean<String, String>() {
                                @Override
                                public void setData(String s, String msg) {
                                    if (!TextUtils.isEmpty(s)) {
                                        int code = Integer.parseInt(s);
                                        if (code == 0) {
                                            ToastUtils.showLong(HealthDetailActivity.this, "取消报名成功");
                                            state = 1;
                                            btn.setText("点击报名");
                                            HealthDetailActivity.this.finish();
                                            // Same recount as the branch above but down by one.
                                            // For example, "12" becomes 11, and empty text gives
                                            // -1.
                                            String numS = number.getText().toString();
                                            try {
                                                bmNum = Integer.parseInt(numS);
                                            } catch (Exception e) {
                                                bmNum = 0;
                                            }
                                            bmNum--;
                                            number.setText("" + bmNum);

                                        } else {
                                            ToastUtils.showLong(HealthDetailActivity.this, msg);
                                        }
                                    }
                                }
                            });
                            break;
                    }
                }else{
                    //--------------跳转到login页面
                    Intent intent = new Intent(HealthDetailActivity.this,LoginActivity.class);
                    intent.putExtra("from",820);
                    intent.putExtra("jkhdId",jkhdId);
                    intent.putExtra("jhzt", jhzt);
                    intent.putExtra("bmzt",bmzt);
                    intent .putExtra("zhuantai",zt);
                    intent.putExtra("state",state);
                    startActivity(intent);
                    HealthDetailActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // changeState runs before the request, so the button label and state depend only on the
        // Intent strings, even if the load fails.
        changeState(jhzt, bmzt);
        // Fills every detail view from the record. Missing fields become empty text, and the body
        // is rendered as HTML only when it is present.
        getDeatil(jkhdId, new HealthResultBean<Jkhd, String>() {
            @Override
            public void setData(Jkhd jkhd, String s) {
                if (jkhd != null) {
                    judgeValue(planeName, jkhd.getJhmc());
                    judgeValue(jjztTV, jkhd.getZtmc());
                    judgeValue(starttm, jkhd.getJhkssj());
                    judgeValue(endtm, jkhd.getJhjssj());
                    judgeValue(addr, jkhd.getJjdd());
                    judgeValue(number, jkhd.getBms());
                    if (!TextUtils.isEmpty(jkhd.getJhnr())) {
                        content.setText(Html.fromHtml(jkhd.getJhnr()));
                    }
                    if (!TextUtils.isEmpty(jkhd.getBms())) {
                        // bmNum is parsed only for a non-empty count. Unlike the guarded parses in
                        // the action callbacks, a non-numeric value would throw here.
                        bmNum = Integer.parseInt(jkhd.getBms());
                    }
                }
            }
        });
        // 820 marks a relaunch from the login redirect. state is the value left by changeState,
        // which overrides the state extra whenever jhzt is 1 and bmzt maps to 0 or 1. For example,
        // jhzt "1" with bmzt "0" gives state 1, so getForBaoming runs.
        if (from == 820) {
            Log.i("TTTG", "FROM" + from);
            if (state == 1) {
                getForBaoming(token, new HealthResultBean<String, String>() {
                    @Override
                    public void setData(String s, String msg) {
                        if (!TextUtils.isEmpty(s)) {
                            int code = Integer.parseInt(s);
                            if (code == 0) {
                                ToastUtils.showLong(HealthDetailActivity.this, "报名成功");
                                state = 2;
                                btn.setText("取消报名");
                                HealthDetailActivity.this.finish();
                                String numS = number.getText().toString();
                                try {
                                    bmNum = Integer.parseInt(numS);
                                } catch (Exception e) {
                                    bmNum = 0;
                                }
                                bmNum++;
                                number.setText("" + bmNum);

                            } else if (code != 0) {
                                btn.setText("已报名");
                                btn.setClickable(false);
                                ToastUtils.showLong(HealthDetailActivity.this, msg);
                            }
                        }
                    }
                });
            } else if (state == 2) {
                postCancleBaoming(token, new HealthResultBean<String, String>() {
                    @Override
                    public void setData(String s, String msg) {
                        if (!TextUtils.isEmpty(s)) {
                            int code = Integer.parseInt(s);
                            if (code == 0) {
                                ToastUtils.showLong(HealthDetailActivity.this, "取消报名成功");
                                state = 1;
                                btn.setText("点击报名");
                                HealthDetailActivity.this.finish();
                                String numS = number.getText().toString();
                                try {
                                    bmNum = Integer.parseInt(numS);
                                } catch (Exception e) {
                                    bmNum = 0;
                                }
                                bmNum--;
                                number.setText("" + bmNum);

                            } else {
                                ToastUtils.showLong(HealthDetailActivity.this, msg);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds pull-to-refresh to a new getDeatil call for the same jkhdId, which refills the views
     * as initData does, and sets the spinner's color cycle.
     */
    private void initSwipeLayout() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeatil(jkhdId, new HealthResultBean<Jkhd, String>() {
                    @Override
                    public void setData(Jkhd jkhd, String s) {
                        if (jkhd != null) {
                            judgeValue(planeName, jkhd.getJhmc());
                            judgeValue(jjztTV, jkhd.getZtmc());
                            judgeValue(starttm, jkhd.getJhkssj());
                            judgeValue(endtm, jkhd.getJhjssj());
                            judgeValue(addr, jkhd.getJjdd());
                            judgeValue(number, jkhd.getBms());
                            if (!TextUtils.isEmpty(jkhd.getJhnr())) {
                                content.setText(Html.fromHtml(jkhd.getJhnr()));
                            }
                            if (!TextUtils.isEmpty(jkhd.getBms())) {
                                bmNum = Integer.parseInt(jkhd.getBms());
                            }
                            // Stops the pull spinner if it is still showing, otherwise hides the
                            // progress dialog. getDeatil's onFinished also clears both.
                            if (mSwipeLayout.isRefreshing()) {
                                mSwipeLayout.setRefreshing(false);
                            } else {
                                dismissProgress();
                            }

                        }
                    }
                });

            }
        });
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    }


    /**
     * Treats an empty bmzt or the literal text "null" as code 0. With jhzt 1, code 0 gives state 1
     * and code 1 gives state 2, and other codes leave the label and state unchanged. A jhzt of 2
     * or 3 hides the button. Any non-numeric jhzt or bmzt makes Integer.parseInt throw.
     */
    private void changeState(String jhzt, String bmzt) {
        int code;
        if (TextUtils.isEmpty(bmzt)) {
            code = 0;
        } else {
            if ("null".equals(bmzt)) {
                code = 0;
            } else {
                code = Integer.parseInt(bmzt);
            }
        }
        if (!TextUtils.isEmpty(jhzt)) {
            switch (Integer.parseInt(jhzt)) {
                case 1:
                    if (code == 0) {
                        btn.setText("点击报名");
                        state = 1;
                    } else if (code == 1) {
                        btn.setText("取消报名");
                        state = 2;
                    }
                    break;
                case 2:
                    btn.setVisibility(View.GONE);
                    break;
                case 3:
                    btn.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Writes msg into tv, with an empty string in place of a null or empty msg.
     */
    private void judgeValue(TextView tv, String msg) {

        if (TextUtils.isEmpty(msg)) {
            tv.setText("");
        } else {
            tv.setText(msg);
        }

    }

    /**
     * Sends a GET to App.getUrl() + "jkzsk/jkhd/" + id, turns the JSON result field into a Jkhd
     * with Gson, and passes it with the message field to resultBean. During a pull-to-refresh, the
     * progress dialog is skipped because the gesture's own spinner is already visible.
     */
    private void getDeatil(String jkhdId, final HealthResultBean resultBean) {
        if (!mSwipeLayout.isRefreshing()) {
            showProgress("加载中...");
        }

        String url = App.getUrl() + "jkzsk/jkhd/" + jkhdId;
        Log.e("TTTG", "jkhdID:"+url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // Failures are only logged and resultBean is never called, so the views keep their
                // previous text. onFinished still clears the indicators.
                Log.e("TTTG", "getDeatilError:"+arg0.getMessage());
            }

            @Override
            public void onFinished() {
                dismissProgress();
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // The record sits in the result field as JSON text, and the message field
                    // carries the server's note.
                    String json1 = object.optString("result");
                    String message = object.optString("message");
                    Gson gson = new Gson();
                    Jkhd jkhd = gson.fromJson(json1, Jkhd.class);
                    resultBean.setData(jkhd, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Sends a GET to App.getUrl() + "jkzsk/" + token + "/sign/jkhdbm/" + jkhdId, with the token as
     * a path segment. The response's code and message strings go to resultBean, whose callers
     * treat code 0 as success.
     */
    private void getForBaoming(String token, final HealthResultBean<String, String> resultBean) {
        showProgress("报名中...");
        String url = App.getUrl() + "jkzsk/" + token + "/sign/jkhdbm/" + jkhdId;
        RequestParams params = new RequestParams(url);
        Log.e("TTTG", "Baoming-jkhdId:" + jkhdId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dismissProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only logs the failure. resultBean is not called, and onFinished hides the
                // dialog.
                Log.e("TTTG", "BaoMingError:" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                dismissProgress();
            }

            @Override
            public void onSuccess(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    resultBean.setData(code, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Built like getForBaoming but sends a POST to the sign/jkhdqxbm/ path for the current jkhdId.
     * The callers read code and message the same way.
     */
    private void postCancleBaoming(String token, final HealthResultBean<String, String> resultBean) {
        showProgress("取消报名中...");
        String url = App.getUrl() + "jkzsk/" + token + "/sign/jkhdqxbm/" + jkhdId;
        RequestParams params = new RequestParams(url);
        Log.e("TTTG", "QuXiaoBaoming-jkhdId:"+jkhdId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dismissProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "postCancleBaomingError:"+ex.getMessage());
            }

            @Override
            public void onFinished() {
                dismissProgress();
            }

            @Override
            public void onSuccess(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    resultBean.setData(code, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Binds the shared title bar: sets the title text, hides the right icon, and gives the back
     * button the same zt rule as onBackPressed.
     */
    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("活动详情");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zt==1) {
                    Log.i("TTTG", "TTTTTTTT");
                    Intent intent = new Intent(HealthDetailActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else finish();

            }
        });//--------------------返回按钮
    }

    /**
     * With zt 1, MainActivity is started before this screen finishes. Any other value simply
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (zt == 1) {
            Log.i("TTTG", "TTTTTTTT");
            Intent intent = new Intent(HealthDetailActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else finish();
    }
}
