/*
 * Lists the people the user follows, fetched from the yhzx gzrList endpoint with the token stored
 * in the UserInfo preferences, in a swipe-menu list with pull-to-refresh. initView builds the
 * views and the adapter, and initData reads the token, creates the list and loads it. onResume
 * reloads on every resume after the first, and a pull reloads after a 2 second delay with a larger
 * page size. The list field is shared: the adapter reads it through getItems, each fetch callback
 * replaces it, and an unfollow removes from it. Tapping a row hands that person's sfzh and name
 * back to the calling activity and finishes it; swiping a row offers monitor, appointment and
 * unfollow.
 */
package com.obmevo.palmhealth.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.AttentionOtherActivity;
import com.obmevo.palmhealth.activity.HealthMonitoringActivity;
import com.obmevo.palmhealth.activity.QuickOrderActivity;
import com.obmevo.palmhealth.bean.Attention;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.DeleteRequestUtils;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenu;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuCreator;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuItem;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuListView;
import com.wn.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监测关注界面
 */

public class MonitorAttentionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeMenuListView listView;
    private LinearLayout add_attention_layout;
    /**
     * Replaced rather than refilled by each fetch callback; the adapter reads whatever this field
     * holds at draw time.
     */
    private List<Attention> list;
    private Adapter adapter;
    /**
     * jmid, xm, sfzh, xb and nl are overwritten for every parsed row, so after a fetch they hold
     * the last row's values.
     */
    private String jmid;
    private String xm;
    private String sfzh;
    private String xb;
    private String nl;
    private String token;
    private String type;
    private String name;
    private ImageView iv_right;
    /**
     * Checked only in initView, so it must be set before the view is created to have any effect.
     */
    private boolean listSwipe = true;

    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Rebuilt on each pull-to-refresh and passed as the query conditions.
     */
    private HashMap<String, Object> map;

    @Override
    protected boolean isNeedLogin() {
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.monitor_attention_fragment;
    }

    /**
     * Calling this after initView has run does not add or remove the swipe menu.
     */
    public void setListSwipe(boolean ret) {
        listSwipe = ret;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.id_swipe_ly);
        listView = (SwipeMenuListView) v.findViewById(R.id.listview);
        add_attention_layout = (LinearLayout) v.findViewById(R.id.add_attention_layout);
        // Hidden from the start; its click listener below only matters if the layout is made
        // visible.
        add_attention_layout.setVisibility(View.GONE);
//为SwipeRefreshLayout设置监听器
        mSwipeLayout.setOnRefreshListener(this);
//为SwipeRefreshLayout设置颜色
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // A tap ends the picker: the calling activity receives RESULT_OK and this activity closes.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = list.get(position).getId();
                String name = list.get(position).getName();
                String tel = list.get(position).getLxdh();
                String sfzh = list.get(position).getSfzh();
                Intent intent = new Intent();
                // The extra named id carries the row's sfzh, not the jmid returned by getId.
                intent.putExtra("id", sfzh);
                intent.putExtra("name", name);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        // Placeholder listener. initSwipeMenu replaces it when listSwipe is true; otherwise it
        // stays, and menu clicks do nothing.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

            }
        });

        add_attention_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AttentionOtherActivity.class);
                startActivity(intent);
            }
        });
        listView.setOpenInterpolator(new AccelerateInterpolator());
        listView.setCloseInterpolator(new AccelerateInterpolator());
        adapter = new Adapter();
        listView.setAdapter(adapter);

        // Without this call no menu creator is set, so rows have no swipe buttons.
        if (listSwipe)
            initSwipeMenu();
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // The view with id iv_back is kept in iv_right; it is made visible and closes the activity
        // when tapped.
        iv_right = (ImageView) v.findViewById(R.id.iv_back);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // An absent token yields an empty string, which still goes into every request URL.
        SharedPreferences sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        // The list must exist before refreshList, which clears it first.
        list = new ArrayList<>();
        refreshList();
    }

    private boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because initData has just loaded the list; every later
        // resume, such as returning from AttentionOtherActivity, reloads it.
        if (!isFirst) {
            refreshList();
        }
        isFirst = false;
    } //刷新列表

    /**
     * Empties the shown list at once, then asks for page 1 with up to pageSize rows. The callback
     * later swaps in the fetched list, so between the two the screen shows an empty list.
     */
    private void refreshList() {
        list.clear();
        HashMap<String, Object> condition = new HashMap<>();
        condition.put("nlBegin", 0);
        condition.put("page", 1);
        condition.put("rp", pageSize);

        // "sign" is a literal path segment of the request URL.
        getGuanZhuRen(token, "sign", condition, new ResultData<Attention>() {
            @Override
            public void setData(List<Attention> data) {
                list = data;
                adapter.notifyDataSetChanged();
            }
        });
        // Runs before the request returns, so it redraws the just-cleared list.
        adapter.notifyDataSetChanged();
    }

    /**
     * The three buttons are added in the order monitor, appointment, unfollow, and the click
     * listener below switches on that same index (0, 1, 2).
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Only the two-argument create builds buttons; this one adds nothing.
            @Override
            public void create(SwipeMenu menu) {

            }

            @Override
            public void create(SwipeMenu menu, int position) {
                // create "monitor" item
                SwipeMenuItem monitor = new SwipeMenuItem(
                        getActivity());
                monitor.setTitle("监测");
                monitor.setTitleSize(15);
                monitor.setTitleColor(Color.rgb(255, 255, 255));
                monitor.setBackground(new ColorDrawable(Color.rgb(153, 222, 180)));
                // The widths are 60, 60 and 80 dp, converted to pixels for the current screen by
                // dp2px.
                monitor.setWidth(dp2px(60));
                monitor.setId(0);
                SwipeMenuItem appointment = new SwipeMenuItem(
                        getActivity());
                appointment.setTitle("预约");
                appointment.setTitleSize(15);
                appointment.setTitleColor(Color.rgb(255, 255, 255));
                appointment.setWidth(dp2px(60));
                appointment.setBackground(new ColorDrawable(Color.rgb(251, 86, 104)));
                appointment.setId(1);
                // create "disattention" item
                SwipeMenuItem disattention = new SwipeMenuItem(
                        getActivity());
                disattention.setTitle("取消关注");
                disattention.setTitleSize(15);
                disattention.setTitleColor(Color.rgb(255, 255, 255));
                // set item width
                disattention.setWidth(dp2px(80));
                // set item background
                disattention.setBackground(new ColorDrawable(Color.rgb(98, 102, 128)));
                disattention.setId(2);
                // add to menu
                menu.addMenuItem(monitor);
                menu.addMenuItem(appointment);
                menu.addMenuItem(disattention);

            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // set MenuItemClickListener
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                Attention item = (Attention) adapter.getItem(position);
                switch (index) {
                    case 0:
                        // monitor
                        Intent it = new Intent(getActivity(), HealthMonitoringActivity.class);
                        startActivity(it);
                        break;
                    case 1:
                        // appointment
                        Intent intent1 = new Intent(getActivity(), QuickOrderActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        // Removes the row from the shown list, deletes the local Attention row
                        // whose id equals the item's jmid, and unfollows on the server.
                        if (list.contains(item)) {
                            list.remove(item);

                            DatabaseUtil.delete(getUserDatabase(),
                                    Attention.class, "id = ?", new String[]{item.id});

                            adapter.notifyDataSetChanged();
                            try {
                                // The URL is App.getUrl() + "yhzx/" + token + "/sign/gzr/" + the
                                // item's jmid. Any exception is only printed, and the local
                                // removal above has already happened and is not undone.
                                DeleteRequestUtils.deleteRequest(App.getUrl() + "yhzx/" + token + "/sign/gzr/" + item.getId(), null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                }
            }
        });

    }

    /**
     * Scales by the screen's display metrics and truncates. For example, 60 dp at density 2.0
     * gives 120 px, and at 1.5 gives 90 px.
     */
    private int dp2px(int dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getActivity()
                .getResources().getDisplayMetrics());

    }

    /**
     * pageNum stays 1 here. pageSize starts at 999 and grows by 4 with each pull-to-refresh.
     */
    int pageNum = 1;
    int pageSize = 999;

    /**
     * Builds the query after "gzrList?" as "&key=value" pairs in the fixed order nlBegin, rp,
     * page, skipping null values. The first load therefore ends
     * "gzrList?&nlBegin=0&rp=999&page=1". On success, the parsed rows go to resultData; on
     * failure, resultData is not called.
     */
    private void getGuanZhuRen(final String token, String sign, HashMap<String, Object> map, final ResultData<Attention> resultData) {
        String urlString = App.getUrl() + "yhzx/" + token + "/" + sign + "/gzrList?";
        if (map.get("nlBegin") != null) {
            urlString = urlString + "&nlBegin=" + map.get("nlBegin");
        }

        if (map.get("rp") != null) {
            urlString = urlString + "&rp=" + map.get("rp");
        }
        if (map.get("page") != null) {
            urlString = urlString + "&page=" + map.get("page");
        }
        Log.e("TTTG", "JianChaRen-url:" + urlString);
        new DataLoader(getActivity())
                .setUrl(urlString)
                .setParams(map)
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    @Override
                    public void onSuccess(DataLoader dataLoader, String result) {
                        try {
                            List<Attention> data = new ArrayList<>();
                            JSONObject object = new JSONObject(result);
                            JSONObject ress = object.optJSONObject("result");
                            // A reply without a result object or a list array becomes an empty
                            // array, so resultData receives an empty list rather than an error.
                            JSONArray array = ress != null ? ress.optJSONArray("list") : null;
                            if (array == null) {
                                array = new JSONArray();
                            }


                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = (JSONObject) array.get(i);

                                // getString throws JSONException when jmid, xm, sfzh, zt or nl is
                                // missing. The catch logs it and tells the user, and the cleared
                                // list stays empty.
                                jmid = obj.getString("jmid");
                                xm = obj.getString("xm");
                                sfzh = obj.getString("sfzh");
                                // xb is read with optString, so a missing sex gives "" instead of
                                // aborting the page.
                                xb = obj.optString("xb");
                                nl = obj.getString("nl");
                                Attention item = new Attention();
                                item.setId(obj.getString("jmid"));
                                item.setName(obj.getString("xm"));
                                item.setSfzh(obj.getString("sfzh"));
                                item.setXb(obj.optString("xb"));
                                // zt is required like the other getString fields.
                                item.setZt(obj.getString("zt"));
                                item.setNl(obj.getString("nl"));
                                data.add(item);
                            }
                            // Called only after every row has parsed, so one bad row drops the
                            // whole page.
                            resultData.setData(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("数据加载失败");
                        }
                    }
                })
                .setOnFailure(new DataLoader.onFailureListener() {
                    @Override
                    public void onFailure(DataLoader dataLoader, HttpException error, String msg) {
                        // A failed request logs and tells the user; the list stays as refreshList left it.
                        Log.e("TTTG", "getMonitorAttention-error:" + msg);
                        showToast("数据加载失败");
                    }
                })
                .loadGET();
    }

    private class Adapter extends BaseAdapter<Attention> {
        @Override
        protected View getLayout(int itemViewType, int position) {
            // Inflated without a parent, so a fresh row view comes from the layout each time this
            // is called.
            return LayoutInflater.from(getActivity()).inflate(R.layout.my_attention_list_item, null);
        }

        @Override
        protected void initView(int position, int itemViewType, View v, ViewGroup parent, Attention item) {
            ImageView head = (ImageView) v.findViewById(R.id.head);
            TextView name = (TextView) v.findViewById(R.id.name);
            ImageView recordImage = (ImageView) v.findViewById(R.id.record_image);
            TextView recordZt = (TextView) v.findViewById(R.id.record_zt);
            TextView sfzhTv = (TextView) v.findViewById(R.id.sfzh_tv);
            TextView archives_state = (TextView) v.findViewById(R.id.archives_state);

            TextView view = (TextView) v.findViewById(R.id.swipe_icon);

            // The record views and archive state are hidden or cleared on every bind and never
            // filled here.
            recordImage.setVisibility(View.GONE);
            recordZt.setVisibility(View.GONE);
            archives_state.setText("");

            name.setText(item.getName());
            // 1 shows the male head; any other value shows the female one.
            int xbValue;
            try {
                // For example, "1" shows the male head, while "2" or an unparsable "" (read as 0)
                // shows the female head.
                xbValue = Integer.parseInt(item.getXb());
            } catch (NumberFormatException e) {
                xbValue = 0;
            }
            if (xbValue == 1) {
                head.setImageResource(R.drawable.mine_head);//男
            } else {
                head.setImageResource(R.drawable.mine_head_girl);//女
            }

            // Keeps the first 3 and the last 4 characters around 11 stars. An 18-character sfzh
            // keeps characters 0 to 2 and 14 to 17, giving 18 characters again. A value shorter
            // than 4 characters makes substring throw.
            String a = item.getSfzh().substring(0, 3);
            String b = item.getSfzh().substring(item.getSfzh().length() - 4, item.getSfzh().length());
            String sfzh = a + "***********" + b;

            sfzhTv.setText("身份证：" + sfzh);
        }

        @Override
        public List<Attention> getItems() {
            return list;
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Nothing is fetched during the 2000 ms wait; the handler does the reload when the message
        // arrives.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
    }

    /**
     * The message code that the handler below reacts to.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:

                    map = new HashMap<String, Object>();
                    // The toast and the spinner stop below happen as soon as the request is sent,
                    // before any data arrives.
                    showToast("数据刷新完成");
                    // Each pull asks for 4 more rows than the last, e.g. 999, then 1003, then
                    // 1007; refreshList also uses the grown size.
                    pageSize += 4;
                    map.put("nlBegin", 0);
                    map.put("page", pageNum);
                    map.put("rp", pageSize);
                    getGuanZhuRen(token, "sign", map, new ResultData<Attention>() {
                        @Override
                        public void setData(List<Attention> data) {
                            list = data;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Stops the refresh spinner right away instead of waiting for the request's
                    // callback.
                    mSwipeLayout.setRefreshing(false);
                    break;
            }

        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending REFRESH_COMPLETE, so no reload starts after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
