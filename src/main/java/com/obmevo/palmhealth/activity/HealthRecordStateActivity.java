/*
 * Shows the record categories for a person named by intent extras. It stores that person's jmid as
 * "attentionid" in the "UserInfo" preferences and gates each tap. When grdabz is empty or "null",
 * only the first row (xb 1) or the first two rows (xb 2) open HealthRecordDetailActivity. Later
 * rows are greyed and, when tapped, go through getPhone and then BindPhoneActivity2. Labels in
 * restrictedTypes never open anything, and when a record exists their rows are greyed. For each
 * tap, the adapter's initView and the click listener apply the same position and restrictedTypes
 * rules.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.Config;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.interFace.HealthResultBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 健康档案模块
 */
public class HealthRecordStateActivity extends BaseActivity {

    private ListView listView;
    private ListAdapter adapter;

    private List<String> typeList = new ArrayList<>();

    private String[] types;
    private String[] typesMan;
    /**
     * Filled in initData. Any label in it is ignored on tap whether or not grdabz is set.
     */
    private List<String> restrictedTypes;
    private String xb;
    private String name;
    private String grdabz;
    private String jmid;
    private String sfzh;
    private SharedPreferences sp;
    private String token;
    private ImageButton ib_back;
    private ImageView iv_right;
    private LinearLayout ll_right;
    private TextView tv_title;

    private String zt;

    @Override
    protected int getLayout() {
        return R.layout.activity_health_record_state;
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        name = getIntent().getStringExtra("name");
        grdabz = getIntent().getStringExtra("grdabz");
        xb = getIntent().getStringExtra("xb");
        jmid = getIntent().getStringExtra("jmid");
        sfzh = getIntent().getStringExtra("sfzh");
        zt = getIntent().getStringExtra("zt");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores five of the six intent values under their intent keys; zt is not stored.
        super.onSaveInstanceState(outState);
        outState.putString("name",name);
        outState.putString("grdabz",grdabz);
        outState.putString("xb",xb);
        outState.putString("jmid",jmid);
        outState.putString("sfzh",sfzh);
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle();

        // This local sp hides the field, which initData sets later to the same "UserInfo"
        // preferences.
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("attentionid", jmid);
        editor.commit();

        tv_title.setText(name + "的档案");

        listView = (ListView) findViewById(R.id.listview);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String type = (String) adapter.getItem(position);
                if (TextUtils.isEmpty(grdabz) || "null".equals(grdabz)) {
                    if(!restrictedTypes.contains(type)) {
                        // With no record, a row opens the detail screen only below a position
                        // cutoff that depends on xb. Any xb other than 1 or 2 matches no case, so
                        // the tap does nothing.
                        switch (Integer.parseInt(xb)) {
                            case 1:
                                // With xb 1, position 0 opens the detail screen and position 1 or
                                // higher starts the phone lookup.
                                if (position > 0) {
                                    //验证手机号
                                    gotoBindPhone();
                                } else {
                                    Intent intent = new Intent(HealthRecordStateActivity.this, HealthRecordDetailActivity.class);
                                    intent.putExtra("grdabz",grdabz);
                                    intent.putExtra("jmid",jmid);
                                    intent.putExtra("sfzh",sfzh);
                                    intent.putExtra("zt",zt);
                                    intent.putExtra("type",judgeType(type));
                                    startActivity(intent);
                                }
                                break;
                            case 2:
                                // With xb 2, positions 0 and 1 open the detail screen and position
                                // 2 or higher starts the phone lookup.
                                if (position > 1) {
                                    //验证手机号
                                    gotoBindPhone();
                                } else {
                                    Intent intent = new Intent(HealthRecordStateActivity.this, HealthRecordDetailActivity.class);
                                    intent.putExtra("grdabz",grdabz);
                                    intent.putExtra("jmid",jmid);
                                    intent.putExtra("sfzh",sfzh);
                                    intent.putExtra("zt",zt);
                                    intent.putExtra("type",judgeType(type));
                                    startActivity(intent);
                                }
                                break;
                        }
                    }
                } else {
                    //有档案
                    if(!restrictedTypes.contains(type)) {
                        Intent intent = new Intent(HealthRecordStateActivity.this, HealthRecordDetailActivity.class);
                        intent.putExtra("grdabz",grdabz);
                        intent.putExtra("jmid",jmid);
                        intent.putExtra("sfzh",sfzh);
                        intent.putExtra("zt",zt);
                        intent.putExtra("type",judgeType(type));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        final String[] tyoes = {"远程影像", "慢病随访","就诊记录"};
        // These labels are held back in both branches of the click listener and are greyed in the
        // adapter when a record exists.
        restrictedTypes = Arrays.asList(tyoes);
        types = Config.getTypesWomen();
        typesMan = Config.getTypesMan();
        // The Config list chosen here decides which labels sit at the positions the cutoffs test.
        if(Integer.parseInt(xb)==1) {
            typeList = Arrays.asList(typesMan);
        } else {
            typeList = Arrays.asList(types);
        }
        // The field must be set before any tap, because gotoBindPhone reads the token from it and
        // also writes to it.
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
    }

    private void gotoBindPhone() {
        // The token is read fresh on each tap and passed into the request path by getPhone.
        token = sp.getString("token", "");
        getPhone(token, jmid, new HealthResultBean<String, String>() {
            @Override
            public void setData(String data, String value) {
                // Codes "0" and "-10017" both open BindPhoneActivity2: "0" passes the returned
                // number, and "-10017" passes an empty string. Any other code, including the empty
                // code from a network or parse failure, shows value as a toast.
                if("0".equals(data)||"-10017".equals(data)) {
                    String mSjhm = "";
                    if("0".equals(data)) {
                        mSjhm = value;
                    } else if("-10017".equals(data)) {
                        mSjhm = "";
                    }

                    SharedPreferences.Editor editor = sp.edit();
                    // Writes jmid as "attentionid" again right before opening the bind screen.
                    editor.putString("attentionid", jmid);
                    editor.commit();
                    Intent intent = new Intent(HealthRecordStateActivity.this, BindPhoneActivity2.class);
                    intent.putExtra("sjhm",mSjhm);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(),value,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * "产检报告" gives 1, "儿保报告" 2, "体检报告" 3, "检验检查" -1, and every other label 0. This map has no
     * codes 4 or 5.
     */
    private int judgeType(String type) {
        int types = 0;  //默认为基本信息

        if("产检报告".equals(type))    //产检报告
            types = 1;

        if("儿保报告".equals(type))  //儿保报告
            types = 2;

        if("体检报告".equals(type))  //体检报告
            types = 3;

        if("检验检查".equals(type))  //检验检查
            types = -1;

        return types;
    }


    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ll_right = (LinearLayout) findViewById(R.id.layout_resident);
        ll_right.setVisibility(View.INVISIBLE);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Posts jmid to a path that embeds the token. On code "0" the callback gets the code and the
     * phone number from "result". On any other code it gets the code and "message". A network
     * error or a JSON parse failure gives the callback an empty code and a short message, so the
     * tap shows a toast.
     */
    private void getPhone(String token, String jmid, final HealthResultBean<String, String> resultBean) {
        // The token is placed in the path, not the body. Only jmid goes in as a POST body field.
        String url = App.getUrl() + "yhzx/" + token + "/sign/ylsjhm";
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("jmid", jmid);
        Log.e("TTTG","MyRecord-getPhone,jmid="+jmid);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // optString returns an empty string when the key is missing, so a reply
                    // without "code" takes the else branch and passes on "message".
                    String code = jsonObject.optString("code");
                    if ("0".equals(code)) {
                        String sjhm = jsonObject.optString("result");
                        resultBean.setData(code, sjhm);
                    } else {
                        String msg = jsonObject.optString("message");
                        resultBean.setData(code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON reaches the callback with an empty code, and
                    // the tap ends in a toast.
                    resultBean.setData("", "数据解析失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("TTTG","MyRecordyyhm-error:"+throwable.getMessage());
                resultBean.setData("", "网络请求失败");
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    private class ListAdapter extends BaseAdapter<String> {

        @Override
        protected View getLayout(int itemViewType, int position) {
            return inflate(R.layout.item_health_record_state);
        }

        @Override
        public List<String> getItems() {
            return typeList;
        }

        @Override
        protected void initView(int position, int itemViewType, View v, ViewGroup parent, String item) {
            TextView name = (TextView) v.findViewById(R.id.tv_name);
            TextView open = (TextView) v.findViewById(R.id.open_file);
            name.setText(item);
            // Each call resets both views before the branches below, so a row's look depends only
            // on its position, its item and grdabz.
            open.setVisibility(View.GONE);
            name.setTextColor(Color.BLACK);

            if (TextUtils.isEmpty(grdabz) || "null".equals(grdabz)) {
                // With no record, the position cutoff here matches the click listener's, so greyed
                // rows are the ones that start the phone lookup.
                switch (Integer.parseInt(xb)) {
                    case 1:
                        if (position > 0) {
                            open.setVisibility(View.VISIBLE);
                            name.setTextColor(getResources().getColor(R.color.txtgrey));
                        } else {
                            open.setVisibility(View.GONE);
                            name.setTextColor(Color.BLACK);
                        }
                        break;
                    case 2:
                        if (position > 1) {
                            open.setVisibility(View.VISIBLE);
                            name.setTextColor(getResources().getColor(R.color.txtgrey));
                        } else {
                            open.setVisibility(View.GONE);
                            name.setTextColor(Color.BLACK);
                        }
                        break;
                }
            } else {
                //有档案
                open.setVisibility(View.GONE);
                name.setTextColor(Color.BLACK);
                // With a record, the restricted labels still show the marker and grey text, in
                // line with the listener ignoring them.
                if(restrictedTypes.contains(item)) {
                    open.setVisibility(View.VISIBLE);
                    name.setTextColor(getResources().getColor(R.color.txtgrey));
                }
            }
        }
    }
}
