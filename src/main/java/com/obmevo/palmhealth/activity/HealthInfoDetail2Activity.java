/*
 * Shows one health news item fetched by id: title, publish time and author in TextViews, the
 * header image in a small WebView, and the body in a second WebView. getInfoDetail shows a
 * progress indicator, GETs the record, parses its result field with Gson and passes it to a
 * ResultBean that fills the views. onFinished dismisses the progress after either success or
 * error. Before the body is loaded, getNewContent rewrites its img tags so pictures fit the view
 * width.
 */
package com.obmevo.palmhealth.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.JkzxList;
import com.obmevo.palmhealth.interFace.ResultBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HealthInfoDetail2Activity extends BaseActivity{
	
	private TextView title;
	private TextView time;
	private TextView author;
	private WebView image;
	private WebView web;

	// title
	private TextView tv_title;
	private ImageView iv_right;
	private ImageButton ib_back;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_health_info_detail2;
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		initTitle();

		title=(TextView)findViewById(R.id.tv_mtitle);
		time=(TextView)findViewById(R.id.tv_time);
		author=(TextView)findViewById(R.id.tv_author);
		image=(WebView)findViewById(R.id.image);
		web=(WebView)findViewById(R.id.webview);	
		
	}
	
	@Override
	protected void initData() {
		super.initData();
		// getExtras() is used without a null check, so the screen must be started with an id
		// extra.
		String id = getIntent().getExtras().getString("id");
		getInfoDetail(id, new ResultBean<JkzxList>() {
			
			@Override
			public void setData(JkzxList data) {
				judgeEmpty(data.getBt(), title);
				judgeEmpty(data.getFbsj(), time);
				judgeEmpty(data.getZxzz(), author);
				String ivUrl = App.getUrl() + "common/resource/" + data.getBttb();
				// The header image is wrapped in a small HTML page at 100% width so the WebView
				// scales it to its own width; with a null base URL the absolute image address is
				// used as it stands.
				String html="<html><body><img src=\""+ivUrl+"\"  width=\"100%\"/></body></html>";
				image.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				Log.i("tttg:","getNr()+++++:"+data.getNr());

				// Body images are widened before loading, and App.getWebUrl() is the base for
				// relative paths in the body.
				String htmltext = getNewContent(data.getNr());
				web.loadDataWithBaseURL(App.getWebUrl(), htmltext, "text/html", "utf-8", null);
			}


		});
		
	}

	/**
	 * Parses the HTML with jsoup, sets width="100%" and height="auto" on every img, and returns
	 * the whole serialized document, for example <img src="a.png"> comes back as <img src="a.png"
	 * width="100%" height="auto"> inside html and body tags. If parsing throws, the input is
	 * returned unchanged.
	 */
	public static String getNewContent(String htmltext) {
		try {
			Document doc = Jsoup.parse(htmltext);
			Elements elements = doc.getElementsByTag("img");
			for (Element element : elements) {
				element.attr("width", "100%").attr("height", "auto");
			}
			htmltext = doc.toString();

		} catch (Exception e) {

		}
		return htmltext;

	}

	/**
	 * Null and empty values both clear the view.
	 */
	private void judgeEmpty(String msg,TextView tv) {
		if(TextUtils.isEmpty(msg)){
			tv.setText("");
		}else{
			tv.setText(msg);
		}
    }
	private void initTitle() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.healthinfo));

		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
	}

	private void getInfoDetail(String id, final ResultBean<JkzxList> resultBean){
		// The progress shown here stays up until onFinished dismisses it.
		showProgress("网络加载中");
		String url = App.getUrl() + "jkzx/zx/" + id;
		Log.i("tttg:","ffff+++++id:"+id);
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String msg = object.optString("result");
					Gson gson = new Gson();
					JkzxList zxList = gson.fromJson(msg,JkzxList.class);
					// Only a non-null parsed record reaches the callback; otherwise the views stay
					// unset.
					if (zxList != null) {
						resultBean.setData(zxList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Log.e("TTTG", "getInfoDetailError:" + throwable.getMessage());
				// A failure shows a short toast as well as the log line.
				Toast.makeText(HealthInfoDetail2Activity.this, "网络加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {
				dismissProgress();
			}
		});
	}
}
