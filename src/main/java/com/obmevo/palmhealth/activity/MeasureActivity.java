/*
 * Runs one blood pressure or blood glucose reading from a device through MeasureHelper, shows it
 * on MeasureView and in the value rows, then posts it to the server and saves it locally when the
 * reply reports success. The type extra (1 or 2) picks the labels and radio buttons, and which
 * callback initData registers. The state field moves from START to MEASURING on the first submit
 * tap, to DONE when a reading parses in the callback, and back to START on errors or on the again
 * button. A submit tap in DONE uploads, releases the helper through destroy_2 and finishes one
 * second later.
 */
package com.obmevo.palmhealth.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.framework.util.DateUtil;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.MeasurePhysiology;
import com.obmevo.palmhealth.bean.Physiology;
import com.obmevo.palmhealth.interFace.ResultBean;
import com.obmevo.palmhealth.util.MeasureHelper;
import com.obmevo.palmhealth.widget.MeasureView;
import com.wn.utils.ToastUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MeasureActivity extends BaseListActivity {
    /**
     * Keys for the extras read in initParams and written back in onSaveInstanceState; both places
     * must use the same keys or a recreated screen loses the resident and the type.
     */
    public static final String INTENT_RESIDENT_ID = "resident id";
    public static final String INTENT_TYPE = "type";
    /**
     * Values of state: START lets a submit tap begin measuring, MEASURING ignores submit taps, and
     * DONE turns a submit tap into an upload.
     */
    private static final int START = 0;
    private static final int MEASURING = 1;
    private static final int DONE = 2;

    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;

    private LinearLayout linearLayout;
    private LinearLayout linearVauleOne, linearVauleTwo, mAutoSugar;
    private View line;
    private TextView itemNameOne, itemNameTwo, itemNameThree;
    private TextView itemValueOne, itemValueTwo, itemValueThree;
    private RadioButton rbOne, rbTwo, rbThree;

    private TextView tvTips;

    public String residentId;
    private int type;//1:血压测量 2：血糖测量

    /**
     * Changed only by measure, done and backToStart; onClick reads it to decide what a submit tap
     * does.
     */
    private int state = START;

    private TextView tvDevice;
    private TextView tvState;
    private MeasureView measureView;
    private View vSubmit;
    private View vAgain;
    private TextView tvResult;
    /**
     * Values fed to the gauge. One instance is created in initData and reused for the whole
     * screen, so a new reading overwrites the fields it sets and keeps the others.
     */
    private MeasurePhysiology msPhysiology;
    /**
     * Record for the current reading. done() replaces it for each completed reading, and the
     * upload and the local insert read it, so it is null until the first reading arrives.
     */
    private Physiology physiology;
    /**
     * Rows that the list Adapter returns from getItems.
     */
    private List<Item> items;
    /**
     * Singleton taken after MeasureHelper.init in initData; used to open, measure and close, and
     * to hold the registered callback.
     */
    private MeasureHelper measureHelper;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Missing keys give null for the resident and 0 for type, and a type other than 1 or 2
        // matches no branch in initView or initData.
        residentId = bundle.getString(INTENT_RESIDENT_ID);
        type = bundle.getInt(INTENT_TYPE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INTENT_RESIDENT_ID, residentId);
        outState.putInt(INTENT_TYPE, type);
    }

    @Override
    protected int getLayout() {
        return R.layout.measure;
    }

    @Override
    protected void initView() {
        super.initView();
        // Binds tv_title, which initData later fills with the screen title.
        initTitle();
        tvDevice = (TextView) findViewById(R.id.measure_device);
        tvState = (TextView) findViewById(R.id.measure_state);
        measureView = (MeasureView) findViewById(R.id.measure_measure);
        tvResult = (TextView) findViewById(R.id.measure_result);
        vSubmit = findViewById(R.id.measure_submit);
        vAgain = findViewById(R.id.measure_again);

        tvTips = (TextView) findViewById(R.id.tv_tips);

        linearLayout = (LinearLayout) findViewById(R.id.linearlayout);
        linearVauleOne = (LinearLayout) findViewById(R.id.linear_value1);
        linearVauleTwo = (LinearLayout) findViewById(R.id.linear_value2);
        itemNameOne = (TextView) findViewById(R.id.tv_before);//空腹血糖
        itemNameTwo = (TextView) findViewById(R.id.tv_after);//餐后血糖
        itemNameThree = (TextView) findViewById(R.id.tv_auto);//随机血糖
        itemValueOne = (TextView) findViewById(R.id.tv_value1);
        itemValueTwo = (TextView) findViewById(R.id.tv_value2);
        itemValueThree = (TextView) findViewById(R.id.tv_value3);
        rbOne = (RadioButton) findViewById(R.id.rb_before);
        rbTwo = (RadioButton) findViewById(R.id.rb_after);
        rbThree = (RadioButton) findViewById(R.id.rb_auto);
        mAutoSugar = (LinearLayout) findViewById(R.id.ll_auto_sugar);

        line = findViewById(R.id.v_line);
        // Only glucose wires the three radio buttons. The switch reads type, so initParams must
        // have set it before initView runs.
        switch (type) {
            case 2:
                //默认选择空腹血糖
                rbOne.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rbTwo.setChecked(false);
                            rbThree.setChecked(false);
                            itemValueTwo.setVisibility(View.INVISIBLE);
                            itemValueThree.setVisibility(View.INVISIBLE);
                            itemValueOne.setVisibility(View.VISIBLE);
                            linearVauleOne.setBackgroundColor(Color.WHITE);
                            linearVauleTwo.setBackgroundColor(Color.parseColor("#FAFAFA"));
                            mAutoSugar.setBackgroundColor(Color.parseColor("#FAFAFA"));
                        }
                    }
                });
                rbTwo.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rbOne.setChecked(false);
                            rbThree.setChecked(false);
                            itemValueTwo.setVisibility(View.VISIBLE);
                            itemValueOne.setVisibility(View.INVISIBLE);
                            itemValueThree.setVisibility(View.INVISIBLE);
                            linearVauleOne.setBackgroundColor(Color.parseColor("#FAFAFA"));
                            mAutoSugar.setBackgroundColor(Color.parseColor("#FAFAFA"));
                            linearVauleTwo.setBackgroundColor(Color.WHITE);
                        }
                    }
                });
                rbThree.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rbOne.setChecked(false);
                            rbTwo.setChecked(false);
                            itemValueThree.setVisibility(View.VISIBLE);
                            itemValueOne.setVisibility(View.INVISIBLE);
                            itemValueTwo.setVisibility(View.INVISIBLE);
                            linearVauleOne.setBackgroundColor(Color.parseColor("#FAFAFA"));
                            linearVauleTwo.setBackgroundColor(Color.parseColor("#FAFAFA"));
                            mAutoSugar.setBackgroundColor(Color.WHITE);
                        }
                    }
                });
                // Called after the listeners are attached, so the resulting change goes through
                // the fasting listener and sets the first visibility and backgrounds.
                rbOne.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // init must come before getInstance below; destroy_2 undoes it with unInit.
        MeasureHelper.init(this);
        measureView.setType(type);
        msPhysiology = new MeasurePhysiology();

        // The adapter draws its rows from the items field.
        setListAdapter(new Adapter());

        switch (type) {
            case 1:
                // Blood pressure uses only the first two rows, so the random-glucose row, the line
                // view and the two radio buttons are hidden.
                mAutoSugar.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                tv_title.setText("血压测量");
                tvDevice.setText("心云血压计");
                tvResult.setText("当前血压测量结果");
                tvTips.setText("血压标准值:收缩压<140mmHg，舒张压<90mmHg");
                itemNameOne.setText("收缩压:");
                itemNameTwo.setText("舒张压:");
                rbOne.setVisibility(View.GONE);
                rbTwo.setVisibility(View.GONE);
                linearLayout.setBackgroundResource(R.color.c6692ff);
                measureHelper = MeasureHelper.getInstance();
                // Kept in the iCommandCallback field so that destroy_2 can remove this same
                // instance from the helper.
                iCommandCallback = new MeasureHelper.ICommandCallback() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The outer what picks connection or data messages, as marked; any other
                        // what is ignored.
                        switch (msg.what) {
                            case 512://连接状态
                                // Only the arg1 values listed here react. Failures reset to START
                                // so the next submit tap opens the device again, and 1012 is the
                                // one step that starts the measurement.
                                switch (msg.arg1) {
                                    case 1006:
                                        tvState.setText("未找到");
                                        backToStart();
                                        break;
                                    case 1013:
                                        tvState.setText("连接失败");
                                        backToStart();
                                        break;
                                    case 1011:
                                        tvState.setText("连接中");
                                        break;
                                    case 1012:
                                        vSubmit.setBackgroundResource(R.drawable.measure_measuring);
                                        measureHelper.measure();
                                        break;
                                    case 1002:
                                        tvState.setText("搜索中");
                                        break;
                                }
                                break;
                            case 514://测量数据
                                // arg1 2 ends the measurement when its text parses; arg1 4 only
                                // refreshes the gauge.
                                switch (msg.arg1) {
                                    case 2:
                                        try {
                                            if (msg.obj != null) {
                                                // An error text resets to START without building a
                                                // record.
                                                if (msg.obj.toString().contains("设备异常")) {
                                                    ToastUtils.showLong(MeasureActivity.this, "设备异常，请重新测量");
                                                    backToStart();
                                                } else {
                                                    // The text is split on semicolons and needs at least
                                                    // three parts, of which the first two are used. For
                                                    // 120;80;72, systolic is 120 and diastolic is 80.
                                                    // With fewer parts the state stays unchanged.
                                                    String[] splits = ((String) msg.obj).split(";");
                                                    if (splits.length >= 3) {
                                                        // done() must come first because it creates the
                                                        // Physiology that setDetail writes into. For the
                                                        // example, the detail JSON is
                                                        // {"systolic":"120","diastolic":"80"}.
                                                        done();
                                                        JSONObject jsonObject = new JSONObject();
                                                        jsonObject.put("systolic", splits[0]);
                                                        jsonObject.put("diastolic", splits[1]);
                                                        physiology.setDetail(jsonObject.toString());
                                                        msPhysiology.setMsSystolic(splits[0]);
                                                        msPhysiology.setMsDiastolic(splits[1]);
                                                        measureView.setMeasurePhysiology(msPhysiology);
                                                        // Fills the two value rows, which onClick later
                                                        // uploads and addZT judges.
                                                        doInValue(splits[0], splits[1]);
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 4:
                                        if (msg.obj != null) {
                                            // The same value goes into both fields, so the gauge
                                            // shows it either way; state stays MEASURING.
                                            msPhysiology.setMsDiastolic(msg.obj.toString());
                                            msPhysiology.setMsSystolic(msg.obj.toString());
                                            measureView.setMeasurePhysiology(msPhysiology);
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                };
                measureHelper.addListener(iCommandCallback);
                break;
            case 2:
                mAutoSugar.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                tv_title.setText("血糖测量");
                tvDevice.setText("心云血糖仪");
                tvResult.setText("当前血糖测量结果");
                itemNameOne.setText("空腹血糖:");
                itemNameTwo.setText("餐后血糖:");
                itemNameThree.setText("随机血糖:");
                tvTips.setText("血糖标准值:空腹全血血糖为3.0~6.1mmol/L;餐后血糖为3.9~7.8mmol/L;\n随机血糖为3.9~7.8mmol/L");
                rbOne.setVisibility(View.VISIBLE);
                rbTwo.setVisibility(View.VISIBLE);
                linearLayout.setBackgroundResource(R.color.c6bd630);
                measureHelper = MeasureHelper.getInstance();
                // Differs from the blood pressure callback in three ways: it adds disconnect
                // cases, it shows a toast on connection failure, and it decodes data messages with
                // bit masks.
                iCommandCallback = new MeasureHelper.ICommandCallback() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 512://连接状态
                                switch (msg.arg1) {
                                    case 1006:
                                        tvState.setText("未找到");
                                        backToStart();
                                        break;
                                    case 1013:
                                        tvState.setText("连接失败");
                                        ToastUtils.showShort(getApplicationContext(), "连接失败");
                                        backToStart();
                                        break;
                                    case 1011:
                                        tvState.setText("连接中");
                                        break;
                                    // Either disconnect value resets to START, like the other
                                    // failures.
                                    case 1007:
                                    case 1014:
                                        tvState.setText("连接断开");
                                        backToStart();
                                        break;
                                    case 1012:
                                        vSubmit.setBackgroundResource(R.drawable.measure_measuring);
                                        measureHelper.measure();
                                        break;
                                    case 1002:
                                        tvState.setText("请插入设备");
                                        break;
                                }
                                break;
                            case 514://测量数据
                                // Only the low four bits of arg1 choose the branch, so 0x12 gives
                                // 2. Branch 2 passes arg2 on to display, and branch 4 shows obj as
                                // status text.
                                switch (msg.arg1 & 0xF) {
                                    case 2:
                                        display(msg.arg2, (String) msg.obj);
                                        break;
                                    case 4:
                                        tvState.setText((CharSequence) msg.obj);
                                        break;
                                }
                                break;
                        }
                    }
                };
                measureHelper.addListener(iCommandCallback);
                break;
        }
    }

    /**
     * Handles a glucose data message. The 0xF0 bits of the arg2 code pick either a reading or a
     * status text: 0x53 masks to 0x50, which is 80, the reading branch. Every call first shows the
     * measuring drawable on the submit view, even for status texts.
     */
    private void display(int arg1, String s) {
        vSubmit.setBackgroundResource(R.drawable.measure_measuring);
        switch (arg1 & 0xF0) {
            case 80:
                String[] tmp;
                // The reading is the text before mmol, so 5.6mmol/L splits into 5.6 and /L and 5.6
                // is taken. A text ending in mmol splits into one part, because Java drops
                // trailing empty strings, and is ignored. A leading mmol leaves the first part
                // empty and is ignored too.
                if (s.contains("mmol")) {
                    tmp = s.split("mmol");
                    if (tmp.length >= 2 && tmp[0].length() > 0) {
                        try {
                            // done() runs before anything touches physiology, since it creates the
                            // record.
                            done();
                            JSONObject jsonObject = new JSONObject();
                            String targetType = "";
                            // The checked kind names the JSON key; for example, fasting gives
                            // {"glucoseBeforeMeal":"5.6"}.
                            if (rbOne.isChecked()) {
                                targetType = "glucoseBeforeMeal";
                            } else if (rbTwo.isChecked()) {
                                targetType = "glucoseAfterMeal";
                            } else if (rbThree.isChecked()) {
                                targetType = "autoglucose";
                            }
                            jsonObject.put(targetType, tmp[0]);
                            physiology.setDetail(jsonObject.toString());
                            if (rbOne.isChecked()) {
                                msPhysiology.setMsGlucoseBefore(tmp[0]);
                                msPhysiology.setGlucoseType(1);
                            } else {
                                // after a meal or random: the gauge shows the one value
                                msPhysiology.setMsGlucoseAfter(tmp[0]);
                                msPhysiology.setGlucoseType(2);
                            }
                            measureView.setMeasurePhysiology(msPhysiology);
                            // Writes the value only into the row of the checked kind.
                            doInValue(tmp[0], null);
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;
            // The remaining codes only change the status text and leave state as it is; codes not
            // listed do nothing.
            case 16:
                tvState.setText("请插入试片");
                break;
            case 32:
                tvState.setText("请采血并注入试片");
                break;
            case 96:
                tvState.setText("血糖仪温度过高");
                break;
            case 112:
                tvState.setText("血糖仪温度过低");
                break;
            case 128:
                tvState.setText("试片已经使用过");
                break;
            case 144:
                tvState.setText("试片被拔出");
                break;
            case 192:
                tvState.setText("血糖仪电量不足");
                break;
            case 160:
                tvState.setText("试片采血量不足");
                break;
            case 176:
            case 208:
            case 224:
            case 240:
                tvState.setText("血糖仪发生未知错误");
                break;
        }
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        // INVISIBLE hides the icon but keeps its space in the title bar.
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        // The back button calls finish directly, so on this path cleanup relies on onDestroy
        // rather than onBackPressed.
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Strict at both ends: isNormal(6.1f, 3.0f, 6.1f) is false.
     */
    private boolean isNormal(float value, float min, float max) {
        return min < value && value < max;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A submit tap acts by state; a tap while MEASURING matches no case and does nothing.
            case R.id.measure_submit:
                switch (state) {
                    case START:
                        tvState.setText("准备中...");
                        // measure sets MEASURING before the device answers, so repeat taps are
                        // ignored until a result or a failure.
                        measure(type);
                        break;
                    case DONE:
                        switch (type) {
                            case 1:
                                //血压
                                upLoadPressure(physiology.getMonitoringTime(), itemValueOne.getText().toString(), itemValueTwo.getText().toString(),
                                        physiology.getResidentId(), "1", "1", new ResultBean<String>() {
                                            @Override
                                            public void setData(String data) {
                                                // Only the exact text that upLoadPressure
                                                // substitutes for code 0 leads to the local insert;
                                                // the status from addZT is attached just before it.
                                                if ("上传成功".equals(data)){
                                                    physiology.setZt(addZT());
                                                    DatabaseUtil.insert(getUserDatabase(), physiology);
                                                }
                                                ToastUtils.showLong(MeasureActivity.this, data);
                                            }
                                        });
                                break;
                            case 2:
                                //血糖
                                String value1;
                                // Empty rows become empty strings; upLoadGlucose then sends only
                                // the value that matches the checked radio.
                                if(TextUtils.isEmpty(itemValueOne.getText())){
                                    value1= "";
                                }else {
                                    value1= itemValueOne.getText().toString();
                                }
                                String value2;
                                if(TextUtils.isEmpty(itemValueTwo.getText())){
                                    value2= "";
                                }else {
                                    value2= itemValueTwo.getText().toString();
                                }
                                String value3;
                                if(TextUtils.isEmpty(itemValueThree.getText())){
                                    value3= "";
                                }else {
                                    value3= itemValueThree.getText().toString();
                                }
                                upLoadGlucose(physiology.getMonitoringTime(),
                                        value1, value2, value3, physiology.getResidentId(), "1", "1", new ResultBean<String>() {
                                            @Override
                                            public void setData(String data) {
                                                if ("上传成功".equals(data)){
                                                    physiology.setZt(addZT());
                                                    DatabaseUtil.insert(getUserDatabase(), physiology);
                                                }
                                                ToastUtils.showLong(MeasureActivity.this, data);
                                            }
                                        });
                                break;
                        }
                        // Releases the helper right after the request starts, while the reply
                        // still arrives through the callbacks. finish is delayed one second on a
                        // new Handler created in this click handler.
                        destroy_2();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                        break;
                }
                break;
            case R.id.measure_again:
                backToStart();
                break;
        }
    }

    /**
     * Returns to START: clears the status and the first two value rows, restores the start
     * drawable and hides the again button. Called by the again button and by connection or device
     * failures.
     */
    private void backToStart() {
        state = START;
        tvState.setText("");
        itemValueOne.setText("");
        itemValueTwo.setText("");
        vSubmit.setBackgroundResource(R.drawable.measure_start);
        vAgain.setVisibility(View.GONE);
    }

    /**
     * Moves to MEASURING and opens the helper with 1 for blood pressure or 4 for glucose. The
     * measurement itself starts in the callback when connection status 1012 arrives.
     */
    private void measure(int type) {
        state = MEASURING;
        switch (type) {
            case 1:
                measureHelper.open(1);
                break;
            case 2:
                measureHelper.open(4);
                break;
        }
    }

    /**
     * Set in initData and removed in destroy_2.
     */
    private MeasureHelper.ICommandCallback iCommandCallback;

    /**
     * Marks a completed reading: moves to DONE, swaps the submit drawable and shows the again
     * button. It also starts a fresh Physiology for the resident, with the type, input method and
     * input person 1, and the current time. Callers fill in its detail afterwards.
     */
    private void done() {
        state = DONE;
        tvState.setText("接收完成");
        vSubmit.setBackgroundResource(R.drawable.measure_submit);
        vAgain.setVisibility(View.VISIBLE);
        physiology = new Physiology();
        physiology.setResidentId(residentId);
        physiology.setInputMethod(1);
        physiology.setType(type);
        physiology.setInputPerson(1);
        // This formatted time is sent as cjsj by both uploads.
        physiology.setMonitoringTime(DateUtil.getDateString(new Date(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Blood pressure fills both rows from value and value2; glucose writes value into the checked
     * kind's row and ignores value2.
     */
    private void doInValue(String value, String value2) {
        switch (type) {
            case 1:
                itemValueOne.setText(value);
                itemValueTwo.setText(value2);
                break;
            case 2:
                if (rbOne.isChecked()) {
                    itemValueOne.setText(value);
                } else if (rbTwo.isChecked()) {
                    itemValueTwo.setText(value);
                } else if (rbThree.isChecked()) {
                    itemValueThree.setText(value);
                }
                break;
        }
    }

    /**
     * Computes the status stored with the local record from the rows on screen: 1 inside the
     * range, 2 outside it.
     */
    private String addZT() {
        String zt = "";
        switch (type) {
            case 1:
                //测量状态
                String systolic = itemValueOne.getText().toString();
                String diastolic = itemValueTwo.getText().toString();
                // A row that does not parse stays 0, which is below the lower bounds and so gives
                // 2.
                float sys = 0, dia = 0;
                try {
                    sys = Float.parseFloat(systolic);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    dia = Float.parseFloat(diastolic);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Bounds are inclusive: 120/80 and 140/90 give 1, while 141/80 or 120/59 give 2.
                if (sys > 140 || sys < 90 || dia > 90 || dia < 60) {
                    zt = "2";
                } else {
                    zt = "1";
                }

                break;
            case 2:

                // Only the field of the checked kind is judged, and only when it is non-empty.
                if(rbOne.isChecked() && !TextUtils.isEmpty(itemValueOne.getText())){
                    float before = 0;
                    try {
                        before = Float.parseFloat(itemValueOne.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The fasting range is above 2.9 and at most 6.1, so 6.1 gives 1 and 2.9 gives
                    // 2.
                    if(before>2.9f&&before<=6.1f){
                        zt = "1";
                    }else {
                        zt = "2";
                    }
                }else if(rbTwo.isChecked() && !TextUtils.isEmpty(itemValueTwo.getText())){
                    //餐后
                    float after = 0;
                    try {
                        after = Float.parseFloat(itemValueTwo.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The after-meal range is above 3.8 and at most 7.8, so 7.8 gives 1 and 3.8
                    // gives 2.
                    if(after>3.8f&&after<=7.8f){
                        zt = "1";
                    }else {
                        zt = "2";
                    }
                }else if(rbThree.isChecked() && !TextUtils.isEmpty(itemValueThree.getText())){
                    //随机
                    float auto = 0;
                    try {
                        auto = Float.parseFloat(itemValueThree.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Random uses the same range as after-meal.
                    if(auto>3.8f&&auto<=7.8f){
                        zt = "1";
                    }else {
                        zt = "2";
                    }
                }
                break;
        }
        return zt;
    }

    @Override
    public void onBackPressed() {
        // Runs before super so the listener is removed and the helper closed before the activity
        // goes away; onDestroy calls destroy_2 again afterwards.
        destroy_2();
        super.onBackPressed();
    }

    /**
     * Undoes what initData set up: removes this screen's callback, closes the helper and unInits
     * it.
     */
    private void destroy_2() {
        measureHelper.removeListener(iCommandCallback);
        measureHelper.close();
        MeasureHelper.unInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy_2();
    }

    /**
     * 上传血压信息
     */
    private void upLoadPressure(String cjsj, String ssy, String szy, String sfzh, String
            type, String myType, final ResultBean<String> resultBean) {
        // The progress shown here is dismissed in onFinished, which runs after both success and
        // error.
        showProgress("上传数据中...");
        Log.e("TTTG","cisj:"+cjsj+",ssy:"+ssy+",szy:"+szy+",type:"+type+",myType:"+myType);
        // The body fields are cjsj for the time, ssy and szy for the two row values, sfzh for the
        // resident id, and type and myType, both passed as 1 by the caller.
        String url = App.getUrl() + "jjjcUpload/set/xy";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("cjsj", cjsj);
        params.addBodyParameter("ssy", ssy);
        params.addBodyParameter("szy", szy);
        params.addBodyParameter("sfzh", sfzh);
        params.addBodyParameter("type", type);
        params.addBodyParameter("myType", myType);
        // resultBean is called when the reply parses as JSON, and with a failure message on network
        // error. On cancel or a malformed reply, no toast is shown and nothing is saved locally.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String msg = object.optString("message");
                    // Code 0 replaces the server message with the fixed success text that onClick
                    // tests for. Any other code passes the server message through, or an empty
                    // string if it is absent.
                    if ("0".equals(code)) {
                        msg = "上传成功";
                    }
                    resultBean.setData(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                resultBean.setData("上传失败，请检查网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                dismissProgress();
            }
        });
    }

    private void upLoadGlucose(String cjsj, String kfxt, String chxt, String sjxt, String sfzh, String
            type, String myType, final ResultBean<String> resultBean) {
        showProgress("上传数据中...");
        // Reply handling is the same as in upLoadPressure.
        String url = App.getUrl() + "jjjcUpload/set/xt";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("cjsj", cjsj);
        params.addBodyParameter("sfzh", sfzh);
        params.addBodyParameter("type", type);
        params.addBodyParameter("myType", myType);
        // Only the value of the checked kind is sent and the other two arguments are dropped; with
        // the after-meal button checked, only chxt is posted.
        if (rbOne.isChecked()) {
            params.addBodyParameter("kfxt", kfxt);
        } else if (rbTwo.isChecked()) {
            params.addBodyParameter("chxt", chxt);
        } else if (rbThree.isChecked()) {
            params.addBodyParameter("sjxt", sjxt);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String msg = object.optString("message");
                    if ("0".equals(code)) {
                        msg = "上传成功";
                    }
                    resultBean.setData(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                resultBean.setData("上传失败，请检查网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                dismissProgress();
            }
        });
    }

    /**
     * Row data for Adapter: a name and whether it is in range.
     */
    private class Item {
        String name;
        boolean isNormal;

        public Item(String name, boolean isNormal) {
            this.name = name;
            this.isNormal = isNormal;
        }
    }

    /**
     * Renders each Item as its name plus 正常 in color c6bd630 or 异常 in color cff3000.
     */
    private class Adapter extends BaseAdapter<Item> {
        @Override
        public List<Item> getItems() {
            return items;
        }

        @Override
        protected View getLayout(int itemViewType, int position) {
            return inflate(R.layout.measure_item);
        }

        @Override
        protected void initView(int position, int itemViewType, View v, ViewGroup parent, Item item) {
            TextView tvName = (TextView) v.findViewById(R.id.measure_item_name);
            TextView tvValue = (TextView) v.findViewById(R.id.measure_item_value);
            tvName.setText(item.name);
            if (item.isNormal) {
                tvValue.setTextColor(getResources().getColor(R.color.c6bd630));
                tvValue.setText("正常");
            } else {
                tvValue.setTextColor(getResources().getColor(R.color.cff3000));
                tvValue.setText("异常");
            }
        }
    }
}
