/*
 * Shows one health-guide article fetched by id: title, author, date, a header image, and the body
 * both as HTML text in a TextView and rendered in a WebView. initData calls getDetail, which GETs
 * the record, parses it with Gson when the response code is "0", and passes it to a ResultBean
 * that fills the views. The inner chrome client moves full-screen video into video_fullView and
 * switches orientation, sharing xCustomView and xCustomViewCallback with the back-key handler and
 * hideCustomView. onDestroy detaches the clients and destroys the WebView.
 */
package com.obmevo.palmhealth.activity;

import android.content.pm.ActivityInfo;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.HealthKnowledge;
import com.obmevo.palmhealth.interFace.ResultBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HealthGuideDetailActivity extends BaseActivity {

    private TextView title;
    private TextView time;
    private TextView content;
    private TextView readBy;
    private ImageView images;
    private TextView author;
    // title
    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;
    
    
    // web
    private WebView web;
    // 用于播放全屏视频
    private FrameLayout video_fullView;
    // 加入一个属性
    private View xCustomView;
    // 加入一个属性
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    // 加入一个对象
    private myWebChromeClient xwebchromeclient;

    @Override
    protected int getLayout() {
        return R.layout.activity_health_guide_detail;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle();
        title = (TextView) findViewById(R.id.tv_detail_title);
        time = (TextView) findViewById(R.id.tv_detail_time);
        content = (TextView) findViewById(R.id.tv_detail_content);
        readBy = (TextView) findViewById(R.id.tv_detail_readby);
        images=(ImageView) findViewById(R.id.bigimage);
        author=(TextView) findViewById(R.id.tv_detail_author);
        
        web=(WebView) findViewById(R.id.webview);
        // JavaScript, DOM storage, automatic windows and multiple windows are on for the article
        // HTML; file access is off, and wide viewport with overview mode fits the page to the
        // screen width.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setAllowFileAccess(false);
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true); 
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setSupportMultipleWindows(true);
        
         // Kept in a field because hideCustomView calls its onHideCustomView directly.
         xwebchromeclient = new myWebChromeClient();
		 web.setWebChromeClient(xwebchromeclient);
		 web.setWebViewClient(new myWebViewClient());
		 
		 // onShowCustomView, onHideCustomView and onDestroy all use this container.
		 video_fullView = (FrameLayout) findViewById(R.id.video_fullView);

    }

    @Override
    protected void initData() {
        super.initData();
        // getStringExtra returns null when the extra is absent, and string concatenation then puts
        // the text "null" into the request path.
        String jkzdId = getIntent().getStringExtra("jkzdId");
        getDetail(jkzdId, new ResultBean<HealthKnowledge>() {
            @Override
            public void setData(HealthKnowledge data) {
                title.setText(data.getBt());
                // Html.fromHtml is applied only to a non-empty body; a null or empty body just
                // clears the TextView.
                if(TextUtils.isEmpty(data.getNr())){
                	content.setText("");
                }else{
                	content.setText(Html.fromHtml(data.getNr()));
                }
                Log.e("TTTG", "nr=="+data.getNr());
                // The same body is rendered in the WebView with App.getWebUrl() as base, so
                // relative links and image paths in the HTML resolve against that address.
                web.loadDataWithBaseURL(App.getWebUrl(), data.getNr(), "text/html", "utf-8", null);
                author.setText("作者:" + data.getZz());
                time.setText(data.getLrrq());
                
                // The placeholder drawable is shown both while loading and on failure, and FIT_XY
                // stretches the picture to the view bounds.
                ImageOptions.Builder options = new ImageOptions.Builder();
                options.setFailureDrawableId(R.drawable.health_education_detail_temp_image)
                        .setLoadingDrawableId(R.drawable.health_education_detail_temp_image)
                        .setFadeIn(true)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .build();
                // The image address is the server base plus "common/resource/" plus the record's
                // bttb value.
                String imageUrl = App.getUrl() + "common/resource/" + data.getBttb();
                x.image().bind(images, imageUrl, options.build());
                readBy.setText("");
            }
        });
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("");

        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * True while a full-screen video view is attached; onKeyDown uses it to decide whether Back
     * leaves full screen or closes the screen.
     */
    public boolean inCustomView() {
       return (xCustomView != null);
   }
	 /**
	  * Sets portrait again after the client returns, so the screen ends in portrait even when no
	  * video view was showing and the client returned early.
	  */
	 public void hideCustomView() {
	   xwebchromeclient.onHideCustomView();
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
	
	/**
	 * Replaces the WebView with the player's own view inside video_fullView while a video is full
	 * screen, and puts the WebView back when it ends.
	 */
	public class myWebChromeClient extends WebChromeClient {
		private View xprogressvideo;

    // 播放网络视频时全屏会被调用的方法
    public void onShowCustomView(View view,
            WebChromeClient.CustomViewCallback callback) {
        // 设置横屏
        HealthGuideDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Landscape and the hidden WebView are set before the duplicate check, so a second request
        // while a view is already showing is refused through its callback without restoring the
        // WebView.
        web.setVisibility(View.INVISIBLE);
        // 如果一个视图已经存在，那么立刻终止
        if (xCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // The view and callback are stored so onHideCustomView can remove the view and tell the
        // WebView it was closed.
        video_fullView.addView(view);
        xCustomView = view;
        xCustomViewCallback = callback;
        video_fullView.setVisibility(View.VISIBLE);
    }

    // 视频播放退出全屏会被调用的
    public void onHideCustomView() {
        if (xCustomView == null)// 不是全屏播放状态
            return;

        // Hide the custom view.
        HealthGuideDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // xCustomView is cleared before the callback runs, so inCustomView reports false from this
        // point on.
        xCustomView.setVisibility(View.GONE);
        video_fullView.removeView(xCustomView);
        xCustomView = null;
        video_fullView.setVisibility(View.GONE);
        // Tells the WebView the full-screen view is gone, after which the WebView is made visible
        // again.
        xCustomViewCallback.onCustomViewHidden();
        web.setVisibility(View.VISIBLE);
    }

    // 视频加载时进程loading
    public View getVideoLoadingProgressView() {

        // Inflated on the first call only and reused for later videos.
        if (xprogressvideo == null) {
            LayoutInflater inflater = LayoutInflater.from(HealthGuideDetailActivity.this);
            xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
        }
        return xprogressvideo;
    }
 }

 /**
  * Loads each requested URL in this same WebView and returns true, so links never leave the
  * screen.
  */
 public class myWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    } 
    @Override
    public void onPageFinished(WebView view, String url) {
       super.onPageFinished(view, url);
    }
  }
 
 @Override protected void onPause() {
     super.onPause();
 }
 
 @Override protected void onDestroy() {
     super.onDestroy();
     // The player view is detached and loading stopped, then both clients are cleared before
     // destroy, so the WebView no longer holds callbacks into this activity.
     video_fullView.removeAllViews();
     web.stopLoading();
     web.setWebChromeClient(null);
     web.setWebViewClient(null);
     web.destroy();
     web = null;

 }

 /**
  * Back leaves full screen and consumes the key while a video view is showing; otherwise it
  * finishes the activity. Every key, Back included after finish, then returns false, so default
  * handling still runs.
  */
 @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
     if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (inCustomView()) {
             hideCustomView();
             return true;
         } else {
        	 finish();
         }
     }
	return false;

 }

 private void getDetail(String jkzdid, final ResultBean<HealthKnowledge> resultBean){
    String url = App.getUrl() + "jkzsk//jkzd/"+jkzdid;
    RequestParams params = new RequestParams(url);
    x.http().get(params, new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            try {
                JSONObject object = new JSONObject(result);
                String code = object.optString("code");
                // Only a response whose code field is the string "0" reaches the callback; any
                // other code, or a body that is not JSON, leaves the views unchanged.
                if ("0".equals(code)){
                    String mess = object.optString("result");
                    Gson gson = new Gson();
                    HealthKnowledge knowledge = gson.fromJson(mess, HealthKnowledge.class);
                    resultBean.setData(knowledge);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(Throwable throwable, boolean b) {
            // Network errors are only logged and the views stay empty.
            Log.e("TTTG", "getDetail-error:"+throwable.getMessage());
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    });
}
}
