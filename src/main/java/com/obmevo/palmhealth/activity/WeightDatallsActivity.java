/*
 * Shows the result of an obesity assessment that arrives as a map extra: the index value, the
 * change since the last weighing, and one line of advice chosen from the index. initData reads the
 * map once and keeps it in a field. The save button then sends the same name, height, weight and
 * index to HealthService through DataLoader. On a successful response the screen opens
 * FatChartActivity for that name and closes itself.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Fat;
import com.obmevo.palmhealth.util.DataLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class WeightDatallsActivity extends BaseActivity {

    private ImageButton ib_back;
    private TextView tv_title;
    private ImageView iv_right;
    private TextView tv_zhishu;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_result;
    private TextView tv_result3;
    private Button bt_save;
    private String name;
    private List<Fat> list;
    /**
     * Filled from the map extra. The keys read are name, height, weight, tv_zhishu and differ.
     */
    private HashMap<String, String> map;
    private SQLiteDatabase db;

    @Override
    protected int getLayout() {
        return R.layout.weight_datalls;
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("肥胖评估");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_zhishu = (TextView) findViewById(R.id.tv_zhishu);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_result3 = (TextView) findViewById(R.id.tv_result3);
        bt_save = (Button) findViewById(R.id.bt_save);
    }

    @Override
    protected void initData() {
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        name = sp.getString("isLogin", "");
        // A stored isLogin value of no hides the change line. A missing value reads as empty text
        // and leaves the line shown.
        if(name.equals("no")){
            Log.i("TTTG","NAME没登陆");
            tv_2.setVisibility(View.INVISIBLE);
        }

        map = new HashMap<String, String>();
        map = (HashMap<String, String>) getIntent().getSerializableExtra("map");

        tv_zhishu.setText(map.get("tv_zhishu"));

        tv_result.setText("肥胖指数："+map.get("tv_zhishu"));

        String history = getResources().getString(R.string.inc_from_last);
        // The differ value is placed into the inc_from_last text through String.format.
        String differ = String.format(history,map.get("differ"));

        if(differ == null && !"".equals(differ)){
            tv_2.setText("-");
        }else{
            tv_2.setText(differ);
        }

        getResources().getString(R.string.fat_result);
        // Double.valueOf throws if tv_zhishu is missing or not a number. The bands are: above 23.9
        // is overweight, 18.5 to 23.9 inclusive is normal, and anything lower is underweight. For
        // example, 24.0 gives overweight, 23.9 gives normal and 18.4 gives underweight.
        Double tv_zhishu = Double.valueOf(map.get("tv_zhishu"));
        if(tv_zhishu > 23.9){
            tv_result3.setText("您的体重有超重现象,请控制体重,合理饮食!");
        }else if(tv_zhishu >= 18.5 && tv_zhishu <= 23.9){
            tv_result3.setText("您的体重正常,请继续保,合理饮食!");
        }else{
            tv_result3.setText("您的体重有不足现象,请合理饮食,注意身体!");
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_save:
                // The upload carries the device udid plus the name, height, weight and index
                // values taken unchanged from the incoming map.
                Map<String, Object> map_upload = new HashMap<String, Object>();
                map_upload.put("udid", getApp().getUdid());
                map_upload.put("name", map.get("name"));
                map_upload.put("height", map.get("height"));
                map_upload.put("weight", map.get("weight"));
                map_upload.put("tv_zhishu", map.get("tv_zhishu"));
                new DataLoader(this).setService("HealthService").setMethod("HealthService")
                        .setParams(map_upload).setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
                    @Override
                    public void onLogicSuccess(DataLoader dataLoader, String responseString) {
                        Intent utin = new Intent(WeightDatallsActivity.this,FatChartActivity.class);
                        utin.putExtra("name",map.get("name"));
                        startActivity(utin);
                        finish();
                    }
                }).load();
                break;
        }
    }
}
