/*
 * Lets the user set a new password for the account whose id arrives as the "jmid" intent extra,
 * then sends them to the login screen. initParams reads jmid, initView binds the input, and
 * onClick checks the length before calling setPswResult. setPswResult puts jmid and the
 * URL-encoded password into the request path and submits through DataLoader. Its success listener
 * stores the reply's message, result and code in fields and only then runs the ResultData
 * callback, because that callback decides success by reading the code field. A code of "0" opens
 * LoginActivity with the password as the "psd" extra.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DataLoader;
import com.wn.exception.HttpException;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangePsdActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_psd;
	//意图对象参数标记
	public static final String INTENT_ACTION = "action";
	//注册时使用
	public static final String ACTION_REGISTER = "register";
	//设置密码时使用
	public static final String ACTION_SET_PASSWORD = "setPasswrod";
	/**
	 * Reply code from the last submit, written by the success listener just before the callback
	 * reads it; it stays null until a reply has been parsed.
	 */
	private String code;
	private String message;
	private String tj_result;
	private String jmid;
	private String psw;
	private String key;
	//当前的Activity动作为注册，还是重置密码
	private String action;
	private ImageButton ib_back;


	@Override
	protected void initParams(Bundle params) {
		super.initParams(params);
		// Every request URL and body is built from this value, so the screen depends on the caller
		// supplying "jmid".
		jmid = getIntent().getStringExtra("jmid");
		Log.i("jmid=======", jmid);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected int getLayout() {
		return R.layout.activity_change_psd;
	}
	@Override
	protected void initView() {
		super.initView();
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		et_psd = (EditText) findViewById(R.id.et_psd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_commit_psd:
			// Kept in a field so the success callback can still pass the password on to
			// LoginActivity.
			psw = et_psd.getText().toString();
			if (TextUtils.isEmpty(psw))
			{
				showToast("请输入密码");
				return;
			}
			//如果密码不是8-18位字符串
			else if (psw.toCharArray().length < 8 || psw.toCharArray().length > 18) 
			{
				showToast("请输入8-18位数字和字母组合密码");
			}
			else {
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("jmid", jmid);
				Log.i("jmid1111=======", jmid);
				map.put("password", psw);
				setPswResult(map, jmid,psw,new ResultData<String>() {

					@Override
					public void setData(List<String> result) {
						// The field is read instead of the result list. If parsing failed before
						// code was assigned, the field keeps its earlier value, which is null on a
						// first try, so the failure toast is shown.
						if ("0".equals(ChangePsdActivity.this.code)) {
							Toast.makeText(ChangePsdActivity.this, "设置密码成功", 0).show();

							Intent intent = new Intent(ChangePsdActivity.this,
									LoginActivity.class);
							
							intent.putExtra("psd", psw);
							startActivity(intent);
							ChangePsdActivity.this.finish();
						} else {
							Toast.makeText(ChangePsdActivity.this, "设置密码失败，请重新设置", 0).show();
						}
					}
				});
			}
		break;
		}
	}
	public void setPswResult(Map<String, Object> par, String jmid,String psw,
			final ResultData<String> resData){
		// Uri.encode escapes reserved characters so the password stays a single path segment; for
		// example "a/b" becomes "a%2Fb".
		String url = App.getUrl() + "common/lumm/" + jmid + "/" + Uri.encode(psw); 
		// The logged form masks the password with "***" so it does not appear in the log.
		Log.i("url===============", App.getUrl() + "common/lumm/" + jmid + "/***");

		new DataLoader(this).setUrl(url).setParams(par).setMessage("提交中...")
		.setOnSuccessListener(new DataLoader.OnSuccessListener() {

			@Override
			public void onSuccess(DataLoader loader, String load) {
				List<String> results = new ArrayList<String>();
				try {
					JSONObject json = new JSONObject(load);
					message = json.getString("message");
					Log.i("test10", message);
					tj_result = json.getString("result");
					Log.i("test10", tj_result);
					code = json.getString("code");
					results.add(code);
					Log.i("test10", code);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					resData.setData(results);
				}
			}
		}).setOnFailure(new DataLoader.onFailureListener() {

			@Override
			public void onFailure(DataLoader loader, HttpException error,
					String e) {
				// A transport failure is only logged; resData is not called, so the user sees no
				// result toast.
				System.out.println(e);
				Log.e("TTTG1", "Error:" + e);
			}
		}).load();
	}

	/**
	 * Alternative submit path that posts through xUtils, sending jmid and the password both in the
	 * path and as body fields. Its success handler only stores code, and resData is not called in
	 * this method.
	 */
	private void setPsw(HashMap<String, Object> map,
			final ResultData<String> resData) {
		String url = App.getUrl() + "common/lumm/";
		url += map.get("jmid");
		Log.i("url===============", url + "/***");
		url += "/" + Uri.encode(map.get("password").toString());
		RequestParams rp = new RequestParams(url);
		rp.addBodyParameter("jmid", map.get("jmid").toString());
		rp.addBodyParameter("password", map.get("password").toString());
		x.http().post(rp, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject json = new JSONObject(s);
					json.optString("message");
					ChangePsdActivity.this.code = json.optString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException e) {}
			@Override
			public void onError(Throwable e, boolean b) {
				Log.e("TTTG", "addAttentionError:" + e.getMessage());
				ToastUtils.showLong(ChangePsdActivity.this, "提交失败");
				ChangePsdActivity.this.dismissProgress();
			}

			@Override
			public void onFinished() {}
		});
	}

}
