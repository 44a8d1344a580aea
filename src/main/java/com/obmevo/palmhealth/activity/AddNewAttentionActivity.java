/*
 * Form for adding a followed person, with name, ID number, phone number and an agreement checkbox.
 * Tapping the attention view checks the fields in order and stops at the first failure with a
 * toast. If every check passes, it writes an Attention record to the user database with
 * DatabaseUtil.replace and closes the screen.
 */
package com.obmevo.palmhealth.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Attention;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddNewAttentionActivity extends BaseActivity{
	private EditText name,sfzh,phone_number;
	private CheckBox cb;
	/**
	 * Mirrors the checkbox state. It starts false to match the checkbox being cleared in initView.
	 */
	private boolean agreement = false;
	private TextView attention;
	@Override
	protected int getLayout() {
		return R.layout.my_attention_other;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("新增关注");
		name = (EditText) findViewById(R.id.name);
		sfzh = (EditText) findViewById(R.id.sfzh);
		phone_number = (EditText) findViewById(R.id.phone_number);
		cb = (CheckBox) findViewById(R.id.sure_check);
		cb.setChecked(false);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				agreement = isChecked;
			}
		});
		attention = (TextView) findViewById(R.id.attention);
		attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tname = name.getText().toString();
				if(TextUtils.isEmpty(tname)) {
					showToast("姓名不能为空");
					return;
				}
				String tsfzh = sfzh.getText().toString();
				if(TextUtils.isEmpty(tsfzh)){
					showToast("身份证号不能为空");
					return;
				}
				// Only the length is checked. Any 18 characters pass, for example 17 digits
				// followed by X.
				if(tsfzh.length()!=18){
					showToast("身份证号码位数不对，请检查后重新输入");
					return;
				}
				String value = phone_number.getText().toString();
				if(TextUtils.isEmpty(value)){
					showToast("手机号不能为空");
					return;
				}
				
				// Accepts 11 digits: "1", then a digit from 3 to 9, then 9 more digits. For
				// example, 13812345678 and 15012345678 both pass.
				String regExp = "^[1][3-9][0-9]{9}$";
		        Pattern p = Pattern.compile(regExp);
		        Matcher m = p.matcher(value);
		        // The pattern is anchored with ^ and $, so find() succeeds only when the whole
		        // input matches. For example, 138123456789 (12 digits) fails.
		        boolean result = m.find();
		        if(!result){
		        	showToast("请重新输入手机号");
		        	return;
		        }
		        if(!agreement){
		        	showToast("请同意协议");
		        	return;
		        }
				Attention attention = new Attention();
				// Each save gets a new random UUID as its id.
				attention.setId(UUID.randomUUID().toString());
				attention.setName(tname);
				attention.setArchivestatus(true);
				DatabaseUtil.replace(getUserDatabase(), attention);
		        AddNewAttentionActivity.this.finish();
			}
		});
	}
}
