/*
 * Shows the signed-in user's followed people as a swipeable list and reloads it on return to the
 * screen and on pull-to-refresh. getGuanZhuRen builds a GET request from the stored token and a
 * parameter map, parses the JSON result.list into Attention objects and hands them to a ResultData
 * callback. That callback replaces the list field and notifies the adapter, whose getItems reads
 * the same field, so the field is the shared state between loading and display. Tapping a row
 * opens MenZhenActivity with that row's jmid and type "2".
 */
package com.obmevo.palmhealth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.obmevo.palmhealth.activity.BaseActivity;
import com.obmevo.palmhealth.activity.BindPhoneActivity2;
import com.obmevo.palmhealth.activity.MenZhenActivity;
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

@SuppressLint("InlinedApi")
public class MyMenZhenActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private TextView tv_title;

    private ImageView iv_right;
    private ImageView ib_back;
    private String token;
    private Adapter adapter;
    private SwipeMenuListView listView;
    private List<Attention> list;
    /**
     * Only written through setListSwipe; the click handler reads it but does nothing in either
     * branch.
     */
    private boolean listSwipe = true;
    /**
     * Lets onResume skip the first resume, because initData has already started a load by then.
     */
    private boolean isFirst = true;
    // 刷新
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Sent as the page number on pull-to-refresh; nothing here changes it, so it stays 1.
     */
    int pageIndex = 1;
    /**
     * Starts at 999 so one page covers the whole list; each pull-to-refresh adds 4 before
     * requesting.
     */
    int pageSize = 999;
    private SharedPreferences sp;
    private String isLogin;


    @Override
    protected int getLayout() {
        return R.layout.activity_health_record;
    }

    public void setListSwipe(boolean listSwipe) {
        this.listSwipe = listSwipe;
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void initView() {
        super.initView();
        initTitle();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly); // 刷新
        listView = (SwipeMenuListView) findViewById(R.id.listview);

        mSwipeLayout.setOnRefreshListener(this); // 刷新
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // 设置监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(MyMenZhenActivity.this,
                        MenZhenActivity.class);
                Bundle bundle = new Bundle();
                // Position indexes the current list field, which the load callbacks may have
                // replaced since the adapter last drew.
                bundle.putString("jmid", list.get(position).getId());
                Log.i("TTTG", "JMID" + list.get(position).getId());
                bundle.putString("type", "2");
                intent.putExtras(bundle);
                startActivity(intent);
                if (listSwipe) {
                } else {
                }
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            }
        });

        // 设置页面显示动画
        // 加速器
        listView.setOpenInterpolator(new AccelerateInterpolator());
        listView.setCloseInterpolator(new AccelerateInterpolator());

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


    /**
     * Reads the token and login flag from the "UserInfo" preferences and starts the first load.
     * The list is created here before refreshList clears it, so it must run before any load.
     */
    @Override
    protected void initData() {
        super.initData();
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        token = sp.getString("token", "");
        isLogin = sp.getString("isLogin", "no");
        list = new ArrayList<Attention>();
        // Any stored value other than "yes", including the default "no", sends the user to login.
        // The load below still runs, using the token read above, which may be empty.
        if (!"yes".equals(isLogin)) {
            App.gotoLogin(this);
        }
        refreshList();
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        ib_back = (ImageView) findViewById(R.id.ib_back);
        tv_title.setText("我的门诊预约");
        iv_right.setVisibility(View.INVISIBLE);
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows initData's own load, so only later resumes (e.g. coming back
        // from MenZhenActivity) reload.
        if (!isFirst) {
            refreshList();
        }
        isFirst = false;
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed refresh so the handler does not request data or touch views
        // after the activity is gone.
        mHandler.removeMessages(REFRESH_COMPLETE);
        super.onDestroy();
    }

    /**
     * Clears the shown list, then always requests the first page with rp = pageSize. The callback
     * swaps in a new list instead of filling the cleared one; this works because the adapter reads
     * the field each time.
     */
    private void refreshList() {

        list.clear();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("nlBegin", 0);
        map.put("page", 1);
        map.put("rp", pageSize);
        getGuanZhuRen(token, "sign", map, new ResultData<Attention>() {

            @Override
            public void setData(List<Attention> data) {
                list = data;
                adapter.notifyDataSetChanged();
            }
        });
        // Runs straight after the request is issued, redrawing the cleared list; the callback's
        // own notify shows the loaded rows.
        adapter.notifyDataSetChanged();
    }

    private class Adapter extends com.obmevo.framework.widget.BaseAdapter<Attention> {

        @Override
        protected View getLayout(int type, int position) {
            return LayoutInflater.from(MyMenZhenActivity.this).inflate(
                    R.layout.my_attention_list_item, null);
        }

        /**
         * Fills one row: gender picture, name, binding or review state, and masked ID number.
         * Status views are only hidden here, never made visible again.
         */
        @Override
        protected void initView(final int position, int type, final View v, ViewGroup parent,
                                Attention t) {
            ImageView head = (ImageView) v.findViewById(R.id.head);
            TextView name = (TextView) v.findViewById(R.id.name);
            ImageView recordImage = (ImageView) v.findViewById(R.id.record_image);
            TextView recordZt = (TextView) v.findViewById(R.id.record_zt);
            TextView sfzhTv = (TextView) v.findViewById(R.id.sfzh_tv);

            TextView archives_state = (TextView) v.findViewById(R.id.archives_state);
            TextView view = (TextView) v.findViewById(R.id.swipe_icon);
            archives_state.setText("");

            // An empty gender or the literal text "null" clears the picture; otherwise parseInt
            // picks boy for 1 and girl for any other number, and throws on non-numeric text.
            if (TextUtils.isEmpty(t.getXb()) || "null".equals(t.getXb())) {
                head.setImageBitmap(null);
            } else {
                if (Integer.parseInt(t.getXb()) == 1) {
                    // boy
                    head.setImageResource(R.drawable.mine_head);
                } else {
                    // girl
                    head.setImageResource(R.drawable.mine_head_girl);
                }
            }
			name.setText(t.getName());
			// A non-"null" grdabz means bound. getGuanZhuRen reads it with optString, so a missing
			// key gives "" and also counts as bound.
			if (!t.getGrdabz().equals("null")) {
				recordZt.setText("绑定成功");
				recordImage.setBackgroundResource(R.drawable.binding_success);
			}else if(!t.getZt().equals("null")|| !TextUtils.isEmpty(t.getName())) {
				if (t.getZt().equals("0")) {

					recordZt.setText("绑定成功");
					recordImage.setBackgroundResource(R.drawable.binding_success);
				} else if (t.getZt().equals("1")) {
					recordZt.setText("审核中");
					recordImage.setBackgroundResource(R.drawable.approve_ing);

				} else if (t.getZt().equals("2")) {
					recordZt.setText("驳回");
					recordImage.setBackgroundResource(R.drawable.approve_reject);
					archives_state.setText("再次开通");
				} else {
					recordImage.setVisibility(View.GONE);
					recordZt.setVisibility(View.GONE);
				}
			}else {
				recordImage.setVisibility(View.GONE);
				recordZt.setVisibility(View.GONE);
			}
			// The literal is compared with itself, so this runs for every row: the state text is
			// hidden and only row 0 keeps its status picture and text.
			if("zhoushanjiankang".equals("zhoushanjiankang")){
				archives_state.setVisibility(View.GONE);
				if(position !=0){
					recordImage.setVisibility(View.GONE);
					recordZt.setVisibility(View.GONE);
				}
			}
			// Keeps the first 3 and last 4 characters with 11 stars between, e.g.
			// "123456789012345678" becomes "123***********5678". substring needs at least 4
			// characters.
			String sfzh=t.getSfzh().substring(0, 3)+"***********"+t.getSfzh().substring(t.getSfzh().length()-4,t.getSfzh().length())
					;
			sfzhTv.setText("身份证："+sfzh);
        }

        @Override
        public List<Attention> getItems() {
            return list;
        }

    }

    /**
     * Overwritten for each parsed entry, so after a load these hold only the last entry's values.
     */
    private String jmid;
    private String xm;
    private String sfzh;
    private String xb;
    private String nl;
    private String grdabz;

    /**
     * The URL is "yhzx/{uid}/{sign}/gzrList?" plus each present key, giving e.g.
     * "gzrList?&nlBegin=0&rp=999&page=1". The same map is also passed as params.
     */
    private void getGuanZhuRen(String uid, String sign,
                               HashMap<String, Object> map, final ResultData<Attention> resultData) {
        String url = App.getUrl() + "yhzx/" + uid + "/" + sign
                + "/gzrList?";
        if (map.get("nlBegin") != null) {
            url += "&nlBegin=" + map.get("nlBegin");
        }
        if (map.get("rp") != null) {
            url += "&rp=" + map.get("rp");
        }
        if (map.get("page") != null) {
            url += "&page=" + map.get("page");
        }
        new DataLoader(MyMenZhenActivity.this).setUrl(url).setParams(map)
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    private String zt;

                    @Override
                    public void onSuccess(DataLoader task, String str) {
                        try {
                            List<Attention> data = new ArrayList<Attention>();

                            JSONObject object1 = new JSONObject(str)
                                    .optJSONObject("result");
                            // Without a result object the callback is never called, so the list
                            // stays as the caller left it, which is empty after refreshList.
                            if (object1 != null && !"".equals(object1)) {
                                JSONArray array = object1.optJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = (JSONObject) array.get(i);
                                    // getString throws JSONException if any of these keys is
                                    // missing, which drops the whole page and shows the failure
                                    // toast; only grdabz falls back to "".
                                    jmid = obj.getString("jmid");
                                    xm = obj.getString("xm");
                                    zt = obj.getString("zt");
                                    sfzh = obj.getString("sfzh");
                                    xb = obj.getString("xb");
                                    nl = obj.getString("nl");
                                    grdabz = obj.optString("grdabz");
                                    Attention t = new Attention();
                                    t.setId(jmid);
                                    t.setName(xm);
                                    t.setZt(zt);
                                    t.setSfzh(sfzh);
                                    t.setXb(xb);
                                    t.setNl(nl);
                                    t.setGrdabz(grdabz);
                                    data.add(t);

                                }

                                // Handed over only after every entry parses, so the adapter never
                                // sees a partial page.
                                resultData.setData(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("数据加载失败");
                        }
                    }
                }).setOnFailure(new DataLoader.onFailureListener() {

            @Override
            public void onFailure(DataLoader task, HttpException error,
                                  String msg) {
                Log.e("TTTG", "HealthRecordActivity-error:" + msg);
                showToast("数据加载失败");
            }
        }).loadGET();
    }

    @SuppressWarnings("unused")
    private void getPhone(HashMap<String, Object> map, final String uid) {
        String url = App.getUrl() + "yhzx/" + token
                + "/sign/ylsjhm?";
        new DataLoader(MyMenZhenActivity.this).setUrl(url).setParams(map)
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    private String zt;

                    @Override
                    public void onSuccess(DataLoader task, String str) {
                        try {
                            List<Attention> data = new ArrayList<Attention>();
                            JSONObject object = new JSONObject(
                                    str);
                            int code = object.optInt("code");
                            if (code == 0) {
                                JSONObject object1 = object
                                        .optJSONObject("result");
                                Intent intent = new Intent(
                                        MyMenZhenActivity.this, BindPhoneActivity2.class);
                                intent.putExtra("lxdh", "1");
                                intent.putExtra("sjhm", "");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(
                                        MyMenZhenActivity.this, BindPhoneActivity2.class);
                                intent.putExtra("lxdh", "1");
                                intent.putExtra("sjhm", "");
                                startActivity(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).setOnFailure(new DataLoader.onFailureListener() {

            @Override
            public void onFailure(DataLoader task, HttpException error,
                                  String msg) {
                Log.e("TTTG", "HealthRecordActivity-error:" + msg);

            }
        }).load();
    }

    @Override
    public void onRefresh() {
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2 * 1000);
    }

    /**
     * Message id used both to post and to cancel the deferred refresh.
     */
    private static final int REFRESH_COMPLETE = 0X110;

    /**
     * On REFRESH_COMPLETE, widens rp by 4 (1003 on the first pull, 1007 on the second) and reloads
     * page pageIndex into the list field.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    map = new HashMap<String, Object>();
                    showToast("数据刷新完成");
                    pageSize += 4;
                    map.put("nlBegin", 0);
                    map.put("page", pageIndex);
                    map.put("rp", pageSize);
                    getGuanZhuRen(token, "sign", map,
                            new ResultData<Attention>() {

                                @Override
                                public void setData(List<Attention> data) {

                                    list = data;
                                    adapter.notifyDataSetChanged();
                                }
                            });

                    // Stops the spinner as soon as the request is issued, without waiting for its
                    // result.
                    mSwipeLayout.setRefreshing(false);
                    break;

            }

        }

        ;
    };
    /**
     * Rebuilt on every refresh message; only mHandler uses it.
     */
    private HashMap<String, Object> map;
}
