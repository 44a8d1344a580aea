/*
 * Lets the user type a suggestion and submit it to HealthService's addAdvice method together with
 * the udid and the app's package name. Empty text only shows a toast. A successful upload shows a
 * confirmation and leaves the screen via onBackPressed.
 */
package com.obmevo.palmhealth.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DataLoader;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

	private EditText etText;

	@Override
	protected int getLayout() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initView() {
		super.initView();
		etText = (EditText) findViewById(R.id.feedback_text);
	}

	@Override
	public void onClick(View v) {
		// The base class receives every click first; this method then reacts only to feedback_ok.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.feedback_ok:
			final String advice = etText.getText().toString();
			if (TextUtils.isEmpty(advice)) {
				Toast.makeText(this, "请先填写建议", Toast.LENGTH_SHORT).show();
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("udid", getApp().getUdid());
				params.put("advice", advice);
				params.put("app", getPackageName());
				new DataLoader(this)
						.setService("HealthService")
						.setMethod("addAdvice")
						.setParams(params)
						.setOnLogicSuccessListener(
								new DataLoader.OnLogicSuccessListener() {

									@Override
									public void onLogicSuccess(
											DataLoader dataLoader, String msg) {
										Toast.makeText(FeedbackActivity.this,
												"提交成功", Toast.LENGTH_SHORT)
												.show();
										// Leaving only inside the success callback keeps the typed
										// text on screen until the server accepts it.
										onBackPressed();
									}
								}).load();
			}
			break;

		}

	}

}
