/*
 * Lets a user bind a resident archive by confirming an SMS code sent to the archive's reserved
 * phone number. The reserved number comes from the launching intent. When a jmid extra is present,
 * it instead comes from the ylsjhm service through getPhone and gotoGetBindPhone. setMyData then
 * switches the layout between code entry and a manual-binding prompt. Sending a code starts a
 * background countdown that posts messages to handler, which redraws the button text from the
 * shared counter i, while the bind button submits jmid, number and code to the bdda service.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.RegisterReturnInfo;
import com.obmevo.palmhealth.interFace.HealthResultBean;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.QRCodeUtils;
import com.wn.exception.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindPhoneActivity2 extends BaseActivity {

	private TextView tv_title;
	private ImageView iv_right;
	private ImageButton ib_back;
	private TextView bind_manual;
	private CheckBox agree;
	private TextView binding;
	private EditText identify_code;
	private TextView send_code;
	private String number;
	private String lxdh;
	private String sjhm = "";
	private TextView noObligatePhone;
	private TextView yuliu_phone;
	private String jmid;
	private TextView xieyi;
	private String xieyiname;
	private LinearLayout yzm_ll;
	private LinearLayout notsjhm;

	@Override
	protected int getLayout() {
		return R.layout.my_attention_binding_archive;
	}

	protected void initView()
	{
		super.initView();
		Intent intent=getIntent();
		// sjhm seeds the reserved number shown by setMyData, and the presence of jmid decides at
		// the end of initView whether that number is fetched from the server instead.
		lxdh=intent.getStringExtra("lxdh");
		sjhm=intent.getStringExtra("sjhm");
		jmid=intent.getStringExtra("jmid");
		xieyiname=intent.getStringExtra("xieyiname");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("绑定档案");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		xieyi= (TextView) findViewById(R.id.agreement_name);
		identify_code= (EditText) findViewById(R.id.identify_code);
		send_code= (TextView) findViewById(R.id.recive_code);
		bind_manual= (TextView) findViewById(R.id.bind_manual);
		agree= (CheckBox) findViewById(R.id.agree);
		binding= (TextView) findViewById(R.id.binding);
		noObligatePhone= (TextView) findViewById(R.id.noobligate_phone);
		yuliu_phone= (TextView) findViewById(R.id.bind_phone);
		yzm_ll = (LinearLayout) findViewById(R.id.yzm_ll);
		notsjhm = (LinearLayout) findViewById(R.id.notsjhm);
		// The agreement name is wrapped in book-title brackets; tapping it opens AgreementActivity
		// with the same name and agreement type "3".
		xieyi.setText("《"+xieyiname+"》");
		xieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BindPhoneActivity2.this,AgreementActivity.class);
				intent.putExtra("xieyiname",xieyiname);
				intent.putExtra("xieyitype","3");
				startActivity(intent);
			}
		});
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		send_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String,Object> map = new HashMap<>();
				// The code goes to the reserved number sjhm rather than to anything the user
				// typed.
				number = sjhm;
				String regExp3 = "^[1][3-9][0-9]{9}$"; //电话号码的正则表达式
				Pattern p3 = Pattern.compile(regExp3);
				Matcher m3 = p3.matcher(number);
				m3.find();
				{
					// The button stays unclickable until the handler receives -8, so a second
					// countdown thread cannot start while one is running.
					send_code.setClickable(false);
					send_code.setText("重新发送(" + i + ")");
					// Counts the shared field i down once per second, posting -9 each tick so the
					// handler redraws the label on the main thread; starting at 60 it posts 60
					// ticks over about a minute, then -8.
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (; i > 0; i--) {
								handler.sendEmptyMessage(-9);
								if (i <= 0) {
									break;
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							handler.sendEmptyMessage(-8);
						}
					}).start();

					// lxdh carries the number and yzmlb the code category "1"; getDXYZ also
					// receives the number and "4", and its callback only logs the returned list.
					map.put("lxdh", number);
					map.put("yzmlb", "1");/*验证码类别*/
					QRCodeUtils qrCodeUtils = QRCodeUtils.getNewIntance();
					qrCodeUtils. getDXYZ(map, number, "4",
							new ResultData<RegisterReturnInfo>() {
								@Override
								public void setData(List<RegisterReturnInfo> data) {
									Log.i("TTTG","DATA"+data.toString());
								}
							});
				}
			}
		});
		bind_manual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BindPhoneActivity2.this,BindManualActivity.class);
				startActivity(intent);
			}
		});
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking always leaves the box checked, so it cannot be unchecked from here.
				agree.setChecked(true);
			}
		});
		binding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no reserved number there is nothing to verify, so this button, labelled
				// 人工绑定 by setMyData, goes to manual binding instead.
				if (sjhm.equals("")) {
					Intent intent=new Intent(BindPhoneActivity2.this,BindManualActivity.class);
					startActivity(intent);
				} else {
					SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
					// This local jmid comes from the saved attentionid preference, defaulting to
					// "0", and shadows the jmid extra that was used to fetch the phone.
					String jmid  = sp.getString("attentionid", "0");
					String yzm  =  identify_code.getText().toString().trim();
					// Values go into the query string unencoded, e.g.
					// jmid=12&sjhm=<number>&yzm=123456.
					String url = "jmid=" + jmid + "&sjhm=" + sjhm + "&yzm=" + yzm;
					submit(url);
				}
			}
		});
		// Without a jmid extra the intent's sjhm is shown at once; otherwise the number is fetched
		// first and setMyData runs from the callback.
		if(TextUtils.isEmpty(jmid)){
			setMyData();
		}else{
			gotoGetBindPhone();
		}
	}

	/**
	 * An empty number hides the number line, code row and notsjhm block and shows the
	 * no-reserved-phone notice; otherwise the reverse. The button label matches what the binding
	 * click handler will do for the same sjhm.
	 */
	private void setMyData() {
		if (sjhm.equals("")) {
			yuliu_phone.setVisibility(View.GONE);
			yzm_ll.setVisibility(View.GONE);
			notsjhm.setVisibility(View.GONE);
			noObligatePhone.setVisibility(View.VISIBLE);
			binding.setText("人工绑定");
		} else {
			yuliu_phone.setVisibility(View.VISIBLE);
			yzm_ll.setVisibility(View.VISIBLE);
			notsjhm.setVisibility(View.VISIBLE);
			noObligatePhone.setVisibility(View.GONE);
			binding.setText("绑定");
		}
		// Set in both branches, but the line is hidden when the number is empty.
		yuliu_phone.setText("您的预留手机号码为" + sjhm);
	}

	/**
	 * Calls App.getUrl() + "yhzx/<token>/sign/bdda?<url>". Code 0 opens the resident list with
	 * CLEAR_TASK; any other code shows the server message. A network failure is logged and shown.
	 */
	private void submit(String url) {
		// The token sits in the URL path and comes from the same UserInfo preferences as
		// attentionid.
		String token = getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("token", "");
		String urlString = App.getUrl() + "yhzx/" + token + "/sign/bdda" + "?" + url;
		final DataLoader loader = new DataLoader(this);
		loader.setUrl(urlString).setOnSuccessListener(new DataLoader.OnSuccessListener() {
			@Override
			public void onSuccess(DataLoader dataLoader, String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.optInt("code");
					if(0==code ){// 成功返回
						Intent intent = new Intent(BindPhoneActivity2.this, MyAttentionActivity.class);
						intent.putExtra(MyAttentionActivity.LIST_SWIPE, false);
						intent.putExtra(MyAttentionActivity.ACTIVITY_NAME, "请选择居民");
						// NEW_TASK with CLEAR_TASK removes this screen and everything behind it,
						// so back cannot return to binding.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					} else {
						Toast.makeText(BindPhoneActivity2.this,object.optString("message"),Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// An unparseable response is only printed; the user sees no message.
					e.printStackTrace();
				}
			}
		}).setOnFailure(new DataLoader.onFailureListener() {
			@Override
			public void onFailure(DataLoader dataLoader, HttpException error, String msg) {
				Log.e("TTTG","MyAttention-error:" + msg);
				Toast.makeText(BindPhoneActivity2.this, "绑定失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		}).load();
	}

	private void setNumber(String number) {
		yuliu_phone.setText("您的预留手机号码为"+number);
	}
	/**
	 * Code "0" takes the returned number, -10017 means no number is reserved, and any other code
	 * toasts the server message and clears the number; setMyData then redraws. This runs only when
	 * getPhone invokes the callback, which its onError path does not.
	 */
	public void gotoGetBindPhone() {
		// 获取绑定手机号
		SharedPreferences spf = App.getPreferences();
		String token = spf.getString("token", "");
		getPhone(token, jmid, new HealthResultBean<String, String>() {

			@Override
			public void setData(String data, String wada) {
				if("0".equals(data)||"-10017".equals(data)){
					//记录预留手机号
					if("0".equals(data)){
						sjhm = wada;
					}else if("-10017".equals(data)){
						sjhm = "";
					}
				} else{
					Toast.makeText(getApplicationContext(), wada, Toast.LENGTH_SHORT).show();
					sjhm = "";
				}
				setMyData();
			}
		});
	}
	/**
	 * Posts jmid to the ylsjhm service behind a progress dialog and passes ("0", result) on
	 * success or (code, message) otherwise; onError, onCancelled and onFinished each dismiss the
	 * dialog.
	 */
	private void getPhone(String token, String jmid, final HealthResultBean<String, String> resultBean) {
		showProgress("正在获取预留手机号...");
		// 获取预留手机号服务
		String url = App.getUrl() + "yhzx/" + token + "/sign/ylsjhm";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("jmid", jmid);
		Log.e("TTTG","BindPhoneyyhm-getPhone-url:"+url+",jmid="+jmid);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String info) {
				try {
					JSONObject object = new JSONObject(info);
					String code = object.optString("code");
					if("0".equals(code)) {
						String sjhm = object.optString("result");
						resultBean.setData(code, sjhm);
					} else {
						String msg = object.optString("message");
						resultBean.setData(code, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("TTTG","BindPhoneyyhm-error:"+ex.getMessage());
				dismissProgress();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				dismissProgress();
			}

			@Override
			public void onFinished() {
				dismissProgress();
			}
		});
	}
	/**
	 * Seconds left in the resend countdown, written by the countdown thread and read by handler;
	 * it starts at 60 and the -8 message resets it to 30, so later countdowns last 30 seconds.
	 */
	private int i = 60;
	/**
	 * Built during construction on the main thread, so messages from the countdown thread are
	 * handled there, where the label may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -9) {
				send_code.setText("重新发送(" + i + ")");
			} else if (msg.what == -8) {
				send_code.setText("获取验证码");
				send_code.setClickable(true);
				i = 30;
			} else {
				// Any other message is read as arg1 event, arg2 result and obj data: result -1
				// with event 2 toasts that a code is being fetched, and result -1 with any event
				// except 2 or 3 prints obj as a Throwable.
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				Log.e("event", "event=" + event);
				if (result == -1 && event != 3) {
					if (event == 2) {
						Toast.makeText(getApplicationContext(), "正在获取验证码",
								Toast.LENGTH_SHORT).show();
					} else {
						((Throwable) data).printStackTrace();
					}
				}

			}
		}
	};
}
