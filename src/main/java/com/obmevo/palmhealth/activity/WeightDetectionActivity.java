/*
 * Collects a name, a height in centimetres and a weight for an obesity assessment. It keeps the
 * latest weight per name in the local database and hands the computed index and the change since
 * the last entry to WeightDatallsActivity. initData picks the shown name from the login state, the
 * intent and the preferences, and loads the known names from WeightBean rows into tempDataList. On
 * commit, onClick checks that list to choose between an insert and an update. Bmi and inc_weight
 * round to one decimal using US symbols, so the text parses back as a number.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.WeightBean;
import com.obmevo.palmhealth.database.CommonOpenHelper;
import com.obmevo.palmhealth.util.GenderUtils;
import com.obmevo.palmhealth.util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class WeightDetectionActivity extends BaseActivity {

    private ImageButton ib_back;
    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton addgz;
    private EditText et_name;
    private EditText et_height;
    private EditText et_weight;
    private Button bt_commit;
    private String sfzh;
    private String nl;
    private String xb;
    private String name;
    private String login;
    private double[] standard;
    private double measure;
    private LinearLayout ll_last_yuejing;
    private String zhouqi;
    private String moci;
    private List<WeightBean> list;
    private List<String> dataList;
    /**
     * After initData this is the same list object as dataList, so names added on commit appear in
     * both.
     */
    private List<String> tempDataList;
    private WeightBean weightBean;
    private HashMap<String,String> hashMap;
    private SQLiteDatabase db;
    private String inc_from_last;
    private String weightBefore;
    private String differ;

    @Override
    protected int getLayout() {
        return R.layout.weight_detection;
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("肥胖评估");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        addgz = (ImageButton)findViewById(R.id.addgz);
        et_name = (EditText) findViewById(R.id.et_name);
        et_height = (EditText) findViewById(R.id.et_height);
        et_weight = (EditText) findViewById(R.id.et_weight);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        ll_last_yuejing = (LinearLayout) findViewById(R.id.ll_last_yuejing);
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        name = intent.getStringExtra("name");
        sfzh = sp.getString("sfzh", "");
        nl = sp.getString("nl","-1");
        xb = GenderUtils.execute(sfzh);
        //判断登陆-------------------------
        login = sp.getString("isLogin", "no");
        // When logged out (isLogin missing or no), the attention button is hidden and the name is
        // read from the field. When logged in, the intent name is used, or the stored xm value if
        // there is none.
        if (login.equals("no")) {
            addgz.setVisibility(View.INVISIBLE);
            name = et_name.getText().toString();
        } else {
            if (name != null) {
                et_name.setText(name);
            } else {
                name = sp.getString("xm", "");
                et_name.setText(name);
            }
        }
        dataList = new ArrayList<String>();
        db = CommonOpenHelper.getDatabase(this);
        tempDataList = new ArrayList<String>();
        // Reads every stored WeightBean row, but only the names are kept, for the existence check
        // on commit.
        list = DatabaseUtil.query(db,WeightBean.class,null,null,null);
        for(int i = 0; i < list.size();i++){
            Log.i("TTTG","name" +list.get(i).name);
            dataList.add(list.get(i).name);
        }
        tempDataList = dataList;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.addgz:
                Intent intent = new Intent(this,AttentionActivity.class);
                intent.putExtra("lx","肥胖评估");
                startActivity(intent);
                finish();
                break;
            case R.id.bt_commit:
                // isOk runs first, so height is known to be non-empty before it is parsed. Text
                // that is not a number makes parseDouble throw. A height of 0 is refused because
                // Bmi divides by it.
                if (isOk() && Double.parseDouble(et_height.getText().toString()) != 0) {
                    // Spaces are removed so that the stored name and the lookup key match, e.g. "a
                    // b" is kept as "ab".
                    String nameString = et_name.getText().toString().replaceAll(" ","");
                    String heightString = et_height.getText().toString();
                    String weightString = et_weight.getText().toString();
                    weightBean = new WeightBean(nameString,heightString,weightString);

                    weightBefore = et_weight.getText().toString();
                    // For a new name, a row is inserted and the change is 0.0. For a known name,
                    // the first stored row gives the previous weight and the change is computed
                    // from it. That row is then overwritten with the new values, so only the
                    // latest weight per name is kept.
                    if(!IsNameExist(nameString)){
                        tempDataList.add(nameString);
                        DatabaseUtil.insert(db, weightBean);
                        differ = "0.0";
                    }else{
                        list = DatabaseUtil.query(db,WeightBean.class,"name = ?",new String[]{nameString}, null);
                        String history = list.get(0).weight;
                        differ = inc_weight(history,weightString);
                        DatabaseUtil.update(db,weightBean,"name = ?",new String[]{nameString});
                    }

                    hashMap = new HashMap<String,String>();
                    hashMap.put("name",nameString);
                    hashMap.put("height",heightString);
                    hashMap.put("weight",weightString);
                    hashMap.put("differ",differ);
                    // A HashMap is Serializable, so it can be passed as the map extra that
                    // WeightDatallsActivity reads.
                    hashMap.put("tv_zhishu",Bmi(weightString,heightString));
                    hashMap.put("udid",getApp().getUdid());
                    Intent intent_1 = new Intent(this,WeightDatallsActivity.class);
                    intent_1.putExtra("map",hashMap);
                    startActivityForResult(intent_1,0);
                } else {
                    Toast.makeText(this, "请补充完整", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Divides the weight by the squared height, with the height in centimetres scaled by 100
     * squared. For example, 70 and 175 give 700000 / 30625 = 22.857, which is formatted as 22.9.
     * String.valueOf of the parsed Double keeps at least one decimal, e.g. 23.0.
     */
    private String Bmi(String weightString, String heightString) {
        Double weight = Double.valueOf(weightString);
        Double height = Double.valueOf(heightString);
        Double bmi = weight*100*100/(height*height);
        return String.valueOf(Double.valueOf(Double.parseDouble(new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(bmi))));
    }

    /**
     * Only checks for empty text. Spaces or non-numeric input pass this check.
     */
    public boolean isOk() {
        String name = this.et_name.getText().toString();
        String height = this.et_height.getText().toString();
        String weight = this.et_weight.getText().toString();
        // 判空
        if ( TextUtils.isEmpty(name) || TextUtils.isEmpty(height)
                || TextUtils.isEmpty(weight)) {
            return false;
        }
        return true;
    }

    /**
     * Computes new minus old, rounded to one decimal. For example, an old weight of 70.0 and a new
     * weight of 68.5 give -1.5, and a gain gives a positive value.
     */
    private String  inc_weight(String oldWeight, String newWeight) {
        Double i = Double.parseDouble(oldWeight);
        Double j = Double.parseDouble(newWeight);
        Double inc = Double.parseDouble(new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(j - i));
        return String.valueOf(inc);
    }

    /**
     * Scans tempDataList in order and returns at the first match.
     */
    private Boolean IsNameExist(String name) {
        String temp = "";
        for(int i = 0; i < tempDataList.size(); i++){
            temp = tempDataList.get(i);
            if(StringUtils.isEquals(temp, name)) {
                return true;
            }
        }
        return false;
    }
}
