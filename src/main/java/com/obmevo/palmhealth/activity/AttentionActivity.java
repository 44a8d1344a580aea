/*
 * Lists people returned by a server query. Tapping one opens one of four follow-up screens chosen
 * by the "lx" extra and passes that person's name and sfzh. refreshList builds filter values from
 * lx, and getJianChaRen turns them into a GET URL carrying the stored token. It parses the JSON
 * reply into Attention objects and hands them back through a ResultData callback, which swaps the
 * list field and redraws. The first load in initData, each later onResume and each pull-to-refresh
 * all go through refreshList. The back button and the system back key start the screen matching
 * lx, without extras, then close this one.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * 其他关注
 */
public class AttentionActivity extends BaseActivity {
    private TextView tv_title, tv_standard;
    private ImageView iv_right;
    private ImageButton ib_back;
    private Adapter adapter;
    private SwipeMenuListView listView;
    private List<Attention> list;

    /**
     * When false, item taps are ignored. It is also read once in initView to decide whether the
     * swipe listener is attached, so setListSwipe called later only affects taps.
     */
    private boolean listSwipe = true;
    private String type;
    /**
     * Chooses both the query filter and the target screen. Only the four literal titles compared
     * below are handled; any other value, including null, matches no branch.
     */
    private String lx;
    private LinearLayout add_attention_layout;
    private String name;
    /**
     * Lets the first onResume skip its refresh, so it does not repeat the request initData already
     * made. Every later resume refetches.
     */
    private boolean isFirst = true;
    private String date;
    private int from;
    private String organization;
    private String time;
    private String jgbh;

    @Override
    protected int getLayout() {
        return R.layout.selectattention;
    }

    public void setListSwipe(boolean ret) {
        this.listSwipe = ret;
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        // lx is read before the refresh view and list are set up, because refreshList and every
        // click handler depend on it.
        lx = intent.getStringExtra("lx");
        initPTRScrollView();
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_standard = (TextView) findViewById(R.id.tv_standard);
        listView = (SwipeMenuListView) findViewById(R.id.listview);
        add_attention_layout = (LinearLayout) findViewById(R.id.add_attention_layout);
        add_attention_layout.setVisibility(View.GONE);
        iv_right.setVisibility(View.GONE);
        tv_standard.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning here skips both navigation and finish, so the screen stays open.
                if (!listSwipe) {
                    return;
                }
                // position indexes the current list field, which the latest server reply may have
                // replaced.
                name = list.get(position).getName();
                if ("孕期健康指导".equals(lx)) {
                    Intent intent1 = new Intent(AttentionActivity.this, GestationGuideActivity.class);
                    intent1.putExtra("name",name);
                    intent1.putExtra("sfzh", list.get(position).getSfzh());
                    startActivity(intent1);
                } else if ("发育评估".equals(lx)) {
                    Intent intent1 = new Intent(AttentionActivity.this, DevelopmentTestActivity.class);
                    intent1.putExtra("name",name);
                    intent1.putExtra("sfzh", list.get(position).getSfzh());
                    startActivity(intent1);
                } else if ("肥胖评估".equals(lx)) {
                    Intent intent1 = new Intent(AttentionActivity.this, WeightDetectionActivity.class);
                    intent1.putExtra("name",name);
                    intent1.putExtra("sfzh", list.get(position).getSfzh());
                    startActivity(intent1);
                } else if ("孕期体重评测".equals(lx)) {
                    Intent intent1 = new Intent(AttentionActivity.this, GestationWeightTestActivity.class);
                    intent1.putExtra("name",name);
                    intent1.putExtra("sfzh", list.get(position).getSfzh());
                    startActivity(intent1);
                }
                // finish runs for every tap that passes the listSwipe check. A tap with an lx
                // matching none of the four titles therefore just closes the screen.
                finish();
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
            }
        });
        listView.setOpenInterpolator(new AccelerateInterpolator());
        listView.setCloseInterpolator(new AccelerateInterpolator());
        adapter = new Adapter();
        listView.setAdapter(adapter);
        // Checked once at setup; changing listSwipe afterwards neither adds nor removes this
        // listener.
        if (listSwipe) {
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
                // The target screen is started without the name and sfzh extras that the item tap
                // passes.
                if ("孕期健康指导".equals(lx)) {
                    Intent intent1 = new Intent(AttentionActivity.this, GestationGuideActivity.class);
                    startActivity(intent1);
                } else if ("发育评估".equals(lx)) {
                    Intent intent1 = new Intent(AttentionActivity.this, DevelopmentTestActivity.class);
                    startActivity(intent1);
                } else if ("肥胖评估".equals(lx)) {
                    Intent intent1 = new Intent(AttentionActivity.this, WeightDetectionActivity.class);
                    startActivity(intent1);
                } else if ("孕期体重评测".equals(lx)) {
                    startActivity(new Intent(AttentionActivity.this, GestationWeightTestActivity.class));
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the ib_back handler. super.onBackPressed is not called, so only the explicit
        // finish closes this screen.
        if ("孕期健康指导".equals(lx)) {
            Intent intent = new Intent(AttentionActivity.this, GestationGuideActivity.class);
            startActivity(intent);
        } else if ("发育评估".equals(lx)) {
            Intent intent = new Intent(AttentionActivity.this, DevelopmentTestActivity.class);
            startActivity(intent);
        } else if ("肥胖评估".equals(lx)) {
            Intent intent = new Intent(AttentionActivity.this, WeightDetectionActivity.class);
            startActivity(intent);
        } else if ("孕期体重评测".equals(lx)) {
            startActivity(new Intent(AttentionActivity.this, GestationWeightTestActivity.class));
        }
        finish();
    }

    private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;

    private void initPTRScrollView() {
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        // Only a pull from the top starts a refresh, and scrolling is locked until
        // onRefreshComplete is called.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshList();
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
    }

    @Override
    protected void initData() {
        super.initData();
        // The list must exist before refreshList, whose first step is list.clear().
        list = new ArrayList<>();
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirst) {
            refreshList();
        }
        isFirst = false;
    }

    private void refreshList() {
        // Clearing first and notifying at the end of this method shows an empty list until the
        // asynchronous xUtils reply arrives.
        list.clear();
        HashMap<String, Object> condition = new HashMap<>();
        // Each lx produces its own filter map. For example, "孕期体重评测" gives xb=2, nlBegin=16,
        // rp=999 and page=1, and "发育评估" gives nlEnd=6 and rp=999. An lx matching no branch leaves
        // the map empty, so the request carries no filters.
        if ("孕期健康指导".equals(lx) || "孕期体重评测".equals(lx)) {
            condition.clear();
            condition.put("xb", 2);
            condition.put("nlBegin", 16);
            condition.put("rp", 999);
            condition.put("page", 1);
        } else if ("发育评估".equals(lx)) {
            condition.clear();
            condition.put("nlEnd", 6);
            condition.put("rp", 999);
        } else if ("肥胖评估".equals(lx)) {
            condition.clear();
            condition.put("rp", 999);
        }
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        String token = sp.getString("token", "");
        // The token comes from the "UserInfo" preferences and becomes a path segment of the
        // request URL.
        getJianChaRen(token, "sign", condition, new ResultData<Attention>() {
            @Override
            public void setData(List<Attention> data) {
                // The list field is replaced, not filled. The adapter's getItems returns the
                // field, so it renders the new list.
                list = data;
                adapter.notifyDataSetChanged();
                // Only a user pull leaves the view refreshing. The loads from initData and
                // onResume pass through without touching the indicator.
                if ((mPullRefreshScrollView.isRefreshing())) {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    private class Adapter extends BaseAdapter<Attention> {
        @Override
        protected View getLayout(int position, int index) {
            return LayoutInflater.from(AttentionActivity.this).inflate(R.layout.my_attention_list_item, null);
        }

        @Override
        protected void initView(int position, int index, View convertView, ViewGroup parentView, Attention item) {
            ImageView head = (ImageView) convertView.findViewById(R.id.head);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            ImageView recordImage = (ImageView) convertView.findViewById(R.id.record_image);
            TextView recordZt = (TextView) convertView.findViewById(R.id.record_zt);
            TextView sfzhTv = (TextView) convertView.findViewById(R.id.sfzh_tv);
            TextView icon = (TextView) convertView.findViewById(R.id.swipe_icon);
            TextView archives_state = (TextView) convertView.findViewById(R.id.archives_state);
            // These resets run on every bind, so a reused row does not keep another person's
            // status text or background.
            icon.setBackgroundColor(0xffffffff);
            archives_state.setText("");
            archives_state.setVisibility(View.GONE);
            int tag = position%4;
            switch (tag) {
                case 0:

                    break;
                default:
            }
            name.setText(item.getName());
            // getZt() is compared with the literal text "null" as well as "0", "1" and "2". Any
            // other value hides the status image and text.
            if (item.getZt().equals("null") && TextUtils.isEmpty(item.getName())) {
                recordImage.setVisibility(View.GONE);
                recordZt.setVisibility(View.GONE);
            } else if (item.getZt().equals("0")) {
                recordZt.setText("绑定成功");
                recordImage.setBackgroundResource(R.drawable.binding_success);
            } else if (item.getZt().equals("1")) {
                recordZt.setText("审核中");
                recordImage.setBackgroundResource(R.drawable.approve_ing);
            } else if (item.getZt().equals("2")) {
                recordZt.setText("驳回");
                recordImage.setBackgroundResource(R.drawable.approve_reject);
                archives_state.setText("再次开通");
            } else {
                recordImage.setVisibility(View.GONE);
                recordZt.setVisibility(View.GONE);
            }
            // Hides both status views on every row after the zt branch above has set their text
            // and image.
            recordImage.setVisibility(View.GONE);
            recordZt.setVisibility(View.GONE);

            // xb must be numeric text. "1" gives the boy avatar and any other number gives the
            // girl avatar. A missing xb arrives as "" through optString and gives the girl avatar.
            if (!TextUtils.isEmpty(item.getXb()) && Integer.parseInt(item.getXb()) == 1) {
                head.setImageResource(R.drawable.mine_head);
            } else {
                head.setImageResource(R.drawable.mine_head_girl);
            }
            // Keeps the first 3 and last 4 characters with 11 asterisks between them. For an
            // 18-character sfzh this is substring(0, 3) plus substring(14, 18). A value shorter
            // than 4 characters makes substring throw.
            String sfzh = (item.getSfzh().substring(0, 3) + "***********" + item.getSfzh().substring(item.getSfzh().length() - 4, item.getSfzh().length()));
            sfzhTv.setText("身份证：" + sfzh);
            //档案状态
            archives_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public List<Attention> getItems() {
            // Returns whatever list the field holds now, so replacements made in refreshList's
            // callback are picked up.
            return list;
        }
    }

    /**
     * Scales dp by the display density and truncates. For example, 10 dp at density 2.0 gives 20
     * px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void getJianChaRen(String token, String sign, HashMap<String, Object> map, final ResultData<Attention> resultData) {
        // Only nlBegin, nlEnd, xb and rp are read from the map, always in that order and
        // unencoded. For "发育评估" the tail is "gzrList?&nlEnd=6&rp=999".
        String url = App.getUrl() + "yhzx/" + token + "/" + sign + "/gzrList?";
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

        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    List<Attention> data = new ArrayList<Attention>();
                    JSONObject jb = new JSONObject(s);
                    // If "result" or "list" is missing, get throws JSONException, handled below.
                    JSONObject js = jb.getJSONObject("result");
                    JSONArray ja = js.getJSONArray("list");
                    // Rows are added in the server's order; an empty "list" array yields an empty
                    // list passed to setData.
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jsonObject = (JSONObject) ja.get(i);
                        Attention attention = new Attention();
                        // getString throws when jmid, xm, sfzh, zt or nl is absent. That drops the
                        // whole response and setData gets an empty list. xb uses optString and
                        // becomes "" when missing.
                        attention.setId(jsonObject.getString("jmid"));
                        attention.setName(jsonObject.getString("xm"));
                        attention.setSfzh(jsonObject.getString("sfzh"));
                        attention.setXb(jsonObject.optString("xb"));
                        attention.setZt(jsonObject.getString("zt"));
                        attention.setNl(jsonObject.getString("nl"));
                        data.add(attention);
                    }
                    resultData.setData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultData.setData(new ArrayList<Attention>());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Failures are logged and setData gets an empty list, so the refresh completes.
                Log.e("TTTG", "getJianChaRenError:" +throwable.getMessage());
                resultData.setData(new ArrayList<Attention>());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
