/*
 * Shows a form for entering one blood pressure or blood glucose reading by hand, chosen by the
 * integer type in the launch bundle (1 for pressure, 2 for glucose). initParams reads the bundle
 * first; initView and initData then build the widgets and fill in today's time and the preset
 * date. onClick checks the date and the fields, then builds the monitoring time and posts the
 * reading to the server through upLoadPressure or upLoadGlucose. When the server answers with code
 * "0", the same values are saved locally as a Physiology record with a normal/abnormal flag from
 * addZT, and the handler closes the screen. getLastOnePressure and getLastOneGlucose fetch recent
 * readings into Physiology objects whose detail keys match the ones addMap writes.
 */
package com.obmevo.palmhealth.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.framework.util.JsonUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Physiology;
import com.obmevo.palmhealth.interFace.ResultBean;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DateUtil;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 手动录入
 */
public class ManualInputActivity extends BaseActivity {
    private ImageView iv_right;
    private TextView tv_title;
    private ImageButton ib_back;
    /**
     * Bundle keys. initParams reads INTENT_RESIDENT_ID, INTENT_TYPE and INTENT_TIME, and
     * onSaveInstanceState writes INTENT_TYPE and INTENT_TIME back under the same names.
     */
    public static final String INTENE_PERSON = "inputPerson";
    public static final String INTENT_RESIDENT_ID = "resident id";
    public static final String INTENT_TYPE = "type";
    public static final String INTENT_TYPE2 = "glucoseType";
    public static final String INTENT_TIME = "time";
    /**
     * Identifier of the person the reading belongs to. It is sent to the server as sfzh and stored
     * as the residentId of the local record.
     */
    private String residentId;
    /**
     * Form mode: 1 means blood pressure and 2 means blood glucose. Every switch in this class
     * branches on it, and any other value matches no case, so no labels, input types or upload
     * apply.
     */
    private int type;
    /**
     * Preset date text from the launch bundle. When it is non-empty, it is shown in chooseDate and
     * also seeds the date picker, so it must have the year-month-day shape that showDatePicker
     * splits.
     */
    private String time;
    private LinearLayout mAutoSugar;
    private View line;
    private TextView chooseDate;
    private TextView chooseTime;
    private RadioButton rbOne;
    private RadioButton rbTwo;
    private RadioButton rbThree;
    private TextView typeOne;
    private TextView typeTwo;
    /**
     * etOne holds systolic pressure or fasting glucose, etTwo holds diastolic pressure or
     * after-meal glucose, and etThree holds random glucose. For type 1 only the first two are
     * read.
     */
    private EditText etOne;
    private EditText etTwo;
    private EditText etThree;
    private SharedPreferences sp;
    private String token;
    private int glucoseType = -1;

    @Override
    protected void initParams(Bundle b) {
        // Must run before initView and initData, because both switch on type and initData uses
        // time.
        super.initParams(b);
        residentId = b.getString(INTENT_RESIDENT_ID);
        type = b.getInt(INTENT_TYPE);
        time = b.getString(INTENT_TIME);
    }

    /**
     * Keeps the form mode and the preset date under the keys that initParams reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INTENT_TYPE, type);
        outState.putString(INTENT_TIME, time);
    }

    @Override
    protected int getLayout() {
        return R.layout.manual_input;
    }

    @Override
    protected void initView() {
        super.initView();
        // Hides the soft keyboard at first so the form is not covered when it opens.
        initTitle();
        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mAutoSugar = (LinearLayout) findViewById(R.id.ll_auto_sugar);
        line = findViewById(R.id.v_line);
        chooseDate = (TextView) findViewById(R.id.choose_date);
        chooseTime = (TextView) findViewById(R.id.choose_time);
        typeOne = (TextView) findViewById(R.id.tv_min);
        typeTwo = (TextView) findViewById(R.id.tv_max);
        etOne = (EditText) findViewById(R.id.et_min);
        etTwo = (EditText) findViewById(R.id.et_max);
        etThree = (EditText) findViewById(R.id.et_auto);
        // Pressure values are typed as whole numbers and the random-glucose row is hidden. Glucose
        // values accept a decimal point, which the text watcher then limits to one decimal place.
        switch (type) {
            case 1:
                etOne.setInputType(InputType.TYPE_CLASS_NUMBER);
                etTwo.setInputType(InputType.TYPE_CLASS_NUMBER);
                mAutoSugar.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                break;
            case 2:
                mAutoSugar.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                etOne.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                etTwo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
        // The same watcher goes on all three fields. It only acts when type is 2.
        setEditListener(etOne);
        setEditListener(etTwo);
        setEditListener(etThree);
        rbOne = (RadioButton) findViewById(R.id.rb_min);
        rbTwo = (RadioButton) findViewById(R.id.rb_max);
        rbThree = (RadioButton) findViewById(R.id.rb_auto);
        // Checked before any listener is attached, so this first check fires no callback and the
        // fields keep their layout visibility.
        rbOne.setChecked(true);
        // The three buttons are kept exclusive by hand. Checking one unchecks the other two, and
        // their listeners then hide their fields and clear the text. After any switch, only the
        // chosen glucose field can still hold a value.
        rbOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    etOne.setVisibility(View.VISIBLE);
                    etOne.setFocusable(true);
                    rbTwo.setChecked(false);
                    rbThree.setChecked(false);
                    etTwo.setVisibility(View.INVISIBLE);
                    etThree.setVisibility(View.INVISIBLE);
                } else {
                    etOne.setVisibility(View.INVISIBLE);
                    etOne.setText("");
                }
            }
        });

        // Same pattern as the first button, but for the after-meal field etTwo.
        rbTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    etTwo.setVisibility(View.VISIBLE);
                    rbOne.setChecked(false);
                    rbThree.setChecked(false);
                    etOne.setVisibility(View.INVISIBLE);
                    etThree.setVisibility(View.INVISIBLE);
                } else {
                    etTwo.setVisibility(View.INVISIBLE);
                    etTwo.setText("");
                }
            }
        });

        // Same pattern for the random-glucose field etThree.
        rbThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    etThree.setVisibility(View.VISIBLE);
                    etThree.setFocusable(true);
                    rbOne.setChecked(false);
                    rbTwo.setChecked(false);
                    etOne.setVisibility(View.INVISIBLE);
                    etTwo.setVisibility(View.INVISIBLE);
                } else {
                    etThree.setVisibility(View.INVISIBLE);
                    etThree.setText("");
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The token is read from the UserInfo preferences, defaulting to an empty string when
        // nothing is stored.
        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        // With no preset, chooseDate keeps whatever text the layout gives it, and onClick later
        // parses that text as the date.
        if (!TextUtils.isEmpty(time)) {
            chooseDate.setText(time);
        }
        // The time field always starts at the current hour and minute, whatever the preset date
        // is.
        setTime();
        // Sets the labels for the chosen mode. For pressure, the fasting and after-meal buttons
        // are hidden, but rbOne stays checked, which keeps etOne as the visible field.
        switch (type) {
            case 1:
                typeOne.setText("收缩压:");
                typeTwo.setText("舒张压:");
                rbOne.setVisibility(View.GONE);
                rbTwo.setVisibility(View.GONE);
                break;
            case 2:
                typeOne.setText("空腹血糖值:");
                typeTwo.setText("餐后血糖值:");
                rbOne.setVisibility(View.VISIBLE);
                rbTwo.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initTitle() {
        //标题部分
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("手动录入");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        //返回按钮部分
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        // The back button only closes the screen. Nothing entered is saved.
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Lets BaseActivity handle the click first. This method then acts on the date, time and
        // submit views by id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.choose_date:
                // Moves focus to the date text before the picker opens.
                chooseDate.requestFocus();
                showDatePicker();
                break;
            case R.id.choose_time:
                chooseTime.requestFocus();
                showTimePicker();
                break;
            case R.id.manual_input_ok:
                //判断选择日期是否是当前日期之后
                Date mchooseDate = DateUtil.getDate(chooseDate.getText().toString());
                Calendar calendar = Calendar.getInstance();
                Date mDate = DateUtil.getDate(DateUtil.getDateString(calendar.getTime()));
                if (mchooseDate.after(mDate)) {
                    ToastUtils.showShort(this, "选择日期不能超过今天");
                    return;
                }

                // Pressure needs both values. Each empty field stops the submit with its own
                // message.
                switch (type) {
                    case 1:
                        if (TextUtils.isEmpty(etOne.getText().toString())) {
                            ToastUtils.showShort(this, "收缩压不能为空");
                            return;
                        }
                        if (TextUtils.isEmpty(etTwo.getText().toString())) {
                            ToastUtils.showShort(this, "舒张压不能为空");
                            return;
                        }
                        break;
                    case 2:
                        // For glucose, at least one field must hold text. Then whichever button is
                        // checked must have its own field filled, because the upload and local
                        // record take only the checked field's value.
                        if (TextUtils.isEmpty(etOne.getText().toString()) &&
                                TextUtils.isEmpty(etTwo.getText().toString()) &&
                                TextUtils.isEmpty(etThree.getText().toString())) {
                            ToastUtils.showShort(this, "空腹血糖、餐后血糖和随机血糖不能同时为空");
                            return;
                        }
                        if (rbOne.isChecked()) {
                            if (TextUtils.isEmpty(etOne.getText().toString())) {
                                ToastUtils.showShort(this, "您选择了空腹血糖，值不能为空");
                                return;
                            }
                        }
                        if (rbTwo.isChecked()) {
                            if (TextUtils.isEmpty(etTwo.getText().toString())) {
                                ToastUtils.showShort(this, "您选择了餐后血糖，值不能为空");
                                return;
                            }
                        }
                        if (rbThree.isChecked()) {
                            if (TextUtils.isEmpty(etThree.getText().toString())) {
                                ToastUtils.showShort(this, "您选择了随机血糖，值不能为空");
                                return;
                            }
                        }
                        break;
                }
                // The seconds come from the current clock, not from user input. The code takes
                // whatever follows the last '-' in DateUtil.getMoreDateString's output.
                String seconds = DateUtil.getMoreDateString(calendar.getTime());
                seconds = seconds.substring(seconds.lastIndexOf("-") + 1);
                // Joined as date text, a space, the HH:mm text, a colon and the seconds. This is
                // the cjsj value sent to the server and the monitoringTime stored locally.
                final String monitoringTime = chooseDate.getText() + " " + chooseTime.getText().toString() + ":" + seconds;
                switch (type) {
                    case 1:
                        // The "0" and "1" sent here match the inputMethod 0 and inputPerson 1 set
                        // on the local record below.
                        upLoadPressure(monitoringTime, etOne.getText().toString(), etTwo.getText().toString(), residentId, "0", 1 + "", new ResultBean<String>() {
                            @Override
                            public void setData(String t) {
                                // The upload methods turn a server code of "0" into exactly this
                                // string. Any other text is the server message or a failure text,
                                // and is shown as a toast.
                                if ("上传成功".equals(t)) {
                                    Physiology p = new Physiology();
                                    p.setMonitoringTime(monitoringTime);
                                    p.setType(type);
                                    p.setResidentId(residentId);
                                    p.setInputMethod(0);
                                    p.setInputPerson(1);
                                    // addMap and addZT read the fields when the response arrives,
                                    // not when the button was pressed. If the text changes in
                                    // between, the local record uses the new text.
                                    Map<String, String> m = addMap(type);
                                    p.setDetail(JsonUtil.getJsonString(m));
                                    //判断正常
                                    String zt = addZT(type);
                                    p.setZt(zt);
                                    // The local row is inserted only after the server accepts the
                                    // reading, so a rejected upload leaves no local record.
                                    DatabaseUtil.insert(getUserDatabase(), p);
                                    ToastUtils.showLong(ManualInputActivity.this, "上传成功");
                                    dismissProgress();
                                    // Closing goes through the handler's queue, so finish runs
                                    // after this callback has returned.
                                    handler.sendEmptyMessage(UPLOADSUCCESS);
                                } else {
                                    dismissProgress();
                                    ToastUtils.showLong(ManualInputActivity.this, t);
                                }
                            }
                        });
                        break;
                    case 2:
                        // All three glucose texts are passed, but upLoadGlucose sends only the one
                        // whose button is checked.
                        upLoadGlucose(monitoringTime, etOne.getText().toString(), etTwo.getText().toString(), etThree.getText().toString(), residentId, "0", 1 + "", new ResultBean<String>() {
                            @Override
                            public void setData(String t) {
                                // Same success handling as the pressure branch. The record gets
                                // type 2, and its detail holds the single checked glucose value.
                                if ("上传成功".equals(t)) {
                                    Physiology p = new Physiology();
                                    p.setMonitoringTime(monitoringTime);
                                    p.setType(type);
                                    p.setResidentId(residentId);
                                    p.setInputMethod(0);
                                    p.setInputPerson(1);
                                    Map<String, String> m = addMap(type);
                                    p.setDetail(JsonUtil.getJsonString(m));
                                    //判断正常
                                    String zt = addZT(type);
                                    p.setZt(zt);
                                    DatabaseUtil.insert(getUserDatabase(), p);
                                    ToastUtils.showLong(ManualInputActivity.this, "上传成功");
                                    dismissProgress();
                                    handler.sendEmptyMessage(UPLOADSUCCESS);
                                } else {
                                    dismissProgress();
                                    ToastUtils.showLong(ManualInputActivity.this, t);
                                }
                            }
                        });
                        break;
                }

                break;
            default:
                break;
        }
    }

    private void showDatePicker() {
        // The picker's start date comes from the intent's time when present, else today, not the
        // text currently shown. That value must be "year-month-day" with three numeric parts and a
        // 1-based month, hence the -1 below.
        Calendar now = Calendar.getInstance();
        String[] t = TextUtils.isEmpty(time)
                ? new String[]{"" + now.get(Calendar.YEAR), "" + (now.get(Calendar.MONTH) + 1), "" + now.get(Calendar.DAY_OF_MONTH)}
                : time.split("-");
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // The picker gives a 0-based month. Month index 2 becomes "03", and day 7 becomes
                // "07", so chooseDate always holds two-digit month and day.
                String mMonth = "" + (monthOfYear + 1);
                if (monthOfYear + 1 < 10) {
                    mMonth = "0" + (monthOfYear + 1);
                }
                String mDay = "" + dayOfMonth;
                if (dayOfMonth < 10) {
                    mDay = "0" + dayOfMonth;
                }
                chooseDate.setText(year + "-" + mMonth + "-" + mDay);
            }
        }, Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]));
        datePickerDialog.show();
    }

    private void showTimePicker() {
        // The picker opens at the current time, not at the time already in chooseTime, and it uses
        // a 24-hour clock.
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                String min = "" + hourOfDay;
                String se = "" + minute;
                // Pads both parts to two digits. For example, 9 and 5 give "09:05", the same HH:mm
                // shape setTime writes.
                if (hourOfDay < 10) {
                    min = "0" + min;
                }
                if (minute < 10) {
                    se = "0" + se;
                }
                chooseTime.setText(min + ":" + se);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    private void setTime() {
        // Fills chooseTime with the current time in zero-padded HH:mm. For example, 14:03 gives
        // "14:03".
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        String mHour = "" + hour;
        String mMin = "" + min;
        if (hour < 10) {
            mHour = "0" + mHour;
        }
        if (min < 10) {
            mMin = "0" + mMin;
        }
        chooseTime.setText(mHour + ":" + mMin);
    }

    private Map<String, String> addMap(int index) {
        // Builds the detail map stored as JSON on the local record. The keys match those
        // getLastOnePressure and getLastOneGlucose write, so local and fetched records share one
        // layout.
        Map<String, String> m = new HashMap<>();
        switch (index) {
            case 1:
                m.put("systolic", etOne.getText().toString());
                m.put("diastolic", etTwo.getText().toString());

                break;
            case 2:
                // Only the first checked button in the order fasting, after-meal, random adds a
                // value. An unknown index returns an empty map.
                if (rbOne.isChecked()) {
                    m.put("glucoseBeforeMeal", etOne.getText().toString());
                } else if (rbTwo.isChecked()) {
                    m.put("glucoseAfterMeal", etTwo.getText().toString());
                } else if (rbThree.isChecked()) {
                    m.put("autoglucose", etThree.getText().toString());
                }
                break;
        }
        return m;
    }

    /**
     * 添加是否正常的判断
     *
     * @param index 血压：1  血糖：2
     */
    private String addZT(int index) {
        // Returns "1" for a value in range and "2" outside it. An index other than 1 or 2 returns
        // an empty string.
        String zt = "";
        switch (index) {
            case 1:
                String mSystolic = etOne.getText().toString();
                String mDiastolic = etTwo.getText().toString();
                // Text that cannot be parsed leaves the value at 0. Zero is below every lower
                // bound, so the reading is marked "2".
                float mSy = 0;
                float mSz = 0;
                try {
                    mSy = Float.parseFloat(mSystolic);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    mSz = Float.parseFloat(mDiastolic);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                //判断血压是否正常（90/60 - 140/90即为正常血压范围）
                if (mSy > 140 || mSy < 90 || mSz > 90 || mSz < 60) {
                    zt = "2";
                } else {
                    zt = "1";
                }
                break;
            case 2:
                if (rbOne.isChecked()) {
                    float mKf = 0;
                    try {
                        mKf = Float.parseFloat(etOne.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The lower bound is exclusive and the upper bound inclusive. For example, 2.9
                    // gives "2", 6.1 gives "1" and 6.2 gives "2".
                    if (mKf > 2.9f && mKf <= 6.1f) {
                        zt = "1";
                    } else {
                        zt = "2";
                    }
                } else if (rbTwo.isChecked()) {
                    float mCh = 0;
                    try {
                        mCh = Float.parseFloat(etTwo.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Same rule with bounds 3.8 and 7.8. For example, 7.8 gives "1" and 3.8 gives
                    // "2".
                    if (mCh > 3.8f && mCh <= 7.8f) {
                        zt = "1";
                    } else {
                        zt = "2";
                    }
                } else if (rbThree.isChecked()) {
                    float auto = 0;
                    try {
                        auto = Float.parseFloat(etThree.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Random glucose uses the same 3.8 to 7.8 range as after-meal glucose.
                    if (auto > 3.8f && auto <= 7.8f) {
                        zt = "1";
                    } else {
                        zt = "2";
                    }
                }
                break;
        }
        return zt;
    }

    /**
     * 血压数据上传接口
     *
     * @param cjsj       创建时间
     * @param ssy        收缩压
     * @param szy        舒张压
     * @param sfzh       身份证号
     * @param type       默认0
     * @param myType     本人操作传1
     * @param resultBean 结果回调
     */
    private void upLoadPressure(String cjsj, String ssy, String szy, String sfzh, String type, String myType, final ResultBean<String> resultBean) {
        // Shows the progress indicator and posts the pressure form. The result string reaches
        // resultBean only from onSuccess.
        showProgress("数据上传中...");
        Log.e("TTTG", "cisj:" + cjsj + ",ssy:" + ssy + ",szy:" + szy + ",sfzh:" + sfzh + ",type:" + type + ",myType:" + myType);
        // The endpoint is appended to App.getUrl(), so that base must end with a path separator
        // for the path to join correctly.
        String url = App.getUrl() + "jjjcUpload/set/xy";
        RequestParams r = new RequestParams(url);
        r.addBodyParameter("cjsj", cjsj);
        r.addBodyParameter("ssy", ssy);
        r.addBodyParameter("szy", szy);
        r.addBodyParameter("sfzh", sfzh);
        r.addBodyParameter("type", type);
        r.addBodyParameter("myType", myType);
        x.http().post(r, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject j = new JSONObject(result);
                    String code = j.optString("code");
                    String mResult = j.optString("message");
                    // A code of "0" is turned into "上传成功", the string the caller compares against.
                    // Any other code passes the server's message through, which is empty when the
                    // message field is missing.
                    if ("0".equals(code)) {
                        mResult = "上传成功";
                    }
                    resultBean.setData(mResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultBean.setData("上传失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "ManualInputActivity-upLoadPressureError:" + ex.getMessage());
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

    /**
     * 血糖数据上传接口
     *
     * @param cjsj       创建时间：yyyy-mm-dd hh:mm:ss
     * @param kfxt       空腹血糖
     * @param chxt       餐后血糖
     * @param sjxt       随机血糖
     * @param sfzh       身份证号
     * @param type       默认0
     * @param myType     本人操作传1
     * @param resultBean 结果回调
     */
    private void upLoadGlucose(String cjsj, String kfxt, String chxt, String sjxt, String sfzh, String type, String myType, final ResultBean<String> resultBean) {
        // Same request and response handling as upLoadPressure, but with the glucose endpoint.
        showProgress("数据上传中...");
        String url = App.getUrl() + "jjjcUpload/set/xt";
        RequestParams r = new RequestParams(url);
        r.addBodyParameter("cjsj", cjsj);
        r.addBodyParameter("sfzh", sfzh);
        r.addBodyParameter("type", type);
        r.addBodyParameter("myType", myType);
        // Sends only the checked button's value under its own key, in the same priority order that
        // addMap and addZT use.
        if (rbOne.isChecked()) {
            r.addBodyParameter("kfxt", kfxt);
        } else if (rbTwo.isChecked()) {
            r.addBodyParameter("chxt", chxt);
        } else if (rbThree.isChecked()) {
            r.addBodyParameter("sjxt", sjxt);
        }
        x.http().post(r, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject j = new JSONObject(result);
                    String code = j.optString("code");
                    String mResult = j.optString("message");
                    if ("0".equals(code)) {
                        mResult = "上传成功";
                    }
                    resultBean.setData(mResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultBean.setData("上传失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // As with pressure, a failed request only logs and dismisses the progress
                // indicator. The caller gets no result.
                Log.e("TTTG", "ManualInputActivity-upLoadPressureError:" + ex.getMessage());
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

    /**
     * 设置EditText的监听
     */
    private void setEditListener(final EditText et) {
        // Only onTextChanged does work. It limits glucose input to one decimal place and adds a
        // leading zero to a bare point.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pressure fields are left as typed, because their input type already refuses a
                // decimal point.
                switch (type) {
                    case 2:
                        if (s.toString().contains(".")) {
                            // Counts the digits after the first point. For example, "5.67" has 2,
                            // so it is cut to "5.6" and the cursor moves to the end. Setting the
                            // text fires this watcher again, but "5.6" passes unchanged, so it
                            // does not loop.
                            if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                                s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
                                et.setText(s);
                                et.setSelection(s.length());
                            }
                        }
                        // substring(0) is the whole trimmed text, so this fires only when the
                        // field holds a single ".". It becomes "0." with the cursor after the
                        // point.
                        if (s.toString().trim().substring(0).equals(".")) {
                            s = "0" + s;
                            et.setText(s);
                            et.setSelection(2
                            );
                        }
                        break;
                    case 1:
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 获取最近一次的血压数据
     *
     * @param token      原始token
     * @param sign       动态密码
     * @param sfzh       身份证号
     * @param resultData 最近一次血压数据情况
     */
    private void getLastOnePressure(String token, String sign, String sfzh, final ResultData<Physiology> resultData) {
        // The token, sign and id are placed in the path. The trailing segment and myType=1 ask for
        // the person's own recent pressure readings.
        String url = App.getUrl() + "jjjc/" + token + "/" + sign + "/xyLastDay/" + sfzh + "/1?myType=1";
        RequestParams r = new RequestParams(url);
        x.http().get(r, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject j = new JSONObject(result);
                    String code = j.optString("code");
                    // Any code other than "0" returns without calling resultData, so the caller
                    // receives nothing.
                    if (!"0".equals(code)) {
                        return;
                    }
                    JSONArray ja = j.optJSONArray("result");
                    List<Physiology> mLastOnePress = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject obj = ja.getJSONObject(i);
                        Physiology p = new Physiology();
                        // The server must send type and myType as integer strings, since they are
                        // parsed with Integer.parseInt.
                        p.setInputMethod(Integer.parseInt(obj.optString("type")));
                        p.setInputPerson(Integer.parseInt(obj.optString("myType")));
                        p.setMonitoringTime(obj.optString("cjsj"));
                        p.setType(1);
                        p.setResidentId(obj.optString("sfzh"));
                        String zt = obj.optString("zt");
                        p.setZt(zt);
                        // Uses the same systolic/diastolic keys as addMap, so a fetched record
                        // matches a locally entered one.
                        Map<String, String> m = new HashMap<>();
                        m.put("systolic", obj.optString("ssy"));
                        m.put("diastolic", obj.optString("szy"));
                        p.setDetail(JsonUtil.getJsonString(m));
                        mLastOnePress.add(p);
                    }
                    resultData.setData(mLastOnePress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "ManualInputActivity-getLastOnePressureError:" + ex.getMessage());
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


    /**
     * 获取本人最近一次的血糖数据
     *
     * @param token      原始token
     * @param sign       动态密码
     * @param sfzh       身份证号
     * @param resultData 结果回调
     */
    private void getLastOneGlucose(String token, String sign, String sfzh, final ResultData<Physiology> resultData) {
        // Same shape as the pressure request, but on the glucose path.
        String url = App.getUrl() + "jjjc/" + token + "/" + sign + "/xtLastDay/" + sfzh + "/1?myType=1";
        RequestParams r = new RequestParams(url);
        x.http().get(r, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject j = new JSONObject(result);
                    String code = j.optString("code");
                    if (!"0".equals(code)) {
                        return;
                    }
                    JSONArray ja = j.optJSONArray("result");
                    List<Physiology> mLastOnePress = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject obj = ja.getJSONObject(i);
                        Physiology p = new Physiology();
                        p.setInputMethod(Integer.parseInt(obj.optString("type"))); //自动、手动
                        p.setInputPerson(Integer.parseInt(obj.optString("myType"))); //本人，他人
                        p.setMonitoringTime(obj.optString("cjsj"));
                        p.setType(2);
                        p.setResidentId(obj.optString("sfzh"));
                        String zt = obj.optString("zt");
                        p.setZt(zt);
                        // All three glucose keys are always written, and missing server fields
                        // become empty strings. A local record from addMap has only the checked
                        // key.
                        Map<String, String> m = new HashMap<>();
                        m.put("glucoseBeforeMeal", obj.optString("kfxt"));
                        m.put("glucoseAfterMeal", obj.optString("chxt"));
                        m.put("autoglucose", obj.optString("sjxt"));
                        p.setDetail(JsonUtil.getJsonString(m));
                        mLastOnePress.add(p);
                    }
                    resultData.setData(mLastOnePress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "ManualInputActivity-getLastOnePressureError:" + ex.getMessage());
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

    /**
     * Message code that the upload callbacks post once the record is saved.
     */
    private final int UPLOADSUCCESS = 10001;
    /**
     * Created on the activity's thread. It finishes the screen when the success message arrives
     * and ignores any other message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOADSUCCESS:
                    finish();
                    break;
            }
        }
    };


}
