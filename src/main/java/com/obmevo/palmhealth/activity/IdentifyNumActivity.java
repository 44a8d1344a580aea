/*
 * Lets the user enter an SMS verification code. It reads the phone, key and method from the
 * launching intent, shows the phone number, titles the screen by method and runs a 200-second
 * countdown. Resend requests a new code for the same key and restarts the countdown, and MyCount
 * swaps the countdown text for the resend link when time runs out. Submit sends key and code to
 * the remote method named by method; on success it finishes with RESULT_OK, and the back key
 * finishes with result 100.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.MembersItem;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码的输入界面
 */
public class IdentifyNumActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_codeEditText;
	private TextView num_down, send_againTextView;
	private TextView idengtify_text;// 已发送验证码给
	private MyCount myCount;
	private String key;
	private String method;

	protected int getLayout() {
		return R.layout.activity_identify_num;
	}

	protected void initView() {
		super.initView();

		// The phone is only displayed; key and method are kept for both resend and check.
		String phone = getIntent().getStringExtra("phone");
		key = getIntent().getStringExtra("key");
		method = getIntent().getStringExtra("method");
		// The field is null only on the first call, so the phone is inserted into the send_msg_ok
		// format once and rendered as HTML.
		if (null == idengtify_text) {
			idengtify_text = (TextView) findViewById(R.id.idengtify_text);
			String format = getResources().getString(R.string.send_msg_ok);
			String finalFormat = String.format(format, phone);
			idengtify_text.setText(Html.fromHtml(finalFormat));
		}

		edit_codeEditText = (EditText) findViewById(R.id.edit_code);
		num_down = (TextView) findViewById(R.id.num_down);
		send_againTextView = (TextView) findViewById(R.id.send_again);
		TextView tvTitle = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.common_title);
		// Picks the title by method; any other method keeps the existing title.
		if (StringUtils.isEquals(method, "checkSetPasswrod")) {
			tvTitle.setText(getResources().getString(R.string.forget_title));
		} else if (StringUtils.isEquals(method, "bind")) {
			tvTitle.setText(getResources().getString(R.string.bind_title));
		}else if(StringUtils.isEquals(method, "addMember")){
			tvTitle.setText("授权");
		}
		// Cancels any running timer so only one timer updates the views.
		if (myCount != null) {
			myCount.cancel();
		}
		// Runs 200000 ms in total, ticking every 1000 ms, so the display starts near 200 seconds.
		myCount = new MyCount(200000, 1000);
		myCount.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.send_again:
			// Requests a new code for the same key; the response is not examined.
			new DataLoader(this).setService("UserService").setMethod("sendSmsCode").putParam("key", key).load();
			// 0 is View.VISIBLE. The countdown is shown and the resend link hidden until onFinish.
			num_down.setVisibility(0);
			send_againTextView.setVisibility(View.INVISIBLE);
			Toast.makeText(getApplicationContext(), "验证码已重发", Toast.LENGTH_LONG)
					.show();
			if (myCount != null) {
				myCount.cancel();
			}
			myCount = new MyCount(200000, 1000);
			myCount.start();

			break;
		case R.id.identify_button:
			checkPassword();
			break;
		default:
			break;
		}
	}

	// 监听手机返回键，返回时回传空的userID并关闭界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pressing back sets result code 100 with an empty userID before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.putExtra("userID", "");
			setResult(100, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no tick or finish touches the views after destroy.
		if (myCount != null) {
			myCount.cancel();
		}
	}

	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			num_down.setVisibility(View.INVISIBLE);
			send_againTextView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String string = getResources().getString(R.string.receive_msg);
			// Integer division truncates; for example, 15999 ms remaining shows "15".
			String finalFormatString = String.format(string, millisUntilFinished / 1000 + "");
			num_down.setText(Html.fromHtml(finalFormatString));
		}
	}

	/**
	 * 提交输入的验证码进行校验
	 * 
	 */
	private void checkPassword() {
		String edit_code = edit_codeEditText.getText().toString();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("code", edit_code);
		String service = "UserService";
		// addMember goes to RouteService and every other method to UserService. method itself is
		// the remote method name.
		if("addMember".equals(method)){
			service = "RouteService";
		}
		new DataLoader(this).setService(service).setMethod(method)
				.setParams(map)
				.setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
					@Override
					public void onLogicSuccess(DataLoader dataLoader, String msg) {
						try {
							JSONObject object = new JSONObject(msg);
							// For addMember, the whole response is parsed into a MembersItem and
							// returned under "members item". For other methods, the returned id is
							// stored as the app's udid.
							if("addMember".equals(method)){//添加成员
								Gson gson = new Gson();
								MembersItem membersItem = gson.fromJson(msg, MembersItem.class);
								Intent data = new Intent();
								data.putExtra("members item", membersItem);
								IdentifyNumActivity.this.setResult(RESULT_OK, data);
								
							}else{
								getApp().setUdid(object.optString("id"));
								setResult(RESULT_OK);
							}
							// The screen finishes only after parsing succeeds. A JSONException
							// leaves it open with no result set.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).load();

	}

}
