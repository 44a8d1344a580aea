/*
 * Shows a form of feeding, food and behaviour answers for one record, loads any earlier answers
 * for it from the server, and posts the answers back. initView binds the views and calls setdata,
 * which preselects a default in each choice group, reads the record id, seeds the request map
 * through setInitView and starts the load. When the load ends, setInitView runs again to copy the
 * reply into the text fields, the selections and the map. Taps keep each group's selection and its
 * map entry in step, and the back_to_home view runs save, which adds the five text fields, builds
 * a query string in iteratorMap and posts it.
 */
package com.obmevo.palmhealth.activity;

import android.content.SharedPreferences;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Overrides getLayout, initView and onClick of BaseActivity, and uses its showProgress and
 * dismissProgress around the submit request.
 */
public class ChildTwoWDoctorActivity extends BaseActivity {
    /**
     * Free-text answers. save() reads these trimmed and sends them as slots 0 to 4, and a loaded
     * reply fills them through the keys sc, tz, nfl, wmrcs and tjfscs.
     */
    private EditText milk_et, breast_milknum_et, predation_num_et, height_et, threeweight_et;

    /**
     * Each question is a group of two or three TextViews, and the selected state marks the chosen
     * answer. setdata preselects one view in every group, and the click and load paths only ever
     * move the selection inside a group, so each group keeps exactly one view selected.
     */
    private TextView mather_feed_tv, mixture_tv, manual_work_tv, fruityes_tv, riceno_tv, riceyes_tv, fruitno_tv, yolkno_tv, yolkyes_tv;
    private TextView appetiteok_tv, appetitecommon_tv, appetiteno_tv, headno_tv, headyes_tv, laughyes_tv, laughno_tv, controlno_tv,
            controlyes_tv, stretchno_tv, stretchyes_tv, laughvoiceno_tv, laughvoiceyes_tv, toyno_tv, toyyes_tv, turnno_tv, turnyes_tv,
            mirrorno_tv, mirroryes_tv, bashfulno_tv, bashfulyes_tv, stakeno_tv, stakeyes_tv;

    /**
     * Shown for feeding modes 2 and 3 and hidden for mode 1, both on tap and on load.
     */
    private LinearLayout milk_rl;//牛奶布局

    /**
     * map holds the request pairs as "xm[i][key]" and "xm[i][value]" entries. dataMap holds the
     * loaded key to value pairs and stays null until a reply's item list has been parsed.
     */
    private HashMap<String, String> map, dataMap;

    private TextView tv_title;

    private ImageView iv_right;

    /**
     * Read from the "id" intent extra. It ends the load URL and is sent as yyid on submit.
     */
    private String id;

    @Override
    protected int getLayout() {
        return R.layout.childtwowaitdoctor;
    }

    @Override
    protected void initView() {
        super.initView();
        height_et = (EditText) findViewById(R.id.height_et);
        threeweight_et = (EditText) findViewById(R.id.threeweight_et);
        breast_milknum_et = (EditText) findViewById(R.id.breast_milknum_et);
        predation_num_et = (EditText) findViewById(R.id.predation_num_et);
        mixture_tv = (TextView) findViewById(R.id.mixture_tv);
        milk_et = (EditText) findViewById(R.id.milk_et);
        mather_feed_tv = (TextView) findViewById(R.id.mather_feed_tv);
        manual_work_tv = (TextView) findViewById(R.id.manual_work_tv);

        fruityes_tv = (TextView) findViewById(R.id.fruityes_tv);
        riceno_tv = (TextView) findViewById(R.id.riceno_tv);
        riceyes_tv = (TextView) findViewById(R.id.riceyes_tv);
        fruitno_tv = (TextView) findViewById(R.id.fruitno_tv);
        yolkno_tv = (TextView) findViewById(R.id.yolkno_tv);
        yolkyes_tv = (TextView) findViewById(R.id.yolkyes_tv);

        appetiteok_tv = (TextView) findViewById(R.id.appetiteok_tv);
        appetitecommon_tv = (TextView) findViewById(R.id.appetitecommon_tv);
        appetiteno_tv = (TextView) findViewById(R.id.appetiteno_tv);
        headno_tv = (TextView) findViewById(R.id.headno_tv);
        headyes_tv = (TextView) findViewById(R.id.headyes_tv);
        laughyes_tv = (TextView) findViewById(R.id.laughyes_tv);
        laughno_tv = (TextView) findViewById(R.id.laughno_tv);
        controlno_tv = (TextView) findViewById(R.id.controlno_tv);
        controlyes_tv = (TextView) findViewById(R.id.controlyes_tv);
        stretchno_tv = (TextView) findViewById(R.id.stretchno_tv);
        stretchyes_tv = (TextView) findViewById(R.id.stretchyes_tv);
        laughvoiceno_tv = (TextView) findViewById(R.id.laughvoiceno_tv);
        laughvoiceyes_tv = (TextView) findViewById(R.id.laughvoiceyes_tv);
        toyno_tv = (TextView) findViewById(R.id.toyno_tv);

        toyyes_tv = (TextView) findViewById(R.id.toyyes_tv);
        turnno_tv = (TextView) findViewById(R.id.turnno_tv);
        turnyes_tv = (TextView) findViewById(R.id.turnyes_tv);
        mirrorno_tv = (TextView) findViewById(R.id.mirrorno_tv);
        mirroryes_tv = (TextView) findViewById(R.id.mirroryes_tv);
        bashfulno_tv = (TextView) findViewById(R.id.bashfulno_tv);
        bashfulyes_tv = (TextView) findViewById(R.id.bashfulyes_tv);
        stakeno_tv = (TextView) findViewById(R.id.stakeno_tv);
        stakeyes_tv = (TextView) findViewById(R.id.stakeyes_tv);

        milk_rl = (LinearLayout) findViewById(R.id.milk_rl);

        tv_title = (TextView) findViewById(R.id.tv_title);

        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);

        tv_title.setText("告诉医生");
        map = new HashMap<>();
        // Runs last because it touches views that are bound above.
        setdata();
    }

    /**
     * The preselected views here must agree with the fallback values that setInitView writes when
     * dataMap is null.
     */
    private void setdata() {
        //饮食
        riceno_tv.setSelected(true);
        fruitno_tv.setSelected(true);
        yolkno_tv.setSelected(true);

        //行为能力
        headyes_tv.setSelected(true);
        controlyes_tv.setSelected(true);
        laughyes_tv.setSelected(true);
        stretchyes_tv.setSelected(true);
        laughvoiceyes_tv.setSelected(true);
        toyyes_tv.setSelected(true);
        turnyes_tv.setSelected(true);
        mirroryes_tv.setSelected(true);
        bashfulyes_tv.setSelected(true);
        stakeyes_tv.setSelected(true);

        appetitecommon_tv.setSelected(true);
        mixture_tv.setSelected(true);
        // Must be read before getData, which puts id at the end of its URL.
        id = getIntent().getStringExtra("id");
        map = new HashMap<>();
        // dataMap is still null on this first call, so only the fallback values are seeded. The
        // loaded values arrive later through the callbacks in getData.
        setInitView();
        getData();
    }

    /**
     * Runs once before the load and again after it. With data, it sets views and map entries from
     * the reply. Without data, it writes the fallback values only.
     */
    private void setInitView() {
        if (dataMap != null) {
            // Only keys present in the reply are copied into the request map, and unknown keys are
            // ignored. A choice field the reply leaves out keeps the default that setdata() put
            // into map before the load, matching the selection it shows.
            Iterator<String> iterator = dataMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The five text keys only fill their fields and are not put into map, because
                // save() writes slots 0 to 4 from the fields at submit time.
                if (key.equals("sc")) {
                    String value = dataMap.get(key);
                    height_et.setText(value);
                } else if (key.equals("tz")) {
                    String value = dataMap.get(key);
                    threeweight_et.setText(value);
                } else if (key.equals("nfl")) {
                    String value = dataMap.get(key);
                    milk_et.setText(value);
                } else if (key.equals("wmrcs")) {
                    String value = dataMap.get(key);
                    breast_milknum_et.setText(value);
                } else if (key.equals("tjfscs")) {
                    String value = dataMap.get(key);
                    predation_num_et.setText(value);
                } else if (key.equals("wyfs")) {
                    String value = dataMap.get(key);
                    // The value must be an integer string, or parseInt throws. For example, "2"
                    // shows milk_rl and selects mixture_tv, "1" hides it and selects
                    // mather_feed_tv, and "5" hides it and leaves the selection as it was while
                    // still storing "5".
                    if (Integer.parseInt(value) == 3 || Integer.parseInt(value) == 2) {
                        milk_rl.setVisibility(View.VISIBLE);
                    } else {
                        milk_rl.setVisibility(View.GONE);
                    }
                    // The view order gives 1 to mother feeding, 2 to mixture and 3 to manual, the
                    // same values the click cases write.
                    initTextView3(mather_feed_tv, mixture_tv, manual_work_tv, Integer.parseInt(value));
                    setParams(6, "wyfs", value);
                } else if (key.equals("mfhz")) {
                    String value = dataMap.get(key);
                    // The "yes" view goes first, so a loaded "0" selects riceno_tv, as the
                    // riceno_tv tap writes 0.
                    initTextView2(riceyes_tv, riceno_tv, Integer.parseInt(value));
                    setParams(7, "mfhz", value);
                } else if (key.equals("cngn")) {
                    String value = dataMap.get(key);
                    initTextView2(fruityes_tv, fruitno_tv, Integer.parseInt(value));
                    setParams(8, "cngn", value);
                } else if (key.equals("dhhgn")) {
                    String value = dataMap.get(key);
                    initTextView2(yolkyes_tv, yolkno_tv, Integer.parseInt(value));
                    setParams(9, "dhhgn", value);
                } else if (key.equals("fwtt")) {
                    String value = dataMap.get(key);
                    // Any value other than 0, for example "1", selects the "yes" view. Only "0"
                    // selects "no".
                    initTextView(headyes_tv, headno_tv, Integer.parseInt(value));
                    setParams(11, "fwtt", value);
                } else if (key.equals("dyshwx")) {
                    String value = dataMap.get(key);
                    initTextView(controlyes_tv, controlno_tv, Integer.parseInt(value));
                    setParams(12, "dyshwx", value);
                } else if (key.equals("sbnzjkzt")) {
                    String value = dataMap.get(key);
                    initTextView(laughyes_tv, laughno_tv, Integer.parseInt(value));
                    setParams(13, "sbnzjkzt", value);
                } else if (key.equals("szk")) {
                    String value = dataMap.get(key);
                    initTextView(stretchyes_tv, stretchno_tv, Integer.parseInt(value));
                    setParams(14, "szk", value);
                } else if (key.equals("xcs")) {
                    String value = dataMap.get(key);
                    initTextView(laughvoiceyes_tv, laughvoiceno_tv, Integer.parseInt(value));
                    setParams(15, "xcs", value);
                } else if (key.equals("sszwj")) {
                    String value = dataMap.get(key);
                    initTextView(toyyes_tv, toyno_tv, Integer.parseInt(value));
                    setParams(16, "sszwj", value);
                } else if (key.equals("hfs")) {
                    String value = dataMap.get(key);
                    initTextView(turnyes_tv, turnno_tv, Integer.parseInt(value));
                    setParams(17, "hfs", value);
                } else if (key.equals("zjzswx")) {
                    String value = dataMap.get(key);
                    initTextView(mirroryes_tv, mirrorno_tv, Integer.parseInt(value));
                    setParams(18, "zjzswx", value);
                } else if (key.equals("rs")) {
                    String value = dataMap.get(key);
                    initTextView(bashfulyes_tv, bashfulno_tv, Integer.parseInt(value));
                    setParams(19, "rs", value);
                } else if (key.equals("yszcz")) {
                    String value = dataMap.get(key);
                    initTextView(stakeyes_tv, stakeno_tv, Integer.parseInt(value));
                    setParams(20, "yszcz", value);
                } else if (key.equals("sy")) {
                    String value = dataMap.get(key);
                    // Values 1, 2 and 3 select ok, common and no. These are the values the
                    // appetite taps write.
                    initTextView3(appetiteok_tv, appetitecommon_tv, appetiteno_tv, Integer.parseInt(value));
                    setParams(10, "sy", value);
                }
            }
        } else {
            // Runs before the load and when no item list was parsed from the reply. These values must
            // match the views preselected in setdata(): rice, fruit and yolk 0, appetite 2, every
            // behaviour item 1, and feeding mode 2. If they differ, the screen shows one answer
            // and submits another.
            setParams(7, "mfhz", "0");
            setParams(8, "cngn", "0");
            setParams(9, "dhhgn", "0");
            setParams(10, "sy", "2");
            setParams(11, "fwtt", "1");
            setParams(12, "dyshwx", "1");
            setParams(13, "sbnzjkzt", "1");
            setParams(14, "szk", "1");
            setParams(15, "xcs", "1");
            setParams(16, "sszwj", "1");
            setParams(17, "hfs", "1");
            setParams(18, "zjzswx", "1");
            setParams(19, "rs", "1");
            setParams(20, "yszcz", "1");
            setParams(6, "wyfs", "2");
        }
    }

    /**
     * Each slot i gets two entries. For example, setParams(6, "wyfs", "2") puts "xm[6][key]" with
     * "wyfs" and "xm[6][value]" with "2". Calling it again for the same slot overwrites both
     * entries, so each slot always holds the latest answer.
     */
    private void setParams(int i, String key, String value) {
        map.put(new StringBuilder().append("xm[").append(i).append("][key]").toString(), key);
        map.put(new StringBuilder().append("xm[").append(i).append("][value]").toString(), value);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Closes the screen without sending anything.
            case R.id.ib_back:
                finish();
                break;
            // Submits the form through save().
            case R.id.back_to_home:
                save();
                break;
            case R.id.manual_work_tv:
                // Manual (3) and mixture (2) show the milk layout. Mother feeding (1) hides it,
                // but milk_et keeps its text, and save() still sends that text as nfl.
                setSelectView(manual_work_tv, mather_feed_tv, mixture_tv);
                setParams(6, "wyfs", "3");
                milk_rl.setVisibility(View.VISIBLE);
                break;
            case R.id.mixture_tv:
                setSelectView(mixture_tv, mather_feed_tv, manual_work_tv);
                setParams(6, "wyfs", "2");
                milk_rl.setVisibility(View.VISIBLE);
                break;
            case R.id.mather_feed_tv:
                setSelectView(mather_feed_tv, mixture_tv, manual_work_tv);
                setParams(6, "wyfs", "1");
                milk_rl.setVisibility(View.GONE);
                break;
            case R.id.headno_tv:
                setSelectView(headno_tv, headyes_tv);
                setParams(11, "fwtt", "0");
                break;
            case R.id.headyes_tv:
                setSelectView(headyes_tv, headno_tv);
                setParams(11, "fwtt", "1");
                break;
            case R.id.laughno_tv:
                setSelectView(laughno_tv, laughyes_tv);
                setParams(13, "sbnzjkzt", "0");
                break;
            case R.id.laughyes_tv:
                setSelectView(laughyes_tv, laughno_tv);
                setParams(13, "sbnzjkzt", "1");
                break;
            case R.id.controlno_tv:
                setSelectView(controlno_tv, controlyes_tv);
                setParams(12, "dyshwx", "0");
                break;
            case R.id.controlyes_tv:
                setSelectView(controlyes_tv, controlno_tv);
                setParams(12, "dyshwx", "1");
                break;
            case R.id.stretchno_tv:
                setSelectView(stretchno_tv, stretchyes_tv);
                setParams(14, "szk", "0");
                break;
            case R.id.stretchyes_tv:
                setSelectView(stretchyes_tv, stretchno_tv);
                setParams(14, "szk", "1");
                break;
            // Appetite uses three values: 3 for no, 2 for common and 1 for ok.
            case R.id.appetiteno_tv:
                setSelectView(appetiteno_tv, appetitecommon_tv, appetiteok_tv);
                setParams(10, "sy", "3");
                break;
            case R.id.appetitecommon_tv:
                setSelectView(appetitecommon_tv, appetiteno_tv, appetiteok_tv);
                setParams(10, "sy", "2");
                break;
            case R.id.appetiteok_tv:
                setSelectView(appetiteok_tv, appetitecommon_tv, appetiteno_tv);
                setParams(10, "sy", "1");
                break;
            // For the rice, fruit and yolk groups, yes writes 1 and no writes 0.
            case R.id.riceyes_tv:
                setSelectView(riceyes_tv, riceno_tv);
                setParams(7, "mfhz", "1");
                break;
            case R.id.riceno_tv:
                setSelectView(riceno_tv, riceyes_tv);
                setParams(7, "mfhz", "0");
                break;
            case R.id.fruityes_tv:
                setSelectView(fruityes_tv, fruitno_tv);
                setParams(8, "cngn", "1");
                break;
            case R.id.fruitno_tv:
                setSelectView(fruitno_tv, fruityes_tv);
                setParams(8, "cngn", "0");
                break;
            case R.id.yolkyes_tv:
                setSelectView(yolkyes_tv, yolkno_tv);
                setParams(9, "dhhgn", "1");
                break;
            case R.id.yolkno_tv:
                setSelectView(yolkno_tv, yolkyes_tv);
                setParams(9, "dhhgn", "0");
                break;
            // For every behaviour group, no writes 0 and yes writes 1.
            case R.id.laughvoiceno_tv:
                setSelectView(laughvoiceno_tv, laughvoiceyes_tv);
                setParams(15, "xcs", "0");
                break;
            case R.id.laughvoiceyes_tv:
                setSelectView(laughvoiceyes_tv, laughvoiceno_tv);
                setParams(15, "xcs", "1");
                break;
            case R.id.toyno_tv:
                setSelectView(toyno_tv, toyyes_tv);
                setParams(16, "sszwj", "0");
                break;
            case R.id.toyyes_tv:
                setSelectView(toyyes_tv, toyno_tv);
                setParams(16, "sszwj", "1");
                break;
            case R.id.turnno_tv:
                setSelectView(turnno_tv, turnyes_tv);
                setParams(17, "hfs", "0");
                break;
            case R.id.turnyes_tv:
                setSelectView(turnyes_tv, turnno_tv);
                setParams(17, "hfs", "1");
                break;
            case R.id.mirrorno_tv:
                setSelectView(mirrorno_tv, mirroryes_tv);
                setParams(18, "zjzswx", "0");
                break;
            case R.id.mirroryes_tv:
                setSelectView(mirroryes_tv, mirrorno_tv);
                setParams(18, "zjzswx", "1");
                break;
            case R.id.bashfulno_tv:
                setSelectView(bashfulno_tv, bashfulyes_tv);
                setParams(19, "rs", "0");
                break;
            case R.id.bashfulyes_tv:
                setSelectView(bashfulyes_tv, bashfulno_tv);
                setParams(19, "rs", "1");
                break;
            case R.id.stakeno_tv:
                setSelectView(stakeno_tv, stakeyes_tv);
                setParams(20, "yszcz", "0");
                break;
            case R.id.stakeyes_tv:
                setSelectView(stakeyes_tv, stakeno_tv);
                setParams(20, "yszcz", "1");
                break;
            default:
                break;
        }
    }

    /*设置selected选中状态*/

    private void setSelectView(TextView tv1, TextView tv2) {
        // Tapping the view that is already selected does nothing. Otherwise tv1 takes the
        // selection and the others lose it.
        if (!tv1.isSelected()) {
            tv1.setSelected(true);
            tv2.setSelected(false);
        }
    }

    private void setSelectView(TextView tv1, TextView tv2, TextView tv3) {
        if (!tv1.isSelected()) {
            tv1.setSelected(true);
            tv2.setSelected(false);
            tv3.setSelected(false);
        }
    }

    /**
     * Only 1, 2 and 3 change anything, selecting tv1, tv2 or tv3. Any other value leaves the group
     * as it was.
     */
    private void initTextView3(TextView tv1, TextView tv2, TextView tv3, int i) {
        if (i == 1) {
            tv1.setSelected(true);
            tv2.setSelected(false);
            tv3.setSelected(false);
        } else if (i == 2) {
            tv1.setSelected(false);
            tv2.setSelected(true);
            tv3.setSelected(false);
        } else if (i == 3) {
            tv1.setSelected(false);
            tv2.setSelected(false);
            tv3.setSelected(true);
        }
    }

    /**
     * Used for the behaviour groups with the "yes" view as tv1, so 0 selects "no" and any other
     * value selects "yes".
     */
    private void initTextView(TextView tv1, TextView tv2, int i) {
        if (i == 0) {
            tv1.setSelected(false);
            tv2.setSelected(true);
        } else {
            tv1.setSelected(true);
            tv2.setSelected(false);
        }
    }

    /**
     * Only 0 selects the second view, the "no" that taps and defaults write; every other value
     * selects the first.
     */
    private void initTextView2(TextView tv1, TextView tv2, int i) {
        if (i == 0) {
            tv1.setSelected(false);
            tv2.setSelected(true);
        } else {
            tv1.setSelected(true);
            tv2.setSelected(false);
        }
    }

    /**
     * Empty fields are still sent, as empty values. Text such as " 75.5 " goes out as "75.5".
     */
    private void save() {
        String height = height_et.getText().toString().trim();
        String threeweight = threeweight_et.getText().toString().trim();
        String milk = milk_et.getText().toString().trim();
        String breast_milknum = breast_milknum_et.getText().toString().trim();
        String predation_num = predation_num_et.getText().toString().trim();

        // These slots are rewritten on every save, so a second tap after a failed submit sends the
        // current text.
        setParams(0, "sc", height);
        setParams(1, "tz", threeweight);
        setParams(2, "nfl", milk);
        setParams(3, "wmrcs", breast_milknum);
        setParams(4, "tjfscs", predation_num);
        iteratorMap();

    }

    // 遍历集合
    private void iteratorMap() {
        String xmy = "";
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = map.get(key);
            xmy = xmy + key + "=" + value + "&";
        }
        // Each map pair already ends in "&", so these two fixed pairs follow directly, and the
        // string does not end in "&".
        xmy = xmy + "yyid=" + id + "&mblx=2-2";
        Log.d("xmy", xmy);
        postAttention(xmy);
    }

    /**
     * Loads the saved answers with a GET to the base URL plus "fjzl/", the token, "/sign/gsys/"
     * and id. The token comes from the UserInfo preferences, and is "" if none is stored.
     */
    private void getData() {
        // postAttention reads the same token in the same way for the submit URL.
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        String token = sp.getString("token", "");
        String str = App.getUrl() + "fjzl/" + token + "/sign/gsys/" + id;
        RequestParams params = new RequestParams(str);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("ChildOneWDoctorActivity11", "" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // On code 0, "result" holds a JSON text that is parsed again, and its "xm"
                    // field holds a JSON array of objects with "key" and "value". If "xm" is
                    // missing, optString gives "", new JSONArray("") throws JSONException, and
                    // dataMap is left as it was.
                    if (code == 0) {
                        String str = jsonObject.getString("result");
                        JSONObject object = new JSONObject(str);
                        String xm = object.optString("xm");

                        JSONArray array = new JSONArray(xm);
                        // Created only once the array has parsed. If a key repeats, the later item
                        // wins.
                        dataMap = new HashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            // If any item lacks "key" or "value", getString throws. dataMap then
                            // keeps the items read so far, and setInitView applies only those.
                            JSONObject object1 = array.getJSONObject(i);
                            dataMap.put(object1.getString("key"), object1.getString("value"));
                        }
                    } else {
                        // A non-zero code leaves dataMap unchanged, so the following setInitView
                        // seeds the fallback values.
                        String message = jsonObject.getString("message");
                        Log.d("ChildThreeWDoctorActivity",message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after every reply that reaches onSuccess, including a non-zero code or
                // a JSON error, so the fallback values are still seeded. onError calls it too, so
                // they are also seeded after a failed load. It is
                // posted to the UI thread because it changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setInitView();

                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "addAttentionError:" + ex.getMessage());
                ToastUtils.showLong(ChildTwoWDoctorActivity.this, "提交失败");
                // Shows the same failure text as a failed submit. It then seeds map from dataMap
                // as it stands, which is null on the first load, so the defaults are used.
                setInitView();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends the built query string after "?" on the same path that getData reads from. A progress
     * dialog stays up until a reply or an error arrives.
     */
    private void postAttention(String data) {
        showProgress("网络加载中...");
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        String token = sp.getString("token", "");
        String str = App.getUrl() + "fjzl/" + token + "/sign/gsys?" + data;
        RequestParams params = new RequestParams(str);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("ChildOneWDoctorActivity11", "" + result);
                // Dismissed before parsing, so the dialog closes whatever the body holds.
                dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Only code 0 shows the success toast and closes the screen. Any other code,
                    // or a body that does not parse, leaves the screen open with a failure message
                    // once the progress dialog is gone.
                    if (code == 0) {
                        Toast.makeText(ChildTwoWDoctorActivity.this, "成功告诉医生", Toast.LENGTH_LONG).show();
                        // The screen closes only after the server reports code 0.
                        finish();
                    } else {
                        ToastUtils.showLong(ChildTwoWDoctorActivity.this, "提交失败");
                    }
                } catch (Exception e) {
                    ToastUtils.showLong(ChildTwoWDoctorActivity.this, "提交失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "addAttentionError:" + ex.getMessage());
                ToastUtils.showLong(ChildTwoWDoctorActivity.this, "提交失败");
                // On a network error, the screen and all entered answers stay, so the user can tap
                // submit again.
                dismissProgress();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
