/*
 * Lets the user report a child's or mother's check-up readings for one appointment, showing one of
 * three form panels chosen by the integer "telldoctor" extra (5, 1 or 4). On start, setData reads
 * the extras and getData fetches the items already saved for appointment id; when that request
 * finishes, setInitView copies them into the fields, falling back to defaults. Two maps are
 * shared: dataMap holds the fetched key/value pairs, and map holds the indexed
 * "xm[i][key]"/"xm[i][value]" entries to submit. Clicks on choice views update map at once, and
 * save adds the typed fields before iteratorMap turns map into a query string that postAttention
 * posts.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.wn.utils.ToastUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChildOneWDoctorActivity extends BaseActivity {
    private TextView headno_tv;
    private TextView headyes_tv;
    private TextView laughyes_tv;
    private TextView laughno_tv;
    private TextView controlno_tv;
    private TextView controlyes_tv;
    private TextView stretchyes_tv;
    private TextView stretchno_tv;
    private TextView mather_feed_tv;
    private TextView mixture_tv;
    private TextView manual_work_tv;
    private EditText height_et;
    private EditText threeweight_et;
    private LinearLayout mating_check_ll;
    private LinearLayout one_year_ll;
    private LinearLayout three_month_ll;
    private EditText week_et;
    private EditText day_et;
    private EditText hg_et;
    private EditText blood_et;
    private EditText weight_et;
    private EditText yearheight_et;
    private EditText yearweight_et;
    private String xm;
    private String yyrq;
    private String yyxmmc;
    private String jgmc;
    private String yuyue_time;
    private String id;
    private TextView tv_title;
    private ImageView iv_right;
    private TextView jixu_order;
    /**
     * Panel mode from the intent; -1 when the extra is missing, in which case no branch in
     * setData, setInitView or save matches and nothing is submitted.
     */
    private int telldoctor;
    /**
     * Outgoing form entries; each index i owns the pair "xm[i][key]" and "xm[i][value]", so
     * writing the same index again replaces the earlier pair instead of adding one.
     */
    private HashMap<String, String> map;
    /**
     * Previously saved answers keyed by item key; stays null until a fetch returns code "0", which
     * setInitView uses to choose between filling fields and writing defaults.
     */
    private Map<String, String> dataMap;

    @Override
    protected int getLayout() {
        return R.layout.childonewaitdoctor;
    }

    @Override
    protected void initView() {
        super.initView();
        headno_tv = (TextView) findViewById(R.id.headno_tv);
        headyes_tv = (TextView) findViewById(R.id.headyes_tv);
        laughyes_tv = (TextView) findViewById(R.id.laughyes_tv);
        laughno_tv = (TextView) findViewById(R.id.laughno_tv);
        controlno_tv = (TextView) findViewById(R.id.controlno_tv);
        controlyes_tv = (TextView) findViewById(R.id.controlyes_tv);
        stretchyes_tv = (TextView) findViewById(R.id.stretchyes_tv);
        stretchno_tv = (TextView) findViewById(R.id.stretchno_tv);
        manual_work_tv = (TextView) findViewById(R.id.manual_work_tv);
        mixture_tv = (TextView) findViewById(R.id.mixture_tv);
        mather_feed_tv = (TextView) findViewById(R.id.mather_feed_tv);
        height_et = (EditText) findViewById(R.id.height_et);
        threeweight_et = (EditText) findViewById(R.id.threeweight_et);
        week_et = (EditText) findViewById(R.id.week_et);
        hg_et = (EditText) findViewById(R.id.hg_et);
        day_et = (EditText) findViewById(R.id.day_et);
        blood_et = (EditText) findViewById(R.id.mm_et);
        weight_et = (EditText) findViewById(R.id.weight_et);
        yearheight_et = (EditText) findViewById(R.id.yearheight_et);
        yearweight_et = (EditText) findViewById(R.id.yearweight_et);
        mating_check_ll = (LinearLayout) findViewById(R.id.mating_check_ll);
        three_month_ll = (LinearLayout) findViewById(R.id.three_month_ll);
        one_year_ll = (LinearLayout) findViewById(R.id.one_year_ll);

        mating_check_ll.setVisibility(View.VISIBLE);
        three_month_ll.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.tv_title);

        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        tv_title.setText("告诉医生");

        jixu_order = (TextView) findViewById(R.id.jixu_order);

        // The four yes/no questions start on their "yes" view, matching the "1" defaults that
        // setInitView writes for fwtt, dyshwx, sbnzjkzt and szk.
        headyes_tv.setSelected(true);
        laughyes_tv.setSelected(true);
        controlyes_tv.setSelected(true);
        stretchyes_tv.setSelected(true);

        setData();

    }

    /**
     * Must run after the views are bound, since it toggles the panels; it also creates map before
     * any click or fetch can call setParams.
     */
    private void setData() {

        Intent intent = getIntent();
        xm = intent.getStringExtra("xm");
        yyxmmc = intent.getStringExtra("yyxmmc");
        yyrq = intent.getStringExtra("yyrq");
        jgmc = intent.getStringExtra("jgmc");
        yuyue_time = intent.getStringExtra("yuyue_time");
        id = intent.getStringExtra("id");
        telldoctor = intent.getIntExtra("telldoctor", -1);
        map = new HashMap<>();
        // Mode 1 shows the three-month panel, 5 the mating-check panel, 4 the one-year panel; any
        // other value keeps the visibility set in initView.
        if (telldoctor == 1) {
            mating_check_ll.setVisibility(View.GONE);
            three_month_ll.setVisibility(View.VISIBLE);
            one_year_ll.setVisibility(View.GONE);
        } else if (telldoctor == 5) {
            mating_check_ll.setVisibility(View.VISIBLE);
            three_month_ll.setVisibility(View.GONE);
            one_year_ll.setVisibility(View.GONE);
        } else if (telldoctor == 4) {
            one_year_ll.setVisibility(View.VISIBLE);
            mating_check_ll.setVisibility(View.GONE);
            three_month_ll.setVisibility(View.GONE);
        }
        // Starts the asynchronous fetch; the form is filled only when its callback runs
        // setInitView.
        getData();

    }

    /**
     * Fills the visible panel from dataMap and, for mode 1, makes sure every choice index 3 to 7
     * has an entry in map. Keys not listed for the mode are ignored, so an unknown key from the
     * server has no effect.
     */
    private void setInitView(){
        if(dataMap!=null){
            if (telldoctor == 5) {
                Iterator<String> keys = dataMap.keySet().iterator();
                while(keys.hasNext()) {
                    String key = keys.next();
                    if (key.equals("dqyz")) {
                        String value = dataMap.get(key);
                        week_et.setText(value);
                    }else if (key.equals("dqyzts")) {
                        String value = dataMap.get(key);
                        day_et.setText(value);
                    }else if (key.equals("ssy")) {
                        String value = dataMap.get(key);
                        blood_et.setText(value);
                    }else if (key.equals("szy")) {
                        String value = dataMap.get(key);
                        hg_et.setText(value);
                    }else if (key.equals("tz")) {
                        String value = dataMap.get(key);
                        weight_et.setText(value);
                    }

                }
            } else if (telldoctor == 1) {
                // Defaults are written first so a key missing from dataMap still submits "1"; a
                // fetched key then overwrites the same index.
                setParams(3, "wyfs", "1");
                setParams(4, "fwtt", "1");
                setParams(5, "dyshwx", "1");
                setParams(6, "sbnzjkzt", "1");
                setParams(7, "szk", "1");
                Iterator<String> keys = dataMap.keySet().iterator();
                while(keys.hasNext()){
                    String key = keys.next();
                    if(key.equals("sc")){
                        String value = dataMap.get(key);
                        height_et.setText(value);
                    }else if(key.equals("tz")){
                        String value = dataMap.get(key);
                        threeweight_et.setText(value);
                    }else if(key.equals("wyfs")){
                        String value = dataMap.get(key);
                        // Expects an integer string: 1 selects breast feeding, 2 mixture, 3
                        // manual; other numbers leave the selection as it was but are still stored
                        // by the next line.
                        initTextView3(mather_feed_tv,mixture_tv,manual_work_tv,Integer.parseInt(value));
                        setParams(3,"wyfs",value);
                    }else if(key.equals("fwtt")){
                        String value = dataMap.get(key);
                        // A value of 0 selects the "no" view and any other integer the "yes" view,
                        // e.g. "0" for fwtt selects headno_tv.
                        initTextView(headyes_tv,headno_tv,Integer.parseInt(value));
                        setParams(4,"fwtt",value);
                    }else if(key.equals("dyshwx")){
                        String value = dataMap.get(key);
                        initTextView(laughyes_tv,laughno_tv,Integer.parseInt(value));
                        setParams(5,"dyshwx",value);
                    }else if(key.equals("sbnzjkzt")){
                        String value = dataMap.get(key);
                        initTextView(controlyes_tv,controlno_tv,Integer.parseInt(value));
                        setParams(6,"sbnzjkzt",value);
                    }else if(key.equals("szk")){
                        String value = dataMap.get(key);
                        initTextView(stretchyes_tv,stretchno_tv,Integer.parseInt(value));
                        setParams(7,"szk",value);
                    }

                }
            } else if (telldoctor == 4) {
                Iterator<String> keys = dataMap.keySet().iterator();
                while(keys.hasNext()){
                    String key = keys.next();
                    if(key.equals("sc")){
                        String value = dataMap.get(key);
                        yearheight_et.setText(value);
                    }else if(key.equals("tz")){
                        String value = dataMap.get(key);
                        yearweight_et.setText(value);
                    }

                }
            }

        }else{
            // With no fetched data, mode 1 still needs the five choice entries so the submitted
            // query always carries indices 3 to 7.
            if (telldoctor == 1) {
                setParams(3, "wyfs", "1");
                setParams(4, "fwtt", "1");
                setParams(5, "dyshwx", "1");
                setParams(6, "sbnzjkzt", "1");
                setParams(7, "szk", "1");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only back_to_home submits; both ib_back and jixu_order close the screen and drop unsaved
        // input.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.jixu_order:
                finish();
                break;
            case R.id.back_to_home:
                save();
                break;
            case R.id.manual_work_tv:
                setSelectView(manual_work_tv, mixture_tv, mather_feed_tv);
                // Feeding choice codes are 1 breast, 2 mixture, 3 manual, kept at index 3 to line
                // up with setInitView and save for mode 1.
                setParams(3, "wyfs", "3");
                break;
            case R.id.mixture_tv:
                setSelectView(mixture_tv, manual_work_tv, mather_feed_tv);
                setParams(3, "wyfs", "2");
                break;
            case R.id.mather_feed_tv:
                setSelectView(mather_feed_tv, mixture_tv, manual_work_tv);
                setParams(3, "wyfs", "1");
                break;
            case R.id.headno_tv:
                setSelectView(headno_tv, headyes_tv);
                setParams(4, "fwtt", "0");
                break;
            case R.id.headyes_tv:
                setSelectView(headyes_tv, headno_tv);
                setParams(4, "fwtt", "1");
                break;
            case R.id.laughno_tv:
                setSelectView(laughno_tv, laughyes_tv);
                setParams(5, "dyshwx", "0");
                break;
            case R.id.laughyes_tv:
                setSelectView(laughyes_tv, laughno_tv);
                setParams(5, "dyshwx", "1");
                break;
            case R.id.controlno_tv:
                setSelectView(controlno_tv, controlyes_tv);
                setParams(6, "sbnzjkzt", "0");
                break;
            case R.id.controlyes_tv:
                setSelectView(controlyes_tv, controlno_tv);
                setParams(6, "sbnzjkzt", "1");
                break;
            case R.id.stretchno_tv:
                setSelectView(stretchno_tv, stretchyes_tv);
                setParams(7, "szk", "0");
                break;
            case R.id.stretchyes_tv:
                setSelectView(stretchyes_tv, stretchno_tv);
                setParams(7, "szk", "1");
                break;
        }
    }

    /**
     * Selects tv1 and clears the other two, acting as a radio group; clicking an already selected
     * view changes nothing.
     */
    private void setSelectView(TextView tv1, TextView tv2, TextView tv3) {
        if (!tv1.isSelected()) {
            tv1.setSelected(true);
            tv2.setSelected(false);
            tv3.setSelected(false);
        }
    }

    /**
     * Example: setParams(3, "wyfs", "2") stores "xm[3][key]"="wyfs" and "xm[3][value]"="2",
     * replacing any earlier pair at index 3.
     */
    private void setParams(int index, String key, String value) {

        map.put("xm[" + index + "][key]", key);
        map.put("xm[" + index + "][value]", value);
    }

    /**
     * Two-view radio behaviour: tv1 becomes selected and tv2 cleared, unless tv1 was already
     * selected.
     */
    private void setSelectView(TextView tv1, TextView tv2) {
        if (!tv1.isSelected()) {
            tv1.setSelected(true);
            tv2.setSelected(false);
        }
    }

    /**
     * Restores a yes/no pair from a stored number: 0 selects tv2, every other value selects tv1.
     */
    private void initTextView(TextView tv1, TextView tv2, int value){
        if(value == 0){
            tv1.setSelected(false);
            tv2.setSelected(true);
        }else{
            tv1.setSelected(true);
            tv2.setSelected(false);
        }
    }
    /**
     * Restores a three-way choice: 1, 2 or 3 selects tv1, tv2 or tv3; any other value leaves all
     * three as they were.
     */
    private void initTextView3(TextView tv1, TextView tv2, TextView tv3, int value){
        if(value == 1){
            tv1.setSelected(true);
            tv2.setSelected(false);
            tv3.setSelected(false);
        }else if(value == 2) {
            tv1.setSelected(false);
            tv2.setSelected(true);
            tv3.setSelected(false);
        }else if(value == 3) {
            tv1.setSelected(false);
            tv2.setSelected(false);
            tv3.setSelected(true);
        }
    }

    /**
     * Reads the trimmed text of the visible panel into indices 0 upward, then submits; empty
     * fields are sent as empty values.
     */
    private void save() {
        if (telldoctor == 5) {
            String week = week_et.getText().toString().trim();
            String day = day_et.getText().toString().trim();
            String weight = weight_et.getText().toString().trim();
            String hg = hg_et.getText().toString().trim();
            String blood = blood_et.getText().toString().trim();
            // Mode 5 fills indices 0 to 4, so any entries a click left at indices 3 and 4 are
            // replaced by szy and tz.
            setParams(0, "dqyz", week);
            setParams(1, "dqyzts", day);
            setParams(2, "ssy", blood);
            setParams(3, "szy", hg);
            setParams(4, "tz", weight);
            iteratorMap();
        } else if (telldoctor == 1) {
            String height = height_et.getText().toString().trim();
            String threeweight = threeweight_et.getText().toString().trim();
            // Modes 1 and 4 only write indices 0 and 1; in mode 1 the choices already sit at
            // indices 3 to 7.
            setParams(0, "sc", height);
            setParams(1, "tz", threeweight);
            iteratorMap();
        } else if (telldoctor == 4) {
            String height = yearheight_et.getText().toString().trim();
            String threeweight = yearweight_et.getText().toString().trim();
            setParams(0, "sc", height);
            setParams(1, "tz", threeweight);
            iteratorMap();
        }
    }

    // Builds the query string from the collected params plus yyid and mblx
    private void iteratorMap() {
        // Each pair is added as key=value& in HashMap iteration order, which is unspecified, so
        // the indices, not the order, tie each key to its value. Example for mode 4 with height 75
        // and weight 9.5: "xm[0][key]=sc&xm[0][value]=75&xm[1][key]=tz&xm[1][value]=9.5&" before
        // the suffix.
        String xmy = "";
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = map.get(key);
            xmy += key + "=" + value + "&";
        }
        // The suffix ends the trailing "&" left by the loop; in an unmatched mode nothing is
        // appended, though save never reaches here in that case.
        if (telldoctor == 5) {
            xmy += "yyid=" + id + "&mblx=1";
        } else if (telldoctor == 1) {
            xmy += "yyid=" + id + "&mblx=2-1";
        } else if (telldoctor == 4) {
            xmy += "yyid=" + id + "&mblx=2-4";
        }

        Log.d("xmy", xmy);

        postAttention(xmy);
    }

    /**
     * Sends the built pairs as the URL query of a POST to the sign/gsys path, with the user's
     * token as a path segment; the request body carries no parameters.
     */
    private void postAttention(String data) {
        showProgress("网络加载中...");
        // Token saved under "UserInfo"; an empty string is used when none is stored.
        String token = getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("token", "");
        String url = App.getUrl() + "fjzl/" + token + "/sign/gsys?" + data;
        RequestParams params = new RequestParams(url);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("ChildOneWDoctorActivity11", "" + result);
                // The dialog is closed before parsing so it goes away whether the reply is
                // accepted, rejected or unreadable.
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(result);
                    int msg = obj.getInt("code");
                    // Only code 0 closes the screen. Any other code, or a body that isn't JSON,
                    // leaves the screen open with a failure message.
                    if (msg == 0) {

                        Toast.makeText(ChildOneWDoctorActivity.this, "成功告诉医生", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // The screen stays open with the user's input, so the user can press
                        // submit again.
                        ToastUtils.showLong(ChildOneWDoctorActivity.this, "提交失败");
                    }
                } catch (Exception e) {
                    ToastUtils.showLong(ChildOneWDoctorActivity.this, "提交失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network or server errors close the progress dialog and keep the screen open,
                // like a rejected reply.
                Log.e("TTTG", "addAttentionError:" + throwable.getMessage());
                ToastUtils.showLong(ChildOneWDoctorActivity.this, "提交失败");
                dismissProgress();
            }

            // Nothing to do on cancel or finish; both result callbacks already handle the progress
            // dialog.
            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Fetches the saved items for appointment id by GET, using the same token path as
     * postAttention, and always ends by calling setInitView.
     */
    private void getData(){
        String token = getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("token", "");
        String url = App.getUrl()+"fjzl/"+token+"/sign/gsys/"+id;
        RequestParams params = new RequestParams(url);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("ChildOneWDoctorActivity11", "" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // The code is compared as a string, so a numeric or text 0 from the server
                    // both pass.
                    String code = obj.getString("code");
                    if(code.equals("0")){
                        JSONObject objResult = new JSONObject(obj.getString("result"));
                        String xm = objResult.optString("xm");
                        // The result's xm field is itself a JSON array in string form, parsed a
                        // second time into objects with key and value.
                        JSONArray array = new JSONArray(xm);
                        dataMap = new HashMap<>();
                        for(int i=0;i<array.length();i++){
                            JSONObject object = array.getJSONObject(i);
                            // A repeated key keeps the last value; if parsing fails part way,
                            // dataMap keeps the pairs read so far.
                            dataMap.put(object.getString("key"),object.getString("value"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the code is not "0" or parsing threw, so the form still gets the
                // defaults for its mode.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //给控件设值
                        setInitView();
                    }
                });

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("TTTG", "addAttentionError:" + throwable.getMessage());
                ToastUtils.showLong(ChildOneWDoctorActivity.this, "获取数据失败");
                // With no reply dataMap stays null, so setInitView writes only the mode 1 defaults
                // and leaves the fields empty.
                setInitView();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

}
