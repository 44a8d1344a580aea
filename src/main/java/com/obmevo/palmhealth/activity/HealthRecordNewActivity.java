/*
 * Shows a list of record categories for the user saved in App preferences, then asks the server
 * for grdabz and zt and redraws the list once they arrive. The list starts from one of two Config
 * arrays, chosen by "xb", and judgeAge then filters it by "nl". The row drawing and the tap
 * handler both split on the same test: grdabz empty or the literal "null" counts as having no
 * record. Taps open HealthRecordDetailActivity with a numeric type from judgeType, or else
 * IdentifyAuthenticationActivity.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.Config;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.interFace.ResultBean;
import com.obmevo.palmhealth.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HealthRecordNewActivity extends BaseActivity {

    private ListView listView;
    private ListAdapter adapter;

    /**
     * The adapter reads this field on every getItems call, so when initData assigns a new list
     * here, that new list is what the rows show.
     */
    private List<String> typeList = new ArrayList<>();

    /**
     * Stays null until the getInfomation callback runs, so taps and rows before then take the
     * no-record path.
     */
    private String grdabz;
    private SharedPreferences sp;
    private String name;
    private String jmid;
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
    protected void initView() {
        super.initView();
        initTitle();
        listView = (ListView) findViewById(R.id.listview);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String type = (String) adapter.getItem(position);
                if (TextUtils.isEmpty(grdabz) || "null".equals(grdabz)) {
                    // With no record, only these two labels open the detail screen; any other
                    // label sends jmid to IdentifyAuthenticationActivity instead.
                    if("产检报告".equals(type) || "儿保报告".equals(type)) {//产检报告,儿保报告不受限制
                        gotoHealthRecordDetail(type);
                    } else {
                        Intent intent = new Intent(HealthRecordNewActivity.this, IdentifyAuthenticationActivity.class);
                        intent.putExtra("jmid", jmid);
                        startActivity(intent);
                    }
                } else {
                    gotoHealthRecordDetail(type);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        sp = App.getPreferences();
        name = sp.getString("xm", "");
        tv_title.setText(name + "的档案");
        // A missing "xb" defaults to "1", which picks getTypesMan; any other integer picks
        // getTypesWomen.
        int xb = Integer.parseInt(sp.getString("xb", "1"));
        if (xb == 1) {
            typeList = Arrays.asList(Config.getTypesMan());
        } else {
            typeList = Arrays.asList(Config.getTypesWomen());
        }
        //根据年龄判断是否显示儿保报告
        String nl = sp.getString("nl", "0");
        // judgeAge filters the current typeList, so it must run after the xb choice above.
        typeList = judgeAge(nl);

        jmid = sp.getString("jmid", "");

        HttpUtil.getInfomation(this, sp.getString("token", ""), "sign",jmid, new ResultBean<HashMap<String, String>>() {
            @Override
            public void setData(HashMap<String, String> data) {
                zt = data.get("zt");
                grdabz = data.get("grdabz");
                // Saving grdabz keeps the stored value in step with what this screen uses for
                // gating.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("grdabz", grdabz);
                editor.commit();
                // Redraws the rows so that the "身份认证" marker and the grey text drop away once
                // grdabz holds a value.
                adapter.notifyDataSetChanged();
            }
        });

    }

    //跳转到档案信息
    private void gotoHealthRecordDetail(String type) {
        Intent intent = new Intent(HealthRecordNewActivity.this, HealthRecordDetailActivity.class);
        intent.putExtra("grdabz",grdabz);
        intent.putExtra("jmid",jmid);
        intent.putExtra("sfzh",sp.getString("sfzh",""));
        intent.putExtra("zt",zt);
        intent.putExtra("type",judgeType(type));
        // The title joins the stored "xm" name with the tapped label.
        intent.putExtra("title", name + type);
        startActivity(intent);
    }

    /**
     * Maps a label to a code: "产检报告" gives 1, "儿保报告" 2, "体检报告" 3, "检验检查" -1, "基本信息" 4, "就诊记录" 5,
     * and any other label 0. The labels differ, so at most one of the separate if checks matches.
     */
    private int judgeType(String type) {
        int types = 0;

        if("产检报告".equals(type))    //产检报告
            types = 1;

        if("儿保报告".equals(type))  //儿保报告
            types = 2;

        if("体检报告".equals(type))  //体检报告
            types = 3;

        if("检验检查".equals(type))  //检验检查
            types = -1;

        if("基本信息".equals(type))  //基本信息
            types = 4;

        if("就诊记录".equals(type))  //就诊记录
            types = 5;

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
     * If "nl" is not a number, age stays -1, which is not above 6, so every type is kept. For
     * example, "7" drops "儿保报告" and "6" keeps it.
     */
    private List<String> judgeAge(String nl) {
        int age = -1;
        try {
            age = Integer.parseInt(nl);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Builds a new ArrayList rather than changing typeList, which may be a fixed-size
        // Arrays.asList view.
        List<String> list = new ArrayList<>();
        if (age > 6) {
            for (String ss : typeList) {
                if(!(ss.equals("儿保报告"))) {//大于6岁儿保报不要
                    list.add(ss);
                }
            }
        } else {
            for (String ss : typeList) {//其他的都要
                list.add(ss);
            }
        }

        return list;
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
            open.setText("身份认证");

            // The row styling mirrors the tap rule: with no record, every row is grey with the
            // marker shown, except the two labels that are always open.
            if (TextUtils.isEmpty(grdabz) || "null".equals(grdabz)) {
                open.setVisibility(View.VISIBLE);
                name.setTextColor(getResources().getColor(R.color.txtgrey));
                if ("产检报告".equals(item) || "儿保报告".equals(item)) {
                    open.setVisibility(View.GONE);
                    name.setTextColor(Color.BLACK);
                }
            } else {
                //有档案
                open.setVisibility(View.GONE);
                name.setTextColor(Color.BLACK);
            }
        }
    }
}
