/*
 * Lists the user's messages of one category and opens the matching detail screen when an item is
 * tapped. The category code comes from the "type" extra in initParams. initData then sets the
 * header text from it, requests the list with the stored token, and hands the parsed Messager list
 * to createAdapter, which picks the list adapter for that code. initItemClick reads the same type
 * field, so all three switches need initParams to have run first. Codes "1" to "7" are handled;
 * any other code changes neither the title, the list nor what a tap does.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.adapter.NotificationHealthActivityAdapter;
import com.obmevo.palmhealth.adapter.NotificationHealthFileAdapter;
import com.obmevo.palmhealth.adapter.NotificationHealthInfoAdapter;
import com.obmevo.palmhealth.adapter.NotificationSystemInfoAdapter;
import com.obmevo.palmhealth.adapter.OrderMsgAdapter;
import com.obmevo.palmhealth.bean.Messager;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DateUtil;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NotificationDetailAcitivity extends BaseActivity {

    private final String TAG = NotificationDetailAcitivity.class.getSimpleName();

    private String time;
    private ListView listView;
    /**
     * Message category code as a string, "1" to "7"; it selects the title, the adapter, the
     * request parameter and the tap target.
     */
    private String type;
    private SharedPreferences sp;
    private ImageButton ib_back;
    private TextView tv_title;
    private ImageView iv_right;


    @Override
    protected int getLayout() {
        return R.layout.health_activities_acivity;
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Callers must pass the "type" extra, because the string switches in setTitle,
        // createAdapter and initItemClick need a non-null value.
        type = getIntent().getStringExtra("type");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("type", type);
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (ListView) findViewById(R.id.lv_health_activities);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        initTitle();
        // The cast to Messager assumes the adapter chosen in createAdapter returns the Messager
        // objects it was given through addList.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Messager message = (Messager) parent.getItemAtPosition(position);
                initItemClick(message);
            }
        });
    }

    //初始化头layout
    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        // The right-hand header icon is hidden but keeps its space, since INVISIBLE is used rather
        // than GONE.
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // initItemClick reads and writes sp too, so it must be set here before any item can be
        // tapped.
        sp = App.getPreferences();
        if (TextUtils.isEmpty(time)){
            time= DateUtil.getNowData();
        }
        setTitle(type);
        // The token defaults to an empty string when none is stored, and "sign" is passed as a
        // fixed path segment. The list arrives asynchronously in setData, after which
        // createAdapter builds the list for the current type.
        getDetailbyType(sp.getString("token", ""), "sign", new ResultData<Messager>() {
            @Override
            public void setData(List<Messager> data) {
                createAdapter(type,data);
            }
        });
    }



    //根据消息类型打开对应的详情页
    private void initItemClick(Messager message) {
        switch (type){
            case "1":
                // Order messages open OrderDetailActivity with the message's glid under the key
                // "ddid"; the other cases use "id" or no key at all.
                Intent intent = new Intent(this, OrderDetailActivity.class);
                Bundle extras = new Bundle();
                extras.putString("ddid",message.getGlid());
                intent.putExtras(extras);
                startActivity(intent);
                break;
            case "2":
                Intent intent2 = new Intent(this, DetailForDaiquhaoActivity.class);
                intent2.putExtra("id",message.getGlid());
                startActivity(intent2);
                break;
            case "3":
                Intent intent3 = new Intent(this, HealthInfoDetail2Activity.class);
                intent3.putExtra("id",message.getGlid());
                startActivity(intent3);
                break;
            case "4":
                Intent intent4 = new Intent(this, HealthMonitoringActivity.class);
                // Before the monitoring screen opens, the stored xm and sfzh values are copied
                // into the "name" and "resident id" keys. commit() writes synchronously, so the
                // write has finished before startActivity is called.
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("name",sp.getString("xm",""));
                edit.putString("resident id",sp.getString("sfzh",""));
                edit.commit();
                intent4.putExtra("from","NotificationDetailAcitivity");
                startActivity(intent4);
                break;
            case "5":
                Intent intent5 = new Intent(this, HealthActivity.class);
                startActivity(intent5);
                break;
            case "6":
                Intent intent6 = new Intent(this, HealthRecordStateActivity.class);
                intent6.putExtra("jmid", sp.getString("jmid", ""));
                intent6.putExtra("name", sp.getString("xm", ""));
                // HealthRecordStateActivity needs the sex code and the archive of the user
                intent6.putExtra("xb", sp.getString("xb", "1"));
                // Missing values fall back to "1" for xb and to the literal text "null" for
                // grdabz, not to a Java null.
                intent6.putExtra("grdabz", sp.getString("grdabz", "null"));
                intent6.putExtra("sfzh", sp.getString("sfzh", ""));
                intent6.putExtra("notificationType","notificationType");
                startActivity(intent6);
                break;
            case "7":
                // System messages need no further request: the date, title and memo already held
                // by the Messager are passed as extras for NotificationSystemInfoActivity to
                // display.
                Intent intent7 = new Intent(this, NotificationSystemInfoActivity.class);
                intent7.putExtra("lrrq",message.getLrrq());
                intent7.putExtra("title",message.getTitle());
                intent7.putExtra("memo",message.getMemo());
                startActivity(intent7);
                break;
        }

    }
    /**
     * Each call creates a new adapter, sets it on the list and then adds the data. Codes "1" and
     * "7" both use NotificationSystemInfoAdapter. Codes "2" and "4" share OrderMsgAdapter and
     * differ only in the second constructor argument, 1 or 2.
     */
    private void createAdapter(String type,List<Messager> data) {
        switch (type){
            case "1":
                NotificationSystemInfoAdapter billAdapter = new NotificationSystemInfoAdapter(this);
                listView.setAdapter(billAdapter);
                billAdapter.addList(data);
                break;
            case "2":
                OrderMsgAdapter orderMsgAdapter = new OrderMsgAdapter(this,1);
                listView.setAdapter(orderMsgAdapter);
                orderMsgAdapter.addList(data);
                break;
            case "3":
                NotificationHealthInfoAdapter healthInfoAdapter = new NotificationHealthInfoAdapter(this);
                listView.setAdapter(healthInfoAdapter);
                healthInfoAdapter.addList(data);
                break;
            case "4":
                OrderMsgAdapter orderMsgAdapter2 = new OrderMsgAdapter(this,2);
                listView.setAdapter(orderMsgAdapter2);
                orderMsgAdapter2.addList(data);
                break;
            case "5":
                NotificationHealthActivityAdapter healthActivityAdapter = new NotificationHealthActivityAdapter(this);
                listView.setAdapter(healthActivityAdapter);
                healthActivityAdapter.addList(data);
                break;
            case "6":
                NotificationHealthFileAdapter healthFileAdapter = new NotificationHealthFileAdapter(this);
                listView.setAdapter(healthFileAdapter);
                healthFileAdapter.addList(data);
                break;
            case "7":
                NotificationSystemInfoAdapter systemInfoAdapter = new NotificationSystemInfoAdapter(this);
                listView.setAdapter(systemInfoAdapter);
                systemInfoAdapter.addList(data);
                break;
        }
    }
    /**
     * Maps the category code to the Chinese header text; an unknown code leaves tv_title with its
     * layout text.
     */
    private void setTitle(String type) {
        switch (type){
            case "1":tv_title.setText("订单消息");break;
            case "2":tv_title.setText("挂号提醒");break;
            case "3":tv_title.setText("健康资讯");break;
            case "4":tv_title.setText("监测预警");break;
            case "5":tv_title.setText("健康活动");break;
            case "6":tv_title.setText("健康档案");break;
            case "7":tv_title.setText("系统消息");break;
        }
    }

    //根据type请求数据
    private void getDetailbyType(String token, String sign, final ResultData<Messager> resultData) {
        showProgress("网络加载中...");
        getApp();
        String url = App.getUrl() + "messager/" + token + "/" + sign + "/getListByType";
        url+="?type=" + type;
        Log.e(TAG, "getDetailbyTypeUrl:" + url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if ("0".equals(object.optString("code"))) {
                        // The list is read from result.list. Each array element is turned back
                        // into its JSON text and parsed by Gson into a Messager, keeping the
                        // server's order. An empty list still calls setData, which gives an empty
                        // adapter.
                        JSONArray jsonArray = object.optJSONObject("result").optJSONArray("list");
                        Gson gson = new Gson();
                        List<Messager> data = new ArrayList<>();
                        for (int i= 0 ; i < jsonArray.length(); i++) {
                            String objString = jsonArray.getString(i);
                            Messager message = gson.fromJson(objString, Messager.class);
                            data.add(message);
                        }
                        resultData.setData(data);

                    } else {
                        ToastUtils.showShort(getApplication(), object.optString("message"));
                    }
                } catch (JSONException | JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(getApplication(), "数据解析失败");
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e(TAG, "getDetailbyTypeError:"+throwable.getMessage());
                dismissProgress();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                dismissProgress();
            }

            @Override
            public void onFinished() {
                // onSuccess never dismisses the progress dialog; this callback does.
                dismissProgress();
            }
        });
    }

}
