/*
 * Shows a searchable, pull-to-refresh list of health activities loaded from the server, and opens
 * a different screen for each one depending on its status. Every load goes through gotoHttp into
 * getActivityList, which builds a GET URL from the search text and the stored jmid, parses the
 * JSON reply with Gson and hands the list to the inner Adapter. Loads start from onResume, every
 * text change, the Enter key and a pull-down refresh. A shared sequence counter makes sure only
 * the newest request updates the list or hides the progress indicators.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.JkhdList;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.widget.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HealthNewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private EditText searchEdit;
    /**
     * cleanDrawable is non-null exactly when the search box holds text, and the touch listener
     * relies on that to know whether the clear icon is showing.
     */
    private Drawable cleanDrawable,searchDrawable;
    private ListView listview;
    private SharedPreferences sp;
    private String jmid,token;
    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;
    private VerticalSwipeRefreshLayout mSwipeLayout;

    private Adapter adapter;
    /**
     * Incremented once per request; callbacks compare their own captured value against it to drop
     * out-of-date replies.
     */
    private int requestSeq;

    @Override
    protected int getLayout() {
        return R.layout.activity_health_new;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle();
        searchEdit = (EditText) findViewById(R.id.search_edit);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initSearchEditText();

        listview = (ListView) findViewById(R.id.listview);
        adapter = new Adapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JkhdList jkhd = (JkhdList) adapter.getItem(position);
                String jhzt = jkhd.getJhzt();
                // items without a status cannot be opened
                if (TextUtils.isEmpty(jhzt) || "null".equals(jhzt)) {
                    return;
                }

                // Status 1 opens the detail screen with intent extras, while 2 and 3 open the
                // history screen with a Bundle under different keys; any other number does
                // nothing.
                switch (Integer.parseInt(jhzt)){
                    case 1:
                        Intent intent = new Intent(HealthNewActivity.this, HealthDetailActivity.class);
                        intent.putExtra("jkhdId", jkhd.getId());
                        intent.putExtra("jhzt" , jkhd.getJhzt());
                        intent.putExtra("bmzt" , jkhd.getBmzt());
                        intent.putExtra("zhuantai",2);
                        startActivity(intent);
                        break;

                    case 2:
                    case 3:
                        Intent intent2 = new Intent(HealthNewActivity.this, HealthLectureHistoryTwoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("jjjhid", jkhd.getId());
                        bundle.putString("jhzt" , jkhd.getJhzt());
                        intent2.putExtras(bundle);
                        startActivity(intent2);
                        break;

                }

            }
        });
        //下拉刷新
        mSwipeLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.id_swipe_ly);

        mSwipeLayout.setOnRefreshListener(this);//设置刷新监听

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override public void onScroll(AbsListView listView,
                                           int firstVisibleItem,
                                           int visibleItemCount,
                                           int totalItemCount) {

                boolean enable = false;
                // With no child views (for example an empty list) enable stays false, so the
                // pull-to-refresh gesture is off until rows appear.
                if(listview != null && listview.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listview.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listview.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Refreshing is allowed only while the list sits exactly at its top, so an upward
                // swipe inside a scrolled list scrolls it instead of triggering a reload.
                mSwipeLayout.setEnabled(enable);

            }



        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preferences are re-read on every resume, so a jmid stored while this screen was in
        // the background is used by the next request. When jmid is null it is simply left out of
        // the URL.
        sp = getSharedPreferences("UserInfo",MODE_PRIVATE);
        jmid = sp.getString("jmid",null);
        token = sp.getString("token", "");
        String tag = searchEdit.getText().toString();
        gotoHttp(false,tag);
    }

    private void gotoHttp(boolean isRefresh,String tag) {
        // %23 is the percent-encoding of #, so the server receives the statuses 1, 2 and 3 joined
        // by # as a single jhzt value. It is encoded here because getActivityList appends jhzt
        // without encoding it.
        getActivityList(isRefresh,"1%232%233",jmid, tag, new ResultData<JkhdList>() {
            @Override
            public void setData(List<JkhdList> data) {
                adapter.setData(data);
                dismissProgress();
                // This stops the swipe spinner even when the reply came from a non-refresh load.
                if(mSwipeLayout.isRefreshing()){
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }

    private void initSearchEditText() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows the search icon on the left, and a non-empty one shows the
                // clear icon on the right. Each edit, including the clearing done by the touch
                // listener, also starts a new filtered load.
                if(TextUtils.isEmpty(s.toString())){
                    cleanDrawable = null;
                    searchDrawable = ContextCompat.getDrawable(HealthNewActivity.this, R.drawable.common_search);
                }else{
                    cleanDrawable = ContextCompat.getDrawable(HealthNewActivity.this, R.drawable.my_resident_del);
                    searchDrawable = null;
                }
                searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, cleanDrawable, null);
                gotoHttp(false,s.toString());
            }
        });

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // The touch counts as a clear only when the finger lifts within the right
                // compound-drawable strip, which lies between width minus total right padding and
                // width minus plain right padding. For example, with width 400, total right
                // padding 60 and padding 12, x must fall between 340 and 388.
                boolean isClean = (cleanDrawable != null && action == MotionEvent.ACTION_UP)
                        && ((event.getX() > (searchEdit.getWidth() - searchEdit.getTotalPaddingRight())) && (event.getX() < ((searchEdit.getWidth() - searchEdit.getPaddingRight()))));
                if (isClean) {
                    // Setting empty text runs afterTextChanged, which swaps the icons back and
                    // reloads the unfiltered list.
                    searchEdit.setText("");
                    // Turning the event into a cancel keeps the EditText from treating this lift
                    // as an ordinary tap. Returning false still passes the event on to it.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                return false;
            }
        });
        searchEdit.setOnKeyListener(onKeyListener);
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 休眠软键盘
            boolean flag = false;
            // Only the key-down half of Enter is handled and consumed. Every other key returns
            // false so normal typing goes on.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager.isActive()) {
                    manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                String tag = searchEdit.getText().toString();
                gotoHttp(false,tag);
                flag = true;
            }
            return flag;
        }
    };

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("健康活动");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back launches MainActivity explicitly and then closes this screen, instead of
                // relying on the system back stack.
                Intent intent = new Intent(HealthNewActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    private void getActivityList(boolean isRefresh,String jhzt,String jmid,String tag,final ResultData<JkhdList> resultData){
        // The sequence number is captured before the request starts, so a slow reply for an older
        // search (say seq 1 for "a" arriving after seq 2 for "ab") is ignored.
        final int seq = ++requestSeq;
        // A pull-down refresh already shows the swipe spinner, so the progress dialog is used only
        // for other loads.
        if(!isRefresh) {
            showProgress("网络加载中...");
        }

        // rp=999 is fixed, so the whole list comes back in one page. Each optional parameter is
        // appended only when it is non-empty, and only the search text is passed through
        // Uri.encode.
        String url = App.getUrl() + "jkzsk/jkhdList?rp=999" ;
        if(!TextUtils.isEmpty(jhzt)){
            url = url + "&jhzt="+jhzt;
        }
        if(!TextUtils.isEmpty(jmid)){
            url = url + "&jmid=" + jmid;
        }
        if(!TextUtils.isEmpty(tag)){
            url = url + "&search=" + Uri.encode(tag);
        }
        RequestParams params = new RequestParams(url);
        Log.i("TTTG", "getActivityListUrl:" + url);
        x.http().get(params, new Callback.CommonCallback<String>() {


            @Override public void onCancelled(Callback.CancelledException arg0) {

            }

            // An error is only logged; onFinished still runs afterwards and clears the progress
            // indicators.
            @Override public void onError(Throwable arg0, boolean arg1) {
                Log.e("TTTG", "getActivityListError:" + arg0.getMessage());

            }

            @Override public void onFinished() {
                // A stale request must not hide the dialog or spinner that belongs to the newer
                // request still in flight.
                if (seq != requestSeq) {
                    return;
                }
                dismissProgress();
                if(mSwipeLayout.isRefreshing()){
                    mSwipeLayout.setRefreshing(false);
                }
            }

            @Override public void onSuccess(String result) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    List<JkhdList> data = new ArrayList<JkhdList>();
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    // Any code other than "0" still delivers an empty list, which clears whatever
                    // was shown. A JSONException, by contrast, skips setData and leaves the old
                    // rows in place.
                    if("0".equals(code)){
                        JSONObject resultObj = object.optJSONObject("result");
                        JSONArray listArr = resultObj.optJSONArray("list");
                        for (int i = 0; i < listArr.length(); i++) {
                            // Each element is read back as its JSON text and then mapped onto
                            // JkhdList by Gson.
                            String msg = listArr.getString(i);
                            Gson gson = new Gson();
                            JkhdList jkhdList = gson.fromJson(msg, JkhdList.class);
                            data.add(jkhdList);
                        }
                    }
                    resultData.setData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onRefresh() {
        String tag = searchEdit.getText().toString();
        gotoHttp(true,tag);
    }

    private class Adapter extends BaseAdapter<JkhdList>{

        private List<JkhdList>  data = new ArrayList<JkhdList>();

        /**
         * The passed list replaces the held reference instead of being copied into it, and the
         * view is notified at once.
         */
        public void setData(List<JkhdList> data){
            this.data = data;
            this.notifyDataSetChanged();
        }

        @Override public List<JkhdList> getItems() {
            return data;
        }

        @Override protected View getLayout(int itemViewType, int position) {
            return HealthNewActivity.this.inflate(R.layout.health_activity_item);
        }

        @Override protected void initView(int position, int itemViewType, View v, ViewGroup parent, JkhdList item) {
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView content = (TextView) v.findViewById(R.id.content);
            TextView time = (TextView) v.findViewById(R.id.time);
            TextView addr = (TextView) v.findViewById(R.id.addr);
            ImageView state = (ImageView) v.findViewById(R.id.state);
            judgeEmpty(title,item.getJhmc());
            judgeEmpty(addr,item.getJjdd());
            judgeEmpty(content,item.getZtmc());

            // Only the first 10 characters of each timestamp are kept, and the two dates are
            // joined with "至". For example, "2020-05-01 09:00:00" becomes "2020-05-01".
            if(!TextUtils.isEmpty(item.getJhkssj()) &&! TextUtils.isEmpty(item.getJhjssj())){
                String startdata = item.getJhkssj().substring(0, 10);
                String enddata = item.getJhjssj().substring(0, 10);
                time.setText(startdata+"至"+enddata);
            }else{
                time.setText("");
            }
            // Statuses 1, 2 and 3 each pick a badge drawable. An empty or "null" status removes
            // the badge, while any other value leaves the background as it is.
            if(!TextUtils.isEmpty(item.getJhzt())&&!"null".equals(item.getJhzt())) {
                if("1".equals(item.getJhzt())) {
                    state.setBackgroundResource(R.drawable.health_activity_sign);
                }else if("2".equals(item.getJhzt())) {
                    state.setBackgroundResource(R.drawable.health_activity_ongoing);
                }else if("3".equals(item.getJhzt())){
                    state.setBackgroundResource(R.drawable.health_activity_finished);
                }

            }else {
                state.setBackground(null);
            }


        }

        /**
         * Blank values still call setText(""), so no text from a previously bound item carries
         * over into this row.
         */
        private void judgeEmpty(TextView tv,String msg){
            if(TextUtils.isEmpty(msg)){
                tv.setText("");
            }else{
                tv.setText(msg);
            }
        }

    }

}
