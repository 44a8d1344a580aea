/*
 * Shows a searchable, pull-to-refresh list of health activities in three tabs, and opens a detail
 * or history screen when an item is tapped. Each tab button's click handler fetches a list over
 * HTTP, filters it by registration state (bmzt) and plan state (jhzt), and passes it to the inner
 * Adapter with a tab type that picks the status badge. Pressing Enter in the search box, pulling
 * to refresh and returning to the screen all reload by calling performClick on a tab, so each
 * reload goes through BtnListener with the current search text. The checked tab is saved in the
 * "UserInfo" preferences before leaving and restored in onResume.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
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

/**
 * 健康活动的Activity
 */
public class HealthActivity extends BaseActivity {
    /**
     * Starts true so the first onResume, which follows initData's own load, only clears it instead
     * of loading again.
     */
    private boolean isFirst=true;
    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;
    private EditText searchEdit;
    /**
     * Left-hand search icon, set only while the search box is empty; cleanDrawable is the
     * right-hand clear icon, set only while it has text, so at most one of the two is non-null.
     */
    private Drawable searrchDrawable;
    private Drawable cleanDrawable;
    private RadioGroup radioGroup;
    private Button btn_signed;
    private Button btn_sign;
    private Button btn_finished;
    private PullToRefreshListView pullToRefreshlistView;
    private Adapter adapter;
    private ListView listview;
    /**
     * The "UserInfo" preferences, which hold jmid and token and the saved tab index under
     * "buttonSwitch".
     */
    private SharedPreferences sp;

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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        btn_signed = (Button) findViewById(R.id.btn_all);
        btn_sign = (Button) findViewById(R.id.btn_apply);
        btn_finished = (Button) findViewById(R.id.btn_finished);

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
                // The refreshable list reports positions one higher than the adapter index, so
                // tapped position 1 is adapter item 0.
                JkhdList jkhd = (JkhdList) adapter.getItem(position - 1);
                String jhzt = jkhd.getJhzt();
                // 存储当前处于哪一布局，用于退回返回时
                int buttonpos=0;
                // buttonpos becomes the 1-based index of the checked child, or stays 0 if none is
                // checked; onResume maps 1, 2 and 3 to btn_signed, btn_sign and btn_finished, so
                // the group's child order must match that mapping.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    if (rb.isChecked()){
                        buttonpos=i+1;
                        // 处于哪一个布局
                    }
                }

                // Saved before leaving so that onResume can re-click the same tab and reload it
                // when the user comes back.
                SharedPreferences.Editor editor=sp.edit();
                editor.putInt("buttonSwitch", buttonpos);
                editor.commit();
                // parseInt throws if jhzt is null or not a number; any value other than 1, 2 or 3
                // opens nothing.
                switch (Integer.parseInt(jhzt)) {
                    case 1:
                    case 2://点击进入活动详情
                        Intent intent = new Intent(HealthActivity.this, HealthDetailActivity.class);//健康活动详情
                        intent.putExtra("jkhdId", jkhd.getId());//健康活动的id
                        intent.putExtra("jhzt", jkhd.getJhzt());
                        intent.putExtra("bmzt", jkhd.getBmzt());
                        intent.putExtra("zhuantai", 2);
                        startActivity(intent);
                        break;
                    case 3://点击进入历史活动
                        Intent intent1 = new Intent(HealthActivity.this, HealthLectureHistoryTwoActivity.class);
                        Bundle bundle = new Bundle();
                        // The history screen reads the id under the key "jjjhid", unlike the
                        // detail screen's "jkhdId" extra.
                        bundle.putString("jjjhid", jkhd.getId());
                        bundle.putString("jhzt", jkhd.getJhzt());
                        intent1.putExtras(bundle);
                        startActivity(intent1);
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
                // Example: typing the first character swaps the search icon for the clear icon,
                // and deleting the last one swaps them back.
                if (TextUtils.isEmpty(s.toString())) {
                    cleanDrawable = null;
                    searrchDrawable = ContextCompat.getDrawable(HealthActivity.this, R.drawable.common_search);
                } else {
                    cleanDrawable = ContextCompat.getDrawable(HealthActivity.this, R.drawable.my_resident_del);
                    searrchDrawable = null;
                }
                searchEdit.setCompoundDrawablesWithIntrinsicBounds(searrchDrawable, null, cleanDrawable, null);
            }
        });

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only a finger lift counts, and only while the clear icon is showing.
                if (cleanDrawable != null && action == MotionEvent.ACTION_UP) {//清除
                    // The hit zone runs from the start of the right compound drawable to the inner
                    // edge of the right padding; for width 300, total right padding 60 and right
                    // padding 10, x must lie between 240 and 290.
                    boolean isClean = (event.getX() > (searchEdit.getWidth() - searchEdit.getTotalPaddingRight()))
                            && (event.getX() < ((searchEdit.getWidth() - searchEdit.getPaddingRight())));
                    if (isClean) {
                        searchEdit.setText("");
                        // Turning the lift into a cancel keeps the EditText from also treating it
                        // as a tap after the text is cleared.
                        event.setAction(MotionEvent.ACTION_CANCEL);//以保证一次只有一个动作执行
                    }
                }
                // Returning false lets the EditText go on with its normal touch handling, such as
                // moving the cursor.
                return false;
            }
        });

        //根据按下键盘上的键即键码值进行判断
        searchEdit.setOnKeyListener(onKeyListener);
    }
    // 键盘键被按下时

    // 控件处理完事件后，是否继续传递事件给控件层次中其它控件（即父控件），false代表允许传递，否则不允许传递
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        // Only Enter is handled: on key down it hides the keyboard and re-clicks the checked tab,
        // so the search runs on that tab's list, and it returns true to consume the event. Enter's
        // key up and all other keys return false.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 如果不是回车键则退出
            boolean flag=false;
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                return flag;
            }
            // 只处理按下动作
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) HealthActivity.this.getSystemService(HealthActivity.this.INPUT_METHOD_SERVICE);
                if (imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    if (rb.isChecked()){
                        rb.performClick();
                    }
                }
                flag=true;
            }
            return flag;
        }

    };



    @Override
    protected void onResume() {
        super.onResume();
        // Credentials are read again here, because they may have changed while another screen was
        // open.
        if (!isFirst){
            sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            jmid = sp.getString("jmid", null);
            token = sp.getString("token", "");
            int buttonSwitch = sp.getInt("buttonSwitch",0);
            // 0 means no tab was saved, so the list is not reloaded.
            switch (buttonSwitch){
                case 0:
                    break;
                case 1:
                    btn_signed.performClick();
                    break;
                case 2:
                    btn_sign.performClick();
                    break;
                case 3:
                    btn_finished.performClick();
                    break;
            }
        }else {
            isFirst=false;
        }
    }

    /**
     * Shared by all three tab buttons; each case loads its list with the current search text,
     * keeps only matching items, and passes a tab type of 1, 2 or 3 to the adapter.
     */
    private class BtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final String search = searchEdit.getText().toString();
            switch (v.getId()) {
                case R.id.btn_all://已报名
                    // Registered tab: uses the token-based resident endpoint and keeps only items
                    // whose bmzt is "1"; items with an empty bmzt are dropped.
                    getJMActivityList(token, "sign", search, new ResultData<JkhdList>() {
                        @Override
                        public void setData(List<JkhdList> data) {
                            dismissProgress();
                            List<JkhdList> list = new ArrayList<>();
                            for (JkhdList jkhd : data) {
                                if (!TextUtils.isEmpty(jkhd.getBmzt())) {
                                    String bmzt = jkhd.getBmzt();
                                    if ("1".equals(bmzt)) {
                                        list.add(jkhd);
                                    }
                                }
                            }
                            adapter.setList(list, 1);
                            if (pullToRefreshlistView.isRefreshing()) {
                                pullToRefreshlistView.onRefreshComplete();
                            }

                        }
                    });
                    break;
                case R.id.btn_apply://未报名
                    // Not-registered tab: asks for jhzt "1" with the resident id and keeps only
                    // items whose bmzt is "0".
                    getActivityList("1", jmid, search, new ResultData<JkhdList>() {
                        @Override
                        public void setData(List<JkhdList> data) {
                            dismissProgress();
                            List<JkhdList> list = new ArrayList<JkhdList>();
                            for (JkhdList jkhd : data) {
                                if (!TextUtils.isEmpty(jkhd.getBmzt())) {
                                    String bmzt = jkhd.getBmzt();
                                    if ("0".equals(bmzt)) {
                                        list.add(jkhd);
                                    }
                                }
                            }
                            adapter.setList(list, 2);
                            if (pullToRefreshlistView.isRefreshing()) {
                                pullToRefreshlistView.onRefreshComplete();
                            }
                        }
                    });
                    break;
                case R.id.btn_finished://已结束
                    // Finished tab: the jhzt value is sent as given; every item with jhzt "3" is
                    // kept, and items with jhzt "2" are kept only when bmzt is "0".
                    getActivityList("2%233", jmid, search, new ResultData<JkhdList>() {
                                @Override
                                public void setData(List<JkhdList> data) {
                                    dismissProgress();
                                    List<JkhdList> list = new ArrayList<JkhdList>();
                                    for (JkhdList jkhd : data) {
                                        if ("3".equals(jkhd.getJhzt())) {
                                            list.add(jkhd);
                                        }
                                        if ("2".equals(jkhd.getJhzt()) && !TextUtils.isEmpty(jkhd.getBmzt())) {
                                            String bmzt = jkhd.getBmzt();
                                            if ("0".equals(bmzt)) {
                                                list.add(jkhd);
                                            }
                                        }
                                    }
                                    adapter.setList(list, 3);
                                    if (pullToRefreshlistView.isRefreshing()) {
                                        pullToRefreshlistView.onRefreshComplete();
                                    }
                                }
                            }

                    );
                    break;

            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Loads credentials and then shows the registered tab, so btn_signed must already have
        // been found in initView.
        sp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        jmid = sp.getString("jmid", null);
        token = sp.getString("token", "");
        btn_signed.performClick();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("健康活动");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        // Back opens MainActivity and closes this screen rather than returning through the back
        // stack.
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initPTRListView() {
        pullToRefreshlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
                // Refresh reuses the checked tab's loader; since isRefreshing is true by then, the
                // loaders skip the progress dialog and complete the refresh when done.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    if (rb.isChecked()){
                        rb.performClick();
                    }
                }

            }
        });

        // Refreshing is allowed only by pulling from the top, and the list cannot scroll while a
        // refresh runs.
        pullToRefreshlistView.setScrollingWhileRefreshingEnabled(false);
        pullToRefreshlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

    }

    /**
     * The type set with each list decides which status badge initView draws; at its initial -1 no
     * badge is set.
     */
    private class Adapter extends BaseAdapter<JkhdList> {

        private List<JkhdList> data = new ArrayList<>();
        private int type = -1;

        /**
         * Keeps the given list itself, not a copy, and redraws at once.
         */
        public void setList(List<JkhdList> data, int type) {
            this.data = data;
            this.type = type;
            this.notifyDataSetChanged();
        }

        @Override
        public List<JkhdList> getItems() {
            return data;
        }

        @Override
        protected View getLayout(int itemViewType, int position) {
            return HealthActivity.this.inflate(R.layout.health_activity_item);
        }

        @Override
        protected void initView(int position, int itemViewType, View v, ViewGroup parent, JkhdList item) {
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView content = (TextView) v.findViewById(R.id.content);
            TextView time = (TextView) v.findViewById(R.id.time);
            TextView addr = (TextView) v.findViewById(R.id.addr);
            ImageView state = (ImageView) v.findViewById(R.id.state);

            judgeEmpty(title, item.getJhmc());
            judgeEmpty(addr, item.getJjdd());
            judgeEmpty(content, item.getZtmc());
            // The first 10 characters of each time are shown, so both must be at least that long;
            // if either is empty the time line is blank.
            if (!TextUtils.isEmpty(item.getJhkssj()) && !TextUtils.isEmpty(item.getJhjssj())) {
                String startdata = item.getJhkssj().substring(0, 10);
                String enddata = item.getJhjssj().substring(0, 10);
                time.setText(startdata + "至" + enddata);
            } else {
                time.setText("");
            }
            // Type 1 shows a registered or ongoing badge, type 2 always shows a sign-up badge, and
            // type 3 shows finished or ongoing; the badge is clickable only in the type 2 and jhzt
            // "3" cases.
            switch (type) {
                case 1:
                    if ("1".equals(item.getJhzt())) {
                        state.setBackgroundResource(R.drawable.health_activity_signed);
                    }
                    if ("2".equals(item.getJhzt())) {
                        state.setBackgroundResource(R.drawable.health_activity_ongoing);
                    }
                    state.setClickable(false);
                    break;
                case 2:
                    state.setBackgroundResource(R.drawable.health_activity_sign);
                    state.setClickable(true);
                    break;
                case 3:
                    if ("3".equals(item.getJhzt())) {
                        state.setBackgroundResource(R.drawable.health_activity_finished);
                        state.setClickable(true);
                    }
                    if ("2".equals(item.getJhzt())) {
                        state.setBackgroundResource(R.drawable.health_activity_ongoing);
                        state.setClickable(false);
                    }
                    break;
            }
        }

        /**
         * Puts an empty string on the view for null or empty text.
         */
        private void judgeEmpty(TextView tv, String msg) {
            if (TextUtils.isEmpty(msg)) {
                tv.setText("");
            } else {
                tv.setText(msg);
            }
        }
    }

    /**
     * Resident id and login token, read from the preferences in initData and onResume, then used
     * by the tab loaders.
     */
    private String jmid;
    private String token;

    /**
     * 按条件获取活动列表
     *
     * @param jhzt       活动状态
     * @param jmid       居民ID
     * @param resultData
     */
    private void getActivityList(final String jhzt, String jmid, String search, ResultData<JkhdList> resultData) {
        // A pull-to-refresh already shows its own indicator, so the dialog is shown only for tab
        // clicks and searches.
        if (!pullToRefreshlistView.isRefreshing()) {
            showProgress("网络加载中...");
        }
        // rp=999 is the first query parameter, so the optional ones can all start with '&'; for
        // jhzt "1", jmid "42" and search "a b" the query becomes
        // ?rp=999&jhzt=1&jmid=42&search=a%20b.
        String url = App.getUrl() + "jkzsk/jkhdList" + "?rp=999";
        if (!TextUtils.isEmpty(jhzt)) {
            url += "&jhzt=" + jhzt;
        }
        if (!TextUtils.isEmpty(jmid)) {
            url += "&" + "jmid=" + jmid;
        }
        if (!TextUtils.isEmpty(search)) {
            url += "&" + "search=" + Uri.encode(search);
        }

        final ResultData<JkhdList> resultData2 = resultData;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<JkhdList> data = new ArrayList<>();
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    // Any code other than "0" still calls the callback, but with an empty list, so
                    // the tab shows no items.
                    if ("0".equals(code)) {
                        JSONObject result2 = object.optJSONObject("result");
                        JSONArray list = result2.optJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            // Each array element is read as a JSON string and mapped onto JkhdList
                            // by Gson.
                            String msg = list.getString(i);
                            Gson gson = new Gson();//创建json解析对象
                            JkhdList jkhdList = gson.fromJson(msg, JkhdList.class);
                            data.add(jkhdList);
                        }
                    }
                    resultData2.setData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a failed request only a log line is written and resultData is never called;
                // onFinished still closes the dialog and the refresh.
                Log.e("TTTG", "getActivityListError:" + throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after success or failure, so the dialog and refresh indicator never stay up
                // even when setData was not reached.
                dismissProgress();
                if (pullToRefreshlistView.isRefreshing()) {
                    pullToRefreshlistView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 按条件获取居民端活动列表
     *
     * @param token      用户凭证
     * @param sign
     * @param resultData
     */
    private void getJMActivityList(String token, String sign, String search, ResultData<JkhdList> resultData) {
        if (!pullToRefreshlistView.isRefreshing()) {
            showProgress("网络加载中...");
        }
        // Token and sign go in the path, so search is the only query parameter and starts with
        // '?'.
        String url = App.getUrl() + "jkzsk/" + token + "/" + sign + "/jmJkhdList";
        if (!TextUtils.isEmpty(search)) {
            url = url + "?" + "search=" + Uri.encode(search);
        }

        final ResultData<JkhdList> resultData2 = resultData;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<JkhdList> data = new ArrayList<>();
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    // Same response handling as getActivityList: code "0" yields the parsed items,
                    // any other code an empty list.
                    if ("0".equals(code)) {
                        JSONObject result2 = object.optJSONObject("result");
                        JSONArray list = result2.optJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            String msg = list.getString(i);
                            Gson gson = new Gson();//创建json解析对象
                            JkhdList jkhdList = gson.fromJson(msg, JkhdList.class);
                            data.add(jkhdList);
                        }
                    }
                    resultData2.setData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("TTTG", "getJMActivityListError:" + throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                dismissProgress();
                if (pullToRefreshlistView.isRefreshing()) {
                    pullToRefreshlistView.onRefreshComplete();
                }
            }
        });
    }

}
