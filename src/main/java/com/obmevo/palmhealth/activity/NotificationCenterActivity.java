/*
 * Shows the message centre. On each resume it requests all messages from the server and hands the
 * parsed list to NotificationCenterListViewAdapter. The request query carries, for each type 1 to
 * 7, a start time kept in preferences under "messageDate" plus the type. Tapping a message stores
 * the current time under its type's key and opens the detail screen, so the next refresh sends
 * that newer time for that type. The request callbacks close the progress dialog and the swipe
 * spinner.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.adapter.NotificationCenterListViewAdapter;
import com.obmevo.palmhealth.bean.MessagerList;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DateUtil;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 消息中心
 * 
 */
public class NotificationCenterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	private ImageButton ib_back;
	private TextView tv_title;
	private ImageView iv_right;
	private ListView listView;
	private NotificationCenterListViewAdapter adapter;
	private SwipeRefreshLayout mSwipeLayout;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	@Override
	protected void initParams(Bundle parms) {
		super.initParams(parms);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_notification_center;
	}

	@Override
	protected void initView() {
		super.initView();
		initTitle();
		sp = App.getPreferences();
		editor = sp.edit();
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Pull-to-refresh is switched off, so reloads come from onResume. getMessageList still
		// checks isRefreshing to choose between the spinner and the progress dialog.
		mSwipeLayout.setEnabled(false);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new NotificationCenterListViewAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				MessagerList messagerList = (MessagerList) adapterView.getItemAtPosition(i);
				// The key matches the messageDate1 to messageDate7 keys read by getTypeList, as
				// long as getType returns 1 to 7.
				String keyString = "messageDate" + messagerList.getType();
				Intent intent = new Intent(NotificationCenterActivity.this, NotificationDetailAcitivity.class);
				intent.putExtra("type", messagerList.getType());
				// Committed before the detail screen starts, so the refresh in onResume on return
				// already sends the new time.
				editor.putString(keyString, DateUtil.getNowData());
				editor.commit();
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen comes back to the foreground, including after the detail
		// screen closes.
		gotoRefresh();
	}

	@Override
	public void onRefresh() {
		gotoRefresh();
	}

	private void gotoRefresh() {
		String token = sp.getString("token", "");
		getMessageList(token, "sign", new ResultData<MessagerList>() {
			@Override
			public void setData(List<MessagerList> data) {
				adapter.updateData(data);
			}
		});
	}

	private void initTitle() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("消息中心");

		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds the query string for getMessageList. For each type 1 to 7 it appends the type and its
	 * stored time; a missing time is set to now and saved. For example, i = 1 gives
	 * "typeList[0][type]=1&typeList[0][lrrqKs]=<time>&". Indices run 0 to 6, and the final
	 * substring drops the trailing &.
	 */
	private String getTypeList() {
		//默认当前时间
		String nowDate = DateUtil.getNowData();
		String fwxmList = "";
		for (int i=1;i<8;i++) {
			String keyString = "messageDate" + i;

			fwxmList+="typeList["+(i-1)+"][type]="+i+"&";

			String time = sp.getString(keyString, "");
			if (TextUtils.isEmpty(time)) {
				time = nowDate;
				editor.putString(keyString, time);
				editor.commit();
			}

			if (time.contains(" ")) {
				// Only spaces are escaped; the rest of the time goes into the URL as it is.
				time = time.replace(" ", "%20");
			}
			fwxmList+="typeList["+(i-1)+"][lrrqKs]="+time+"&";
		}
		return fwxmList.substring(0, fwxmList.length()-1);
	}


	/**
	 * 得到消息列表
	 */
	private void getMessageList(String token, String sign, ResultData<MessagerList> resultData) {
		// During a swipe refresh the spinner is the indicator, so the progress dialog is shown
		// only otherwise.
		if (!mSwipeLayout.isRefreshing()) {
			showProgress("网络加载中...");
		}

		getApp();
		String url = App.getUrl() + "messager/" + token + "/" + sign + "/getAll";
		String query = getTypeList();
		// The query is appended straight onto the URL rather than added as request parameters.
		url += ("?" + query);

		Log.e("TTTG", "getMessageListQuery:"+query);
		RequestParams params = new RequestParams(url);

		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// On code "0", each element of result is parsed with Gson into a MessagerList,
					// and the whole list replaces the adapter data. Otherwise the server message
					// is toasted and the list is left as it was.
					if ("0".equals(object.optString("code"))) {
						JSONArray array = object.optJSONArray("result");
						Gson gson = new Gson();
						List<MessagerList> data = new ArrayList<>();
						for (int i=0; i<array.length(); i++) {
							String objString = array.getString(i);
							MessagerList messages = gson.fromJson(objString, MessagerList.class);
							data.add(messages);
						}
						resultData.setData(data);
					} else {
						ToastUtils.showShort(getApplication(), object.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure shows a toast, and the adapter keeps its previous data.
					ToastUtils.showShort(getApplication(), "数据解析失败");
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Log.e("TTTG", "NotificationCenterActivity-getMessageListError:" + throwable.getMessage());
				dismissProgress();

				if (mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
			}

			@Override
			public void onCancelled(CancelledException e) {
				dismissProgress();

				if (mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
			}

			@Override
			public void onFinished() {
				// Runs after success too, so the dialog closes and the spinner stops whatever the
				// outcome.
				dismissProgress();

				if (mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
			}
		});
	}

}
