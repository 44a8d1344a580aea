/*
 * Collects a family member's name and ID card number, validates them, and sends them with the
 * device udid to the "perAddMember" method of "RouteService" through DataLoader. The reply code
 * picks the next step: 0 opens AuthorizeActivity with the name, phone, ID card and key, and any
 * other code shows a toast. When a new intent later reaches this running activity, its extras are
 * handed back to the caller as an OK result and the screen closes. The five checkable rows only
 * flip their own checked state when tapped.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.dto.DownEditText;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.JsonUtils;
import com.obmevo.palmhealth.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加家庭代人界面
 */
public class AddFamilyActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_IDCARD = "idcard";
    private EditText idcard_edittext;
    private DownEditText add_family_downedit;
    private CheckedTextView check_report_textview,visit_textview,physical_report_textview,yunfu_archives_textview,child_archives_textview;
    private EditText name_edit;
    /**
     * Shared click handler for the five checkable rows. It matches the clicked view by id and
     * toggles that row's CheckedTextView, so each tap flips checked to unchecked or back. Ids it
     * does not know fall to default and are ignored. It keeps no state of its own.
     */
    private class MyCheckListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.check_report:
                    check_report_textview.toggle();
                    break;
                case R.id.visit_info:
                    visit_textview.toggle();
                    break;
                case R.id.physical_report:
                    physical_report_textview.toggle();
                    break;
                case R.id.yunfu_archives:
                    yunfu_archives_textview.toggle();
                    break;
                case R.id.child_archives:
                    child_archives_textview.toggle();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the next step of the flow when an intent is delivered to this existing instance
     * instead of creating a new one. The incoming extras become this screen's result, and finish()
     * returns control to whoever started it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A fresh result intent is built so the caller receives only the incoming extras, not this
        // screen's original launch extras.
        Intent data = new Intent();
        data.putExtras(intent.getExtras());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_add_family;
    }

    @Override
    protected void initView() {
        super.initView();
        add_family_downedit = (DownEditText) findViewById(R.id.add_family_downedit);
        // The name field is the down_list_edit child inside the DownEditText, so it is looked up
        // within that view rather than the whole layout.
        name_edit = (EditText) add_family_downedit.findViewById(R.id.down_list_edit);
        idcard_edittext = (EditText) findViewById(R.id.add_family_idcard);
        check_report_textview=(CheckedTextView)findViewById(R.id.check_report);
        visit_textview=(CheckedTextView)findViewById(R.id.visit_info);
        physical_report_textview=(CheckedTextView)findViewById(R.id.physical_report);
        yunfu_archives_textview=(CheckedTextView)findViewById(R.id.yunfu_archives);
        child_archives_textview=(CheckedTextView)findViewById(R.id.child_archives);
        check_report_textview.setOnClickListener(new MyCheckListener());
        visit_textview.setOnClickListener(new MyCheckListener());
        physical_report_textview.setOnClickListener(new MyCheckListener());
        yunfu_archives_textview.setOnClickListener(new MyCheckListener());
        child_archives_textview.setOnClickListener(new MyCheckListener());
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * super.onClick runs first so the base class still gets its shared ids. Only add_family_button
     * is handled here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_family_button:
                // IsInfoOk shows its own toast on failure, so an invalid form sends nothing.
                if(IsInfoOk()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("idcard", idcard_edittext.getText().toString());
                    map.put("udid", getApp().getUdid());
                    map.put("name", name_edit.getText().toString());
                    // The request starts on load(), and onSuccess receives the raw reply text once
                    // it arrives.
                    new DataLoader(this).setService("RouteService").setMethod("perAddMember").setParams(map)
                            .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                                @Override
                                public void onSuccess(DataLoader dataLoader, String result) {
                                    JSONObject jsonObject = JsonUtils.from(result);
                                    int ret = jsonObject.optInt("code");
                                    String msg = jsonObject.optString("msg");
                                    // The msg field is parsed again as JSON. For code 0 it holds
                                    // phone and key, and for codes other than 0 and 1 it holds
                                    // err. For code 1 it is shown as plain text.
                                    JSONObject object = JsonUtils.from(msg);
                                    // Example: {"code":0,...} opens authorization,
                                    // {"code":1,"msg":"..."} toasts msg, and {"code":2,...} toasts
                                    // the err value taken from msg.
                                    if(ret==0){
                                        String phone = object.optString("phone");
                                        String key = object.optString("key");
                                        Intent intent = new Intent(AddFamilyActivity.this, AuthorizeActivity.class);
                                        Bundle bundle = new Bundle();
                                        if (key != null) {
                                            bundle.putString("key", key);
                                        }
                                        // Name and ID are re-read from the fields when the reply
                                        // arrives, so any edits made while the request was running
                                        // are what get passed on.
                                        bundle.putString("name", name_edit.getText().toString());
                                        bundle.putString("phone", phone);
                                        bundle.putString("idcard", idcard_edittext.getText().toString());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }else if(ret==1){
                                        Toast.makeText(getApplicationContext(),msg.toString(),Toast.LENGTH_SHORT).show();
                                    }else{
                                        String err = object.optString("err");
                                        Toast.makeText(getApplicationContext(),err.toString(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).load();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Checks run in a fixed order and stop at the first failure. An empty name fails first. An ID
     * that StringUtils.isIdCard rejects fails next and also moves focus to the ID field. Each
     * failure shows a long toast and returns false.
     */
    private Boolean IsInfoOk(){
        if(StringUtils.isEmpty(name_edit.getText().toString())){
            Toast.makeText(getApplicationContext(),"姓名不能为空",Toast.LENGTH_LONG).show();
            return false;
        }

        if(!StringUtils.isIdCard(idcard_edittext.getText().toString())){
            Toast.makeText(getApplicationContext(),"身份证号码错误",Toast.LENGTH_LONG).show();
            idcard_edittext.requestFocus();
            return false;
        }
        return true;
    }
}
