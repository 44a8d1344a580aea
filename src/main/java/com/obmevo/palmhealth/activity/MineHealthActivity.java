/*
 * Loads health-activity lists over HTTP and shows them in a pull-to-refresh list, with three
 * buttons that each request and filter the list differently. Each button goes through BtnListener,
 * which calls getJMActivityList or getActivityList; these parse the JSON "result.list" array with
 * Gson and pass the rows to a ResultData callback. That callback filters the rows on their bmzt
 * and jhzt strings and hands them to the inner Adapter with a type code of 1, 2 or 3, which picks
 * the badge drawn on each row. Tapping a row stores a button index under "buttonSwitch" in the
 * "UserInfo" preferences, and later onResume calls read it back to reload that tab.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.JkhdList;
import com.obmevo.palmhealth.interFace.ResultData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MineHealthActivity extends BaseActivity {
    private TextView tv_title;
    private ImageButton ib_back;
    private ImageView iv_right;
    private ListView listview;

    private RadioGroup radioGroup;
    private EditText searchEdit;
    private Drawable cleanDrawable;
    private Drawable searchDrawable;
    private Button btn_signed;
    private Button btn_sign;
    private Button btn_finished;
    private Adapter adapter;
    private PullToRefreshListView pullToRefreshlistView;
    private SharedPreferences sp;
    private String jmid;
    private String token;
    /**
     * Lets the first onResume skip the reload; every later onResume rereads the credentials and
     * reloads the tab saved under "buttonSwitch".
     */
    private boolean isFirst = true;
    @Override
    protected int getLayout() {
        return R.layout.health_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("健康活动");
        initTitle();
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        // The group stays in the layout while hidden because item clicks, pull-to-refresh and the
        // Enter key all look for its checked RadioButton child.
        radioGroup.setVisibility(View.GONE);
        btn_signed = (Button) findViewById(R.id.btn_all);
        btn_sign = (Button) findViewById(R.id.btn_apply);
        btn_finished = (Button) findViewById(R.id.btn_finished);
        // One listener class serves all three buttons and tells them apart by view id.
        btn_signed.setOnClickListener(new BtnListener());
        btn_sign.setOnClickListener(new BtnListener());
        btn_finished.setOnClickListener(new BtnListener());
        pullToRefreshlistView = (PullToRefreshListView) findViewById(R.id.listview);
        initPTRListView();
        listview = pullToRefreshlistView.getRefreshableView();
        adapter = new Adapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one before indexing the adapter, so tapping
                // position 1 reads adapter item 0.
                JkhdList jkhd = (JkhdList) adapter.getItem(position - 1);
                String jhzt = jkhd.getJhzt();
                // buttonpos becomes the 1-based index of the checked radio child, or stays 0 when
                // none is checked; a checked second child stores 2, which onResume maps to
                // btn_sign.
                int buttonpos = 0;
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    if (rb.isChecked()) {
                        buttonpos = i+1;
                    }
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("buttonSwitch", buttonpos);
                // commit writes synchronously, so the value is stored before the next screen
                // starts and before onResume reads it.
                editor.commit();
                // jhzt must parse as an integer: 1 or 2 opens HealthDetailActivity with "zhuantai"
                // set to 2, 3 opens the history screen with the id under "jjjhid", and any other
                // number does nothing.
                switch (Integer.parseInt(jhzt)) {
                    case 1:
                    case 2:
                        Intent intent = new Intent(MineHealthActivity.this, HealthDetailActivity.class);
                        intent.putExtra("jkhdId", jkhd.getId());
                        intent.putExtra("jhzt", jkhd.getJhzt());
                        intent.putExtra("bmzt", jkhd.getBmzt());
                        intent.putExtra("zhuantai", 2);
                        startActivity(intent);
                        break;
                    case 3:
                        Intent intent2 = new Intent(MineHealthActivity.this, HealthLectureHistoryTwoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("jjjhid", jkhd.getId());
                        bundle.putString("jhzt", jkhd.getJhzt());
                        intent2.putExtras(bundle);
                        startActivity(intent2);
                        break;
                    default:
                        break;
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows the search icon on the left; any text swaps it for a clear
                // icon on the right, and that non-null cleanDrawable is what enables the
                // tap-to-clear check below.
                if (TextUtils.isEmpty(s.toString())) {
                    cleanDrawable = null;
                    searchDrawable = ContextCompat.getDrawable(MineHealthActivity.this, R.drawable.common_search);
                } else {
                    cleanDrawable = ContextCompat.getDrawable(MineHealthActivity.this, R.drawable.my_resident_del);
                    searchDrawable = null;
                }
                searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, cleanDrawable, null);
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // The tap counts as a clear only on ACTION_UP inside the right drawable's strip;
                // with width 400, total right padding 60 and right padding 10, x must lie between
                // 340 and 390.
                boolean isClean = (cleanDrawable != null && action == MotionEvent.ACTION_UP) &&
                        (event.getX() > searchEdit.getWidth() - searchEdit.getTotalPaddingRight()) &&
                        (event.getX() < ((searchEdit.getWidth() - searchEdit.getPaddingRight())));
                if (isClean) {
                    searchEdit.setText("");
                    // The event is marked cancelled so the EditText does not handle it as a normal
                    // tap, and returning false still passes it on to the view.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                return false;
            }
        });
        searchEdit.setOnKeyListener(onKeyListener);
    }

    @Override
    protected void initData() {
        super.initData();
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // jmid stays null when absent, and getActivityList then leaves it out of the URL.
        jmid = sp.getString("jmid", null);
        token = sp.getString("token", "");
        // Simulates a tap on btn_signed so BtnListener loads the first list.
        btn_signed.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst) {
            sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
            jmid = sp.getString("jmid", null);
            token = sp.getString("token", "");
            // 1, 2 and 3 re-click the matching button; 0, the default when nothing was stored,
            // reloads nothing.
            int buttonSwitch = sp.getInt("buttonSwitch", 0);
            switch (buttonSwitch) {
                case 1:
                    btn_signed.performClick();
                    break;
                case 2:
                    btn_sign.performClick();
                    break;
                case 3:
                    btn_finished.performClick();
                    break;
                default:
                    break;
            }
        } else {
            isFirst = false;
        }
    }

    private class BtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The search box text is read on every click and is added to the URL only when
            // non-empty.
            String search = searchEdit.getText().toString();
            switch (v.getId()) {
                case R.id.btn_all://报名成功
                    // Rows whose bmzt is "1" are kept; rows with empty or other bmzt are dropped.
                    getJMActivityList(token, "sign", search, new ResultData<JkhdList>() {
                        @Override
                        public void setData(List<JkhdList> data) {
                            dismissProgress();
                            List<JkhdList> list = new ArrayList<JkhdList>();
                            for(JkhdList jkhd :data) {
                                if(!TextUtils.isEmpty(jkhd.getBmzt())) {
                                    String bmzt = jkhd.getBmzt();
                                    if("1".equals(bmzt)) {
                                        list.add(jkhd);
                                    }
                                }

                            }

                            adapter.setList(list, 1);
                            if (pullToRefreshlistView.isRefreshing()) pullToRefreshlistView.onRefreshComplete();
                        }
                    });
                    break;
                case R.id.btn_apply:
                    // Requests jhzt "1" and keeps only rows whose bmzt is "0".
                    getActivityList("1", jmid, search, new ResultData<JkhdList>() {
                        @Override
                        public void setData(List<JkhdList> data) {
                            dismissProgress();
                            List<JkhdList> list = new ArrayList<JkhdList>();
                            for(JkhdList jkhd :data) {
                                if(!TextUtils.isEmpty(jkhd.getBmzt())) {
                                    String bmzt = jkhd.getBmzt();
                                    if("0".equals(bmzt)) {
                                        list.add(jkhd);
                                    }
                                }

                            }
                            adapter.setList(list, 2);
                            if (pullToRefreshlistView.isRefreshing()) pullToRefreshlistView.onRefreshComplete();
                        }
                    });
                    break;
                case R.id.btn_finished:
                    // "%23" is the percent-encoding of '#', so the server receives the jhzt value
                    // 2#3.
                    getActivityList("2%233", jmid, search, new ResultData<JkhdList>() {
                        @Override
                        public void setData(List<JkhdList> data) {
                            dismissProgress();
                            List<JkhdList> list = new ArrayList<JkhdList>();
                            for(JkhdList jkhd :data) {
                                // Two independent checks: a jhzt "3" row is always kept, while a
                                // jhzt "2" row is kept only when its bmzt is "0"; a "2" row with
                                // bmzt "1" is dropped.
                                if("3".equals(jkhd.getJhzt())) {
                                    list.add(jkhd);
                                } if("2".equals(jkhd.getJhzt())) {
                                if(!TextUtils.isEmpty(jkhd.getBmzt())) {
                                    String bmzt = jkhd.getBmzt();
                                    if("0".equals(bmzt)) {
                                        list.add(jkhd);
                                    }
                                }
                            }

                            }
                            adapter.setList(list, 3);
                            if (pullToRefreshlistView.isRefreshing()) pullToRefreshlistView.onRefreshComplete();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the current filtered rows and the type code of the tab that produced them, and fills
     * the title, topic, address, date range and badge views for each row.
     */
    private class Adapter extends BaseAdapter<JkhdList> {
        private List<JkhdList> data = new ArrayList<>();
        /**
         * -1 until the first setList, so the badge switch falls to its default and leaves the
         * badge untouched.
         */
        private int type=-1;
        public void setList(List<JkhdList> data,int type) {
            // The caller's list is kept by reference, not copied, then the view is told to redraw.
            this.data = data;
            this.type=type;
            this.notifyDataSetChanged();

        }

        @Override
        public List<JkhdList> getItems() {
            return data;
        }

        @Override
        protected View getLayout(int itemViewType, int position) {
            return MineHealthActivity.this.inflate(R.layout.health_activity_item);
        }

        @Override
        protected void initView(int position, int itemViewType, View v, ViewGroup parent, JkhdList item) {
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView content = (TextView) v.findViewById(R.id.content);
            TextView time = (TextView) v.findViewById(R.id.time);
            TextView addr = (TextView) v.findViewById(R.id.addr);
            ImageView state= (ImageView) v.findViewById(R.id.state);
            judgeEmpty(title, item.getJhmc());
            judgeEmpty(addr, item.getJjdd());
            judgeEmpty(content, item.getZtmc());
            // Both times must be non-empty and at least ten characters long; only their first ten
            // characters are shown, joined by "至", and if either is empty the field is cleared.
            if(!TextUtils.isEmpty(item.getJhkssj())&&!TextUtils.isEmpty(item.getJhjssj())) {
                String startdata=item.getJhkssj().substring(0,10);
                String enddata=item.getJhjssj().substring(0,10);
                time.setText(startdata+"至"+enddata);
            } else {
                time.setText("");
            }
      // Type 1 marks jhzt "1" or "2" rows as not clickable; type 2 gives every row the same
      // clickable badge; type 3 makes jhzt "3" clickable and jhzt "2" not.
      switch(type){
          case 1:
              if("1".equals(item.getJhzt())){
                  state.setBackgroundResource(R.drawable.health_activity_signed);
              }  if("2".equals(item.getJhzt())){
                  state.setBackgroundResource(R.drawable.health_activity_ongoing);
              }
              state.setClickable(false);
              break;
          case 2:
              state.setBackgroundResource(R.drawable.health_activity_sign);
              state.setClickable(true);
              break;
          case 3:
              if("3".equals(item.getJhzt())){
                  state.setBackgroundResource(R.drawable.health_activity_finished);
                  state.setClickable(true);
              }  if("2".equals(item.getJhzt())){
                  state.setBackgroundResource(R.drawable.health_activity_ongoing);
                  state.setClickable(false);
              }
              break;
          default:break;
      }
        }
        /**
         * Null or empty text clears the view instead of leaving a recycled row's old value.
         */
        private void judgeEmpty(TextView tv, String msg) {
            if(TextUtils.isEmpty(msg)) {
                tv.setText("");
            } else {
                tv.setText(msg);
            }
        }
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("健康活动");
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

    private void initPTRListView() {
        pullToRefreshlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull re-clicks the checked radio child; when none is checked nothing is
                // requested.
                for(int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    if (rb.isChecked()) {
                        rb.performClick();
                    }
                }
            }
        });
        pullToRefreshlistView.setScrollingWhileRefreshingEnabled(false);
        // Only pulling down from the top of the list triggers a refresh, and scrolling is locked
        // while it runs.
        pullToRefreshlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void getActivityList(String jhzt, String jmid,String search, final ResultData<JkhdList> resultData) {
        // The progress dialog is skipped during a pull refresh, which already shows its own
        // indicator.
        if (!pullToRefreshlistView.isRefreshing()) showProgress("网络加载中...");
        String url = App.getUrl() + "jkzsk/jkhdList?rp=999";
        if (!TextUtils.isEmpty(jhzt)) url = url + "&jhzt=" + jhzt;
        if (!TextUtils.isEmpty(jmid)) url = url + "&jmid=" + jmid;
        // Uri.encode escapes the search text so spaces and non-ASCII characters stay valid in the
        // query.
        if(!TextUtils.isEmpty(search)) url = url + "&search=" + Uri.encode(search);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<JkhdList> data = new ArrayList<JkhdList>();
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    // Only code "0" fills the list; any other code passes an empty list on, which
                    // clears the display.
                    if ("0".equals(code)) {
                        JSONArray array = object.optJSONObject("result").optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            String msg = array.getString(i);
                            Gson gson = new Gson();
                            JkhdList jkhdList = gson.fromJson(msg, JkhdList.class);
                            data.add(jkhdList);
                        }
                    }
                    // A JSONException skips this call, so the tab keeps showing its previous rows.
                    resultData.setData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "getActivityListError:" + ex.getMessage());
                // Ends the refresh animation on failure, since no setData call will run to end it.
                if (pullToRefreshlistView.isRefreshing()) pullToRefreshlistView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the progress dialog is dismissed on
                // every path.
                dismissProgress();
            }
        });
    }

    private void getJMActivityList(String token, String sign, String search, final ResultData<JkhdList> resultData) {
        if (!pullToRefreshlistView.isRefreshing()) showProgress("网络加载中...");
        // The token and the sign value become path segments rather than query parameters.
        String url = App.getUrl() + "jkzsk/" + token + "/" + sign + "/jmJkhdList";
        if(!TextUtils.isEmpty(search)) url = url + "&search=" + Uri.encode(search);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<JkhdList> data = new ArrayList<JkhdList>();
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    if ("0".equals(code)) {
                        JSONArray array = object.optJSONObject("result").optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            String msg = array.getString(i);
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

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "getJMActivityListError:" + ex.getMessage());
                if (pullToRefreshlistView.isRefreshing()) pullToRefreshlistView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgress();
            }
        });
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean res = false;
            // Only the Enter key-down event is handled and consumed; key-up and all other keys
            // return false and pass through.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                // Reloads the current tab by re-clicking its checked radio child.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    if (rb.isChecked()) {
                        rb.performClick();
                    }
                }
                res = true;
            }
            return res;
        }
    };
}
