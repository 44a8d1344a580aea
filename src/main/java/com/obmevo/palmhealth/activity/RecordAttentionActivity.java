/*
 * Shows the signed-in user's followed people in a pull-to-refresh list, loaded from the server
 * with the token kept in the "UserInfo" preferences. initView wires the views and click handlers,
 * initData creates the list and runs the first load, and onResume reloads on each later return.
 * refreshList builds a query map and calls getJianChaRen, which sends a GET request, parses
 * "result.list" into Attention objects and passes them back through ResultData. The callback then
 * replaces the list field and redraws the adapter. Tapping a row, while listSwipe is true, opens
 * MyRecordAcitivity with that person's fields and closes this screen.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Attention;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenu;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecordAttentionActivity extends BaseActivity {
    private LinearLayout add_attention_layout;
    private SwipeMenuListView listView;
    private Adapter adapter;
    /**
     * Data source of the adapter through getItems. refreshList clears it, and the success callback
     * swaps in a new list, so the adapter always reads whatever this field holds at draw time.
     */
    private List<Attention> list;
    private ImageButton ib_back;
    private ImageView iv_right;
    private TextView tv_title,tv_standard;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;
    /**
     * The row click handler reads this on every tap. The swipe listener check reads it only once,
     * in initView, so setListSwipe affects that registration only if called before initView.
     */
    private boolean listSwipe=true;
    private int from;
    private String lx,jgbh,type,date;//档案类别
    private String name;//姓名
    private String time;//体检时间
    private String organization;//体检机构
    @Override
    protected int getLayout() {
        return R.layout.selectattention;
    }
    public void setListSwipe(boolean ret){
        listSwipe=ret;
    }
    @Override
    protected void initView() {
        super.initView();
        lx=getIntent().getStringExtra("lx");
        initPTRScrollView();
        tv_title= (TextView) findViewById(R.id.tv_title);
        iv_right= (ImageView) findViewById(R.id.iv_right);
        ib_back= (ImageButton) findViewById(R.id.ib_back);
        tv_standard= (TextView) findViewById(R.id.tv_standard);
        listView = (SwipeMenuListView) findViewById(R.id.listview);
        add_attention_layout= (LinearLayout)findViewById(R.id.add_attention_layout);
        // The shared layout also holds an add-attention area, a right icon and a standard label,
        // and this screen hides all three.
        add_attention_layout.setVisibility(View.GONE);
        iv_right.setVisibility(View.GONE);
        tv_standard.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listSwipe){
                    // The row's id is sent as "jmid" because onSuccess filled it from the jmid
                    // key. finish() removes this screen, so going back from the record screen
                    // skips it.
                    name=list.get(position).getName();
                    Intent intent=new Intent(RecordAttentionActivity.this, MyRecordAcitivity.class);
                    intent.putExtra("name",list.get(position).getName());
                    intent.putExtra("grdabz",list.get(position).getGrdabz());
                    intent.putExtra("xb", list.get(position).getXb());
                    intent.putExtra("jmid", list.get(position).getId());
                    intent.putExtra("sfzh",list.get(position).getSfzh());
                    intent.putExtra("zt", list.get(position).getZt());
                    startActivity(intent);
                    finish();
                }
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            }
        });
        listView.setOpenInterpolator(new AccelerateInterpolator());
        listView.setCloseInterpolator(new AccelerateInterpolator());
        adapter=new Adapter();
        listView.setAdapter(adapter);
        // Registered only when listSwipe is already true here, and both callbacks are empty.
        if(listSwipe){
            listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
                @Override
                public void onSwipeStart(int position) {
                }
                @Override
                public void onSwipeEnd(int position) {
                }
            });
        }
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back press only finishes, the same as the back button.
        finish();
    }
    private void initPTRScrollView() {
        mPullRefreshScrollView= (PullToRefreshScrollView) findViewById(R.id.scrollview);
        // Only pulling down from the top starts a refresh, and that calls refreshList.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //刷新时禁止滚动
        mPullRefreshScrollView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshList();
            }
        });
        mScrollView=mPullRefreshScrollView.getRefreshableView();
    }
    @Override
    protected void initData() {
        super.initData();
        list=new ArrayList<>();
        refreshList();
    }
    /**
     * The first onResume skips the reload and leaves the first load to initData. Every later
     * onResume, for example when returning from another screen, reloads.
     */
    private boolean isFirst=true;
    public void onResume(){
        super.onResume();
        if(!isFirst){
            refreshList();
        }
        isFirst=false;
    }
    private void refreshList(){
        // The list is emptied before the request starts. The call is asynchronous, so the notify
        // at the end redraws an empty list until the response arrives.
        list.clear();
        HashMap<String, Object> condition = new HashMap<>();
        condition.clear();
        // 每页显示的记录数
        condition.put("rp", 999);
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // A missing token gives "", which leaves an empty path segment in the URL.
        String access_token = sp.getString("token", "");
        getJianChaRen(access_token,"sign",condition,new ResultData<Attention>() {
            @Override
            public void setData(List<Attention> data) {
                // Both this callback and onFinished check isRefreshing before completing, so the
                // pull-to-refresh spinner is closed only while it is active.
                list=data;
                adapter.notifyDataSetChanged();
                if (mPullRefreshScrollView.isRefreshing()) {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });
        adapter.notifyDataSetChanged();
    }
    private class Adapter extends BaseAdapter<Attention>{
        @Override
        protected View getLayout(int itemViewType, int position) {
                return LayoutInflater.from(RecordAttentionActivity.this).inflate(R.layout.my_attention_list_item,null);
        }
        @Override
        protected void initView(final int position, int itemViewType, View v, ViewGroup parent, Attention item) {
            ImageView head= (ImageView) v.findViewById(R.id.head);
            TextView name= (TextView) v.findViewById(R.id.name);
            ImageView recordImage=(ImageView)v.findViewById(R.id.record_image);//档案状态图标
            TextView recordZt=(TextView)v.findViewById(R.id.record_zt);//档案状态
            TextView sfzhTv=(TextView)v.findViewById(R.id.sfzh_tv);
            TextView archives_state=(TextView)v.findViewById(R.id.archives_state);//档案补件状态
            TextView tv_swipe_icon=((TextView)v.findViewById(R.id.swipe_icon));
            tv_swipe_icon.setBackgroundColor(Color.WHITE);
            // Cleared first so that only the rejected (zt "2") branch below shows text in this
            // view.
            archives_state.setText("");
            // The switch has only a default case, so every position takes the same path.
            switch (position%4){
                    default:
                        name.setText(item.getName());
                        // The checks run in order, and the first match wins. JSON nulls reach here
                        // as the text "null" because getString turns them into that text. For
                        // example, grdabz "123" shows bound whatever zt is. grdabz "null" with zt
                        // "1" shows the in-review label.
                        if(!item.getGrdabz().equals("null")){//自己的档案 绑定成功
                            recordZt.setText("\u7ed1\u5b9a\u6210\u529f");
                            recordImage.setBackgroundResource(R.drawable.binding_success);
                            archives_state.setVisibility(View.GONE);
                        }else if(item.getZt().equals("null")&&TextUtils.isEmpty(item.getName())){
                            recordImage.setVisibility(View.GONE);
                            recordZt.setVisibility(View.GONE);
                        }else if(item.getZt().equals("0")){//审核通过
                            recordZt.setText("\u7ed1\u5b9a\u6210\u529f");
                            recordImage.setBackgroundResource(R.drawable.binding_success);
                            archives_state.setVisibility(View.GONE);
                        }else if(item.getZt().equals("1")){
                            recordZt.setText("\u5ba1\u6838\u4e2d");
                            recordImage.setBackgroundResource(R.drawable.approve_ing);
                            archives_state.setVisibility(View.GONE);
                        }else if(item.getZt().equals("2")){
                            recordZt.setText("\u9a73\u56de");
                            recordImage.setBackgroundResource(R.drawable.approve_reject);
                            // In this branch archives_state stays visible with a re-open label,
                            // and its click listener below does nothing.
                            archives_state.setText("\u518d\u6b21\u5f00\u901a");
                        }else {
                            recordImage.setVisibility(View.GONE);
                            recordZt.setVisibility(View.GONE);
                        }
                        // xb must be numeric text or empty, because parseInt throws otherwise, and a
                        // missing xb is read as "". The value 1 selects mine_head; anything else
                        // selects mine_head_girl.
                        if(!TextUtils.isEmpty(item.getXb())&&Integer.parseInt(item.getXb())==1){
                            head.setImageResource(R.drawable.mine_head);
                        }else {
                            head.setImageResource(R.drawable.mine_head_girl);
                        }
                        // Keeps the first 3 and last 4 characters with 11 asterisks between them,
                        // whatever the length. For example, "110101199001011234" becomes
                        // "110***********1234". sfzh needs at least 4 characters, or substring
                        // throws.
                        String sfzh=item.getSfzh().substring(0,3)+"***********"+
                                item.getSfzh().substring(item.getSfzh().length()-4,item.getSfzh().length());
                        sfzhTv.setText("\u8eab\u4efd\u8bc1\uff1a"+sfzh);

                        archives_state.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        break;
            }
        }
        @Override
        public List<Attention> getItems() {
            return list;
        }
    }
    private int dp2px(int dp){
        // Scales by the screen density and truncates to int. For example, 10dp at density 2.0
        // gives 20 px, and at 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    /**
     * 网络请求接口方法（获取关注人列表）
     *
     * @param access_token
     * @param sign
     * @param resultData
     */
    private void getJianChaRen(String access_token, String sign, HashMap<String, Object> map, final
    ResultData<Attention> resultData) {
        // The token and sign are path segments, and each filter found in the map is appended as
        // "&key=value" after the "?". refreshList sets only rp, so the URL ends in
        // "gzrList?&rp=999".
        String url = App.getUrl() + "yhzx/" + access_token + "/" + sign + "/gzrList?";
        if (map.get("nlBegin") != null) {
            url += "&nlBegin=" + map.get("nlBegin");
        }
        if (map.get("nlEnd") != null) {
            url += "&nlEnd=" + map.get("nlEnd");
        }
        if (map.get("xb") != null) {
            url += "&xb=" + map.get("xb");
        }
        if (map.get("rp") != null) {
            url += "&rp=" + map.get("rp");
        }
        // 日志中隐藏token
        Log.e("TTTG", "JianChaRen-url:" + (TextUtils.isEmpty(access_token) ? url : url.replace(access_token, "***")));
        RequestParams params = new RequestParams(url);
        // The request is asynchronous. Exactly one of onSuccess, onError or onCancelled is
        // followed by onFinished.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // Errors are only logged. setData is not called, so the list stays cleared. An
                // active pull-to-refresh is completed in onFinished.
                Log.e("TTTG", "getJianChaRenError:" + arg0.getMessage());
            }
            @Override
            public void onFinished() {
                // This runs after success, error or cancellation, so the refresh indicator closes
                // even when the request fails.
                if (mPullRefreshScrollView.isRefreshing()) {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
            @Override
            public void onSuccess(String result) {
                try {
                    List<Attention> data = new ArrayList<>();
                    // The response must contain a "result" object holding a "list" array. Each
                    // entry is read with getString, so a missing key throws a JSONException, and
                    // the catch below discards the whole batch.
                    JSONArray array = new JSONObject(result).optJSONObject("result").optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.get(i);
                        Attention attention = new Attention();
                        attention.setId(obj.getString("jmid"));
                        attention.setName(obj.getString("xm"));
                        attention.setSfzh(obj.getString("sfzh"));
                        attention.setXb(obj.optString("xb"));
                        attention.setZt(obj.getString("zt"));
                        attention.setNl(obj.getString("nl"));
                        attention.setGrdabz(obj.getString("grdabz"));
                        data.add(attention);
                    }
                    // Called only after every entry has parsed, so the screen gets either the full
                    // list or nothing. One bad entry leaves the list cleared.
                    resultData.setData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
