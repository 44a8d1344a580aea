/*
 * Lists the people returned by the server's gzrList endpoint and opens a person's record status
 * screen when a row is tapped. initData reads the token from the UserInfo preferences and calls
 * refreshList. refreshList clears the shared list field and asks getGuanZhuRen for page 1. The
 * callback swaps in the parsed list, and the inner Adapter, which reads that same field through
 * getItems, draws each row with a sex icon, binding status and masked ID number. Later resumes and
 * pull-to-refresh reload through getGuanZhuRen, while the title back button and the back key
 * return to MainActivity.
 */
package com.obmevo.palmhealth.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Attention;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenu;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuListView;
import com.wn.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康档案 的 listview
 */

@SuppressLint("InlinedApi")
public class HealthRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView ib_back;
    /**
     * Backing data for the adapter. refreshList and the fetch callbacks replace this reference
     * rather than filling it, and Adapter.getItems returns the field itself, so whatever list was
     * last assigned is what gets drawn.
     */
    private List<Attention> list;
    private TextView tv_title;
    private ImageView iv_right;
    private SharedPreferences sp;
    private String token;
    private String isLogin;
    /**
     * jmid through grdabz are overwritten for each JSON entry in getGuanZhuRen's parse loop, so
     * after a load they hold the last entry's values. Rows take their data from the Attention
     * objects, not from these fields.
     */
    private String jmid;
    private String xm;
    private String sfzh;
    private String xb;
    private String nl;
    private String grdabz;
    private SwipeMenuListView listView;
    private Adapter adapter;
    /**
     * When false, row taps are ignored. It is changed only through setListSwipe.
     */
    private boolean listSwipe = true;
    /**
     * True until the first onResume, which skips reloading because initData has already started a
     * load.
     */
    private boolean isFirst = true;

    /**
     * pageIndex stays 1 in the shown code. pageSize is sent as rp and grows by 4 on every
     * pull-to-refresh, e.g. 999, then 1003, then 1007, and refreshList reuses the grown value.
     */
    int pageIndex = 1;
    int pageSize = 999;

    private SwipeRefreshLayout mSwipeLayout;

    private final static int REFRESH_COMPLETE = 0X110;

    /**
     * Query map for pull-to-refresh loads, rebuilt each time the refresh message is handled.
     */
    private HashMap<String, Object> map;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs 2000 ms after onRefresh posts REFRESH_COMPLETE. It starts a new fetch and
                // hides the spinner at once, before the response arrives, so the rows change only
                // when the callback fires.
                case REFRESH_COMPLETE:
                    map = new HashMap<>();
                    showToast("数据刷新完成");
                    pageSize = pageSize+4;
                    map.put("nlBegin", 0);
                    map.put("page", pageIndex);
                    map.put("rp", pageSize);
                    getGuanZhuRen(token, "sign", map, new ResultData<Attention>() {
                        @Override
                        public void setData(List<Attention> aData) {
                            list = aData;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_health_record;
    }

    /**
     * Controls whether tapping a row opens HealthRecordStateActivity.
     */
    public void setListSwipe(boolean ret) {
        this.listSwipe = ret;
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void initView() {
        super.initView();
        initTitle();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        listView = (SwipeMenuListView) findViewById(R.id.listview);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listSwipe) {
                        if("zhoushanjiankang".equals("zhoushanjiankang")){
                            SharedPreferences sp = getSharedPreferences("UserInfo", 0);
                            SharedPreferences.Editor editor = sp.edit();
                            // commit writes synchronously, so openNext is stored before the next
                            // screen starts.
                            editor.putString("openNext", "HealthRecordActivity");
                            editor.commit();
                        }
                    Attention attention = (Attention) adapter.getItem(position);

                    // The jmid extra carries the Attention id, which getGuanZhuRen filled from the
                    // JSON jmid field. The zt extra passes the raw status text, including "null".
                    Intent intent = new Intent(HealthRecordActivity.this, HealthRecordStateActivity.class);
                    intent.putExtra("grdabz", attention.getGrdabz());
                    intent.putExtra("name", attention.getName());
                    intent.putExtra("xb", attention.getXb());
                    intent.putExtra("jmid", attention.getId());
                    intent.putExtra("sfzh", attention.getSfzh());
                    intent.putExtra("zt", attention.getZt());
                    startActivity(intent);
                    if("wandinjiankang".equals("zhoushanjiankang")){
                        // 开通完就关闭此页面
                        finish();
                    }
                }
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            }
        });
        // 实例化各种操控事件

        listView.setOpenInterpolator(new AccelerateInterpolator());
        listView.setCloseInterpolator(new AccelerateInterpolator());
        // refreshList calls notifyDataSetChanged on this adapter, so it has to be set before any
        // load.
        adapter = new Adapter();
        listView.setAdapter(adapter);
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // token defaults to an empty string and is put directly into the request path by
        // getGuanZhuRen.
        token = sp.getString("token", "");
        isLogin = sp.getString("isLogin", "no");
        // Created before refreshList, which calls clear on it.
        list = new ArrayList<>();
        // App.gotoLogin is called when isLogin is not "yes" (default "no"). The method still goes
        // on to request the list with whatever token is stored.
        if (!"yes".equals(isLogin)) {
            App.gotoLogin(this);
        }
        refreshList();
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        ib_back = (ImageView) findViewById(R.id.ib_back);
        tv_title.setText("健康档案");
        // INVISIBLE rather than GONE, so the icon keeps its space in the title bar.
        iv_right.setVisibility(View.INVISIBLE);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("zhoushanjiankang".equals("zhoushanjiankang")){
                    goBack();
                }else {
                    finish();
                }
            }
        });
    }

    private class Adapter extends BaseAdapter<Attention> {

        @Override
        protected View getLayout(int viewType, int position) {
            // Inflates a new row without a parent on every call.
            return LayoutInflater.from(HealthRecordActivity.this).inflate(R.layout.my_attention_list_item, null);
        }

        @Override
        protected void initView(int position, int viewType, View v, ViewGroup parent, Attention bean) {
            ImageView head = (ImageView) v.findViewById(R.id.head);

            TextView name = (TextView) v.findViewById(R.id.name);
            ImageView recordImage = (ImageView) v.findViewById(R.id.record_image);
            TextView recordZt = (TextView) v.findViewById(R.id.record_zt);
            TextView sfzhTv = (TextView) v.findViewById(R.id.sfzh_tv);
            TextView archives_state = (TextView) v.findViewById(R.id.archives_state);
            TextView icon = (TextView) v.findViewById(R.id.swipe_icon);
            // Cleared on each bind so that only a rejected status (zt "2") shows the 再次开通 text.
            archives_state.setText("");

            // A missing or empty xb selects mine_head_girl. Otherwise xb must be an integer string,
            // or parseInt throws. 1 selects mine_head and any other number selects mine_head_girl.
            if (!TextUtils.isEmpty(bean.getXb()) && Integer.parseInt(bean.getXb()) == 1) {
                head.setImageResource(R.drawable.mine_head);
            } else {
                head.setImageResource(R.drawable.mine_head_girl);
            }
            name.setText(bean.getName());
            // A grdabz other than the text "null" counts as bound. org.json turns a JSON null into
            // "null", while an absent grdabz arrives from optString as "" and so also counts as
            // bound. Without a record number, zt picks the state: 0 is bound, 1 is under review
            // and 2 is rejected. A "null" zt with an empty name, or any other zt, hides the status
            // icon and text.
            if (!bean.getGrdabz().equals("null")) {
                recordZt.setText("绑定成功");
                recordImage.setBackgroundResource(R.drawable.binding_success);
            } else {
                if (bean.getZt().equals("null") && TextUtils.isEmpty(bean.getName())) {
                    recordImage.setVisibility(View.GONE);
                    recordZt.setVisibility(View.GONE);
                } else {
                    if (bean.getZt().equals("0")) {
                        recordZt.setText("绑定成功");
                        recordImage.setBackgroundResource(R.drawable.binding_success);
                    } else if (bean.getZt().equals("1")) {
                        recordZt.setText("审核中");
                        recordImage.setBackgroundResource(R.drawable.approve_ing);
                    } else if (bean.getZt().equals("2")) {
                        recordZt.setText("驳回");
                        recordImage.setBackgroundResource(R.drawable.approve_reject);
                        archives_state.setText("再次开通");
                    } else {
                        recordImage.setVisibility(View.GONE);
                        recordZt.setVisibility(View.GONE);
                    }
                }
            }

            // Keeps the first 3 and last 4 characters with 11 stars between them. For example, an
            // 18-character number keeps indexes 0–2 and 14–17 and stays 18 long. A value shorter
            // than 4 characters makes substring throw.
            String sfzh = bean.getSfzh().substring(0, 3) + "***********" + bean.getSfzh().substring(bean.getSfzh().length()-4, bean.getSfzh().length());
            sfzhTv.setText("身份证：" + sfzh);
        }

        @Override
        public List<Attention> getItems() {
            // Returns the live field, so reassignments of list by the fetch callbacks take effect
            // on the next redraw.
            return list;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume after the first one reloads, so changes made on screens opened from here
        // appear when this screen comes back.
        if (!isFirst) {
            refreshList();
        }
        isFirst = false;
    }

    private void refreshList() {
        // The list is cleared and redrawn right away, so it shows empty until the callback swaps
        // in new data. If the response has no result object or the request fails, it stays empty.
        list.clear();
        HashMap<String, Object> condition = new HashMap<>();
        condition.put("nlBegin", 0);
        condition.put("page", 1);
        // Always requests page 1, with rp set to the current pageSize.
        condition.put("rp", pageSize);
        getGuanZhuRen(token, "sign", condition, new ResultData<Attention>() {
            @Override
            public void setData(List<Attention> aData) {

                list = aData;
                adapter.notifyDataSetChanged();
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取关注人列表
     */
    private void getGuanZhuRen(String token, String sign, HashMap<String, Object> map, final ResultData<Attention> resultData) {
        // token and sign go into the path. Each present key is appended with a leading &, so the
        // query begins "?&nlBegin=". Keys are always appended in the order nlBegin, rp, page,
        // whatever order the map holds them in.
        String url = App.getUrl() + "yhzx/" + token + "/" + sign + "/gzrList?";
        if (map.get("nlBegin") != null) {
            url = url + "&nlBegin=" + map.get("nlBegin");
        }
        if (map.get("rp") != null) {
            url = url + "&rp=" + map.get("rp");
        }
        if (map.get("page") != null) {
            url = url + "&page=" + map.get("page");
        }
        // The same map is also handed to DataLoader through setParams, and the request is sent
        // with loadGET.
        new DataLoader(this).setUrl(url).setParams(map)
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    private String zt;

                    @Override
                    public void onSuccess(DataLoader dataLoader, String result) {
                        try {
                            // A new local list for each response. It reaches the caller only when
                            // result is an object, so a response without one leaves the caller's
                            // list unchanged.
                            List<Attention> list = new ArrayList<Attention>();
                            JSONObject object = new JSONObject(result);
                            JSONObject result2 = object.optJSONObject("result");
                            if (result2 != null && !"".equals(result2)) {
                                JSONArray jsonArray = result2.optJSONArray("list");

                                // Each entry must carry jmid, xm, zt, sfzh, xb and nl. getString
                                // throws JSONException for a missing one, which drops the whole
                                // response and shows 数据加载失败. grdabz is optional and becomes ""
                                // when absent.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    jmid = obj.getString("jmid");
                                    xm = obj.getString("xm");
                                    zt = obj.getString("zt");
                                    sfzh = obj.getString("sfzh");
                                    xb = obj.getString("xb");
                                    nl = obj.getString("nl");
                                    grdabz = obj.optString("grdabz");
                                    Attention attention = new Attention();
                                    attention.setId(jmid);
                                    attention.setName(xm);
                                    attention.setZt(zt);
                                    attention.setSfzh(sfzh);
                                    attention.setXb(xb);
                                    attention.setNl(nl);
                                    attention.setGrdabz(grdabz);
                                    list.add(attention);
                                }

                                resultData.setData(list);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("数据加载失败");
                        }
                    }
                }).setOnFailure(new DataLoader.onFailureListener() {
            @Override
            public void onFailure(DataLoader dataLoader, HttpException error, String msg) {
                // Network failures are only logged, and the caller's callback is not invoked.
                Log.e("TTTG", "HealthRecordActivity-error:" + msg);
            }
        }).loadGET();

    }



    /**
     * Requests ylsjhm and then opens BindPhoneActivity2 with lxdh "1" and an empty sjhm. Both code
     * branches start the same screen, so only a JSON parse error or a network failure keeps it
     * from opening.
     */
    private void getPhone(HashMap<String, Object> map, final String sjhm) {
        String url = App.getUrl() + "yhzx/" + token + "/sign/ylsjhm?";

        new DataLoader(this).setUrl(url).setParams(map)
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    private String zt;

                    @Override
                    public void onSuccess(DataLoader dataLoader, String result) {
                        try {

                            List<Attention> list = new ArrayList<Attention>();
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            if (code == 0) {
                                JSONObject result2 = object.optJSONObject("result");
                                Intent intent = new Intent(HealthRecordActivity.this, BindPhoneActivity2.class);
                                intent.putExtra("lxdh", "1");
                                intent.putExtra("sjhm", "");
                                HealthRecordActivity.this.startActivity(intent);
                            } else {
                                Intent intent = new Intent(HealthRecordActivity.this, BindPhoneActivity2.class);
                                intent.putExtra("lxdh", "1");
                                intent.putExtra("sjhm", "");
                                HealthRecordActivity.this.startActivity(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).setOnFailure(new DataLoader.onFailureListener() {
            @Override
            public void onFailure(DataLoader dataLoader, HttpException error, String msg) {
                Log.e("TTTG", "HealthRecordActivity-error:" + msg);
            }
        }).load();


    }

    @Override
    public void onRefresh() {
        // Defers the reload by 2000 ms through mHandler. The refresh spinner keeps showing until
        // that message is handled.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
    }


    @Override
    public void onBackPressed() {
        // After super.onBackPressed, goBack also starts MainActivity.
        super.onBackPressed();
        if("zhoushanjiankang".equals("zhoushanjiankang")){
            goBack();
        }
    }
    /**
     * Returns to MainActivity by starting it and then finishing this screen.
     */
    private void goBack() {
        Intent intent = new Intent(HealthRecordActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
