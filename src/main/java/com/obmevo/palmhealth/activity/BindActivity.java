/*
 * Binds a resident by ID card number. The number is checked locally, then sent with the device's
 * udid to the UserService preBind call. A success code saves the returned key and opens
 * BindPhoneActivity2 with the reserved phone number. The reply holds a code and a msg field, and
 * msg is itself a JSON string carrying phone, key or err.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.JsonUtils;
import com.obmevo.palmhealth.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindActivity extends BaseActivity implements View.OnClickListener {

	private EditText idCard;
	private TextView bind_test;

	/**
	 * When this activity is brought back with a new intent, it reports RESULT_OK to its caller and
	 * closes.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_bind;
	}

	@Override
	protected void initView() {
		super.initView();

		// The null checks keep the listener and text from being set again if initView runs more
		// than once.
		if (idCard == null) {
			idCard = (EditText) findViewById(R.id.idcard);
			idCard.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
											  KeyEvent event) {
					// Done on the keyboard acts like a tap on the bind button; returning false
					// lets the keyboard handle the action too.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						onClick(findViewById(R.id.bind_button));
					}
					return false;
				}
			});
		}
		if(bind_test==null){
			bind_test=(TextView)findViewById(R.id.bind_test);
			bind_test.setText(Html.fromHtml(getResources().getString(R.string.bind_test)));
		}
	}


	/**
	 * When StringUtils.isIdCard rejects the text, this shows a toast and moves focus back to the
	 * field, so the caller only has to stop on false.
	 */
	private Boolean IsInfoOk(){
		String strIdCard = idCard.getText().toString();
		boolean idok = StringUtils.isIdCard(strIdCard);
		if(!idok) {
			Toast.makeText(getApplicationContext(),"身份证号码错误",Toast.LENGTH_LONG).show();
		    idCard.requestFocus();
			return false;
		}
		return true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bind_button:
				final String idcard = idCard.getText().toString();
				if(IsInfoOk()){
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("idcard", idcard);
					params.put("udid", getApp().getUdid());

					new DataLoader(BindActivity.this)
							.setService("UserService")
							.setMethod("preBind")
							.setParams(params)
							. setOnSuccessListener(new DataLoader.OnSuccessListener() {
						@Override
						public void onSuccess(DataLoader loader, String result) {
							JSONObject json = JsonUtils.from(result);
							// optInt gives 0 when code is missing, and 0 takes the first branch of
							// the switch below.
							int ret = json.optInt("code");
							String  msg = json.optString("msg");
							// msg is parsed a second time because it carries a nested JSON string;
							// phone, key and err are read from that inner object.
							JSONObject iJson = JsonUtils.from(msg);
							String phoneString = iJson.optString("phone");
							String infoKey = iJson.optString("key");

							switch (ret) {
								case 0:   //一管理员
								case 1:   //多管理员
									Intent intent = new Intent(BindActivity.this, BindPhoneActivity2.class);
									Bundle bundle = new Bundle();
									// BindPhoneActivity2 binds the resident stored under "attentionid" (the
									// key names him) and sends the code to the reserved phone in "sjhm".
									if (infoKey != null) {
										getSharedPreferences("UserInfo", MODE_PRIVATE).edit().putString("attentionid", infoKey).commit();
									}
									bundle.putString("sjhm", phoneString);
									intent.putExtras(bundle);
									startActivity(intent);
									break;
								default: //失败
									String err = iJson.optString("err");
									// err comes from the nested object and is an empty string when
									// absent.
									Toast.makeText(getApplicationContext(), err.toString(), Toast.LENGTH_SHORT).show();
									break;
							}
						}
					})
							.load();


				}

				break;
			case R.id.ignore_steps:
				finish();
				break;
		}
	}
}
