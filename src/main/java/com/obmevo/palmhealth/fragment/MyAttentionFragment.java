/*
 * Shows the people the user follows in a swipe-menu list, loaded from the server's gzrList
 * endpoint and drawn by an inner adapter that reads the fragment's list field. Loads run from
 * initData, on every resume after the first, and two seconds after a pull-to-refresh; each load
 * replaces the list reference in a callback and then notifies the adapter. The token, the UserInfo
 * preferences and the list are shared fragment state, and each fetch also leaves the last parsed
 * entry's values in instance fields. Each row's swipe menu opens health monitoring or a quick
 * appointment, or removes the person locally and through a delete request. Tapping the first row
 * routes by its binding status to verification, a review screen or a web view.
 */
package com.obmevo.palmhealth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.AttentionBindingSuccActivity;
import com.obmevo.palmhealth.activity.AttentionOtherActivity;
import com.obmevo.palmhealth.activity.BindPhoneActivity2;
import com.obmevo.palmhealth.activity.HealthMonitoringActivity;
import com.obmevo.palmhealth.activity.IdentifyAuthenticationActivity;
import com.obmevo.palmhealth.activity.QuickOrderActivity;
import com.obmevo.palmhealth.activity.WebViewActivity;
import com.obmevo.palmhealth.bean.Attention;
import com.obmevo.palmhealth.interFace.HttpDeleteCallBack;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.DeleteRequestUtils;
import com.obmevo.palmhealth.widget.VerticalSwipeRefreshLayout;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenu;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuCreator;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuItem;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuListView;
import com.wn.exception.HttpException;
import com.wn.http.RequestParams;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注
 */
public class MyAttentionFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private boolean listSwipe = true;
    /**
     * Current rows. The adapter's getItems returns this field, so assigning a new list and calling
     * notifyDataSetChanged is enough to show fresh data.
     */
    private List<Attention> list;
    /**
     * Message code for the delayed pull-to-refresh reload; onRefresh posts it and onDestroy
     * removes it.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private VerticalSwipeRefreshLayout mSwipeLayout;
    private Adapter adapter;
    private SwipeMenuListView listView;
    /**
     * True until the first onResume, which skips the reload because initData issues the first one.
     */
    private boolean isFirst = true;
    /**
     * Session token from UserInfo preferences, embedded in every request path; refreshList reads
     * it again before each load.
     */
    private String token;
    /**
     * jmid, sfzh, xm, xb and nl are overwritten for each entry parsed in getGuanZhuRen, so after a
     * load they hold the last entry's values; sfzh is the fallback in the swipe-menu check for the
     * user's own row.
     */
    private String jmid;// 居民id
    private String name;
    private String type;
    private String sfzh;
    private String xm;//姓名
    private String xb;//性别
    private String nl;//年龄
    private LinearLayout add_attention_layout;//添加关注
    private String zt;//绑定状态
    private ImageView iv_right;
    /**
     * Query map rebuilt by each pull-to-refresh reload.
     */
    private HashMap<String, Object> map;

    /**
     * Never changed, so every reload asks for page 1.
     */
    int pageNo = 1;// 当前页码
    /**
     * Starts at 999 and grows by 4 on each pull-to-refresh, e.g. 1003 after one pull and 1007
     * after two; refreshList reuses the grown value.
     */
    int pageSize = 999;// 每页显示记录数
    /**
     * UserInfo preferences, assigned in initData; the swipe-menu creator opens them itself if it
     * finds this still null.
     */
    private SharedPreferences sp = null;

    @Override
    protected boolean isNeedLogin() {
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.my_attention;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mSwipeLayout = (VerticalSwipeRefreshLayout) view
                .findViewById(R.id.id_swipe_ly);
        listView = (SwipeMenuListView) view
                .findViewById(R.id.listview);
        add_attention_layout = (LinearLayout) view.findViewById(R.id.add_attention_layout);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the first row reacts to a tap; other rows are reached through their swipe
                // menus.
                if (position == 0) {
                    String jmid = list.get(position).getId();
                    String lxdh = list.get(position).getLxdh();
                    String zt = list.get(position).getZt();
                    // zt "0" or a real grdabz value leads to the web view; otherwise zt "1" means
                    // under review and anything else needs identity verification. grdabz holds the
                    // text "null" when the server sent JSON null, because org.json getString turns
                    // null into that string.
                    if (!zt.equals("0") && "null".equals(list.get(position).getGrdabz())) {
                        if (zt.equals("1")) { //审核中
                            // openNext is recorded as MyAttentionFragment before the review screen
                            // opens; commit writes it synchronously so it is stored before
                            // startActivity.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("openNext", "MyAttentionFragment");
                            editor.commit();
                            Intent intent = new Intent(getActivity(),
                                    AttentionBindingSuccActivity.class);
                            startActivity(intent);
                        } else { //验证
                            Intent intent = new Intent(getActivity(),
                                    IdentifyAuthenticationActivity.class);
                            intent.putExtra("jmid", jmid);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("zt", zt);
                        intent.putExtra("grdabz", list.get(position).getGrdabz());
                        intent.putExtra("jmid", jmid);
                        intent.putExtra("sfzh", list.get(position).getSfzh());
                        // sfid is always sent empty from this screen.
                        intent.putExtra("sfid", "");
                        startActivity(intent);
                    }
                }
            }
        });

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
        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        //set OpenInterpolator
        listView.setOpenInterpolator(new AccelerateInterpolator());
        listView.setCloseInterpolator(new AccelerateInterpolator());
        adapter = new Adapter();
        listView.setAdapter(adapter);

        // Must run after the adapter field is assigned, because the menu creator reads rows
        // through adapter.getItem; it also installs the menu-click listener that carries out the
        // swipe actions.
        initSwipeMenu();
    }

    @Override
    protected void initData() {
        super.initData();
        // Preferences and the token must be loaded and list created before refreshList, which
        // calls list.clear().
        sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        list = new ArrayList<>();
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("MyAttentionFragment", "onResume");
        // The first resume does not reload; every later one does, so returning from a launched
        // screen shows the server's current state.
        if (!isFirst) {
            refreshList();
        }
        isFirst = false;
    }

    /**
     * 刷新数据
     */
    public void refreshList() {
        token = getActivity().getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE).getString("token", "");
        // Clearing and notifying at the end shows an empty list until the callback swaps in the
        // server result; if the request fails or returns no result, the list stays empty.
        list.clear();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Same query as a pull reload except that page is fixed at 1; rp uses the current
        // pageSize.
        map.put("nlBegin", 0);
        map.put("page", 1);
        map.put("rp", pageSize);
        getGuanZhuRen(token, "sign", map, new ResultData<Attention>() {
            @Override
            public void setData(List<Attention> attentionList) {
                // The reference is replaced, not filled, so the cleared list object is dropped.
                list = attentionList;
                adapter.notifyDataSetChanged();
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新SharedPreferences中关注人的基本信息
     *
     * @param attentionList
     */
    private void updateSharedPreferences(List<Attention> attentionList) {
        // Writes grdabz only for an entry whose id equals the stored jmid; with several matches
        // the last one wins, and with none the preferences stay unchanged.
        String jmid = sp.getString("jmid", "");
        for (Attention attention : attentionList) {
            if (jmid.equals(attention.getId())) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("grdabz", attention.getGrdabz());
                editor.commit();
            }
        }
    }

    /**
     * 查询关注人
     *
     * @param token
     * @param sign
     * @param map
     */
    private void getGuanZhuRen(String token,
                               String sign, HashMap<String, Object> map, final ResultData<Attention> resultData) {

        // sign becomes a path segment; every caller here passes "sign".
        String url = App.getUrl() + "yhzx/" + token + "/" + sign+"/gzrList?";

        final ProgressDialog pd = new ProgressDialog(getActivity());
        SharedPreferences sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String is_login = sp.getString("isLogin", "no");
        // The dialog is shown only when isLogin holds something other than "no", and a missing key
        // counts as "no". Each later dismiss is guarded by isShowing, so it does nothing when the
        // dialog never appeared.
        if (!is_login.equals("no")) {
            //加载关注人前显示进度
            pd.setCanceledOnTouchOutside(false);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pd.dismiss();
                }
            });
            pd.setMessage(getString(R.string.Is_loading));
            if (!pd.isShowing()) {
                pd.show();
            }
        }


        // Only keys present in the map are appended, each with a leading '&' after the '?', e.g.
        // .../gzrList?&nlBegin=0&rp=999&page=1&time=<millis>.
        if(map.get("nlBegin") != null){
            url += "&nlBegin=" + map.get("nlBegin");
        }
        if(map.get("rp") != null){
            url += "&rp=" + map.get("rp");
        }
        if(map.get("page") != null){
            url += "&page=" + map.get("page");
        }
        // The current epoch milliseconds are appended, so two loads never build the same URL.
        Date date = new Date();//获取当前时间
        long time = date.getTime();
        url += "&time=" + date.getTime();
        // The same map is also passed to setParams alongside the query string.
        new DataLoader(getActivity()).setUrl(url).setParams(map)
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    @Override
                    public void onSuccess(DataLoader loader, String result) {
                        try {
                            List<Attention> attentionList = new ArrayList<>();
                            JSONObject jobj = new JSONObject(result);
                            // A missing or non-object "result" is treated as failure. The server's
                            // message is toasted, the dialog closes and resultData is not called,
                            // so the list keeps whatever it had.
                            JSONObject jsonob = jobj.optJSONObject("result");
                            if (jsonob== null || "".equals(jsonob)) {
                                String message = jobj.optString("message");
                                ToastUtils.showShort(getActivity(), message);
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                                return;
                            }
                            JSONArray array = jsonob.optJSONArray("list");

                            // Each entry must contain jmid, xm, zt, sfzh, xb, nl and grdabz.
                            // getString throws JSONException on a missing key, which is caught
                            // below and abandons the whole batch without calling resultData.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = (JSONObject) array.get(i);

                                // These assignments go to fragment fields, not locals, so they
                                // keep the last entry's values after the loop.
                                jmid = obj.getString("jmid");
                                xm = obj.getString("xm");
                                String zt = obj.getString("zt");
                                sfzh = obj.getString("sfzh");
                                xb = obj.getString("xb");
                                nl = obj.getString("nl");
                                String grdabz = obj.getString("grdabz");
                                Attention attention = new Attention();

                                attention.setId(jmid);
                                attention.setName(xm);
                                attention.setZt(zt);
                                attention.setSfzh(sfzh);
                                attention.setGrdabz(grdabz);
                                attention.setXb(xb);
                                attention.setNl(nl);

                                attentionList.add(attention);
                            }
                            // resultData receives the list only after every entry has parsed, and
                            // the dialog closes after the callback has run.
                            resultData.setData(attentionList);
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                }).setOnFailure(new DataLoader.onFailureListener() {
            @Override
            public void onFailure(DataLoader loader, HttpException error, String msg) {
                // On a network failure the dialog closes and the list keeps its contents, which
                // after refreshList is empty.
                Log.e("TTTG", "MyAttention-error:" + msg);
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        }).loadGET();

    }

    /**
     * 获取登记的联系电话
     *
     * @param jmid
     */
    private void getPhone(String jmid) {
        // Asks the server for the phone number registered for jmid; the reply decides what
        // BindPhoneActivity2 receives.
        String url = App.getUrl() + "yhzx/" + token + "/sign/ylsjhm?jmid=" + jmid;
        new DataLoader(getActivity()).setUrl(url)
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {

                    @Override
                    public void onSuccess(DataLoader loader, String result) {
                        try {
                            List<Attention> attentionList = new ArrayList<>();
                            JSONObject jobj = new JSONObject(result);
                            // optInt yields 0 when code is missing, so a reply without code counts
                            // as success.
                            int code = jobj.optInt("code");
                            if (code == 0) {
                                // On success, lxdh and sjhm both carry the returned number, and
                                // openNext is stored before the start.
                                String sjhm = jobj.optString("result");
                                //获取SharedPreferences编辑器
                                SharedPreferences sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("openNext", "MyAttentionFragment");
                                editor.commit();
                                //跳转
                                Intent intent = new Intent(getActivity(), BindPhoneActivity2.class);
                                intent.putExtra("lxdh", sjhm);
                                intent.putExtra("sjhm", sjhm);
                                startActivity(intent);
                            } else {
                                // Otherwise lxdh is "1" and sjhm is empty, and openNext is not
                                // written.
                                Intent intent = new Intent(getActivity(), BindPhoneActivity2.class);
                                intent.putExtra("lxdh", "1");
                                intent.putExtra("sjhm", "");
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON opens no screen.
                            e.printStackTrace();
                        }

                    }

                }).setOnFailure(new DataLoader.onFailureListener() {
            @Override
            public void onFailure(DataLoader loader, HttpException error, String msg) {
                Log.e("TTTG", "MyAttention-error:" + msg);
            }
        }).load();
    }

    /**
     * 初始化Swipe菜单
     */
    private void initSwipeMenu(){
        // Builds three items per row in a fixed order, so their ids 0, 1 and 2 match the indices
        // the click listener switches on; widths are 60, 60 and 80 dp.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu,int position) {
                // create "监测" item
                SwipeMenuItem monitor = new SwipeMenuItem(
                        getActivity());
                monitor.setTitle("监测");
                monitor.setTitleSize(15);
                monitor.setTitleColor(Color.rgb(255, 255, 255));
                // set item background
                monitor.setBackground(new ColorDrawable(Color
                        .rgb(153,222,180)));
                // set item width
                monitor.setWidth(dp2px(60));
                // set item menu
                monitor.setId(0);

                // create "预约" item
                SwipeMenuItem appointment = new SwipeMenuItem(
                        getActivity());

                appointment.setTitle("预约");
                appointment.setTitleSize(15);
                appointment.setTitleColor(Color.rgb(255, 255, 255));
                appointment.setWidth(dp2px(60));
                appointment.setBackground(new ColorDrawable(Color
                                .rgb(251, 86, 104)
                        /*red*/));

                appointment.setId(1);

                // create "取消关注" item
                SwipeMenuItem disattention = new SwipeMenuItem(
                        getActivity());
                disattention.setTitle("取消关注");
                disattention.setTitleSize(15);
                disattention.setTitleColor(Color.rgb(255, 255, 255));
                // set item width
                disattention.setWidth(dp2px(80));

                disattention.setBackground(new ColorDrawable(Color
                        .rgb(98, 102, 128)));
                disattention.setId(2);
                // add to menu


                menu.addMenuItem(monitor);
                menu.addMenuItem(appointment);
                menu.addMenuItem(disattention);

                // The creator can run while sp is still unset, so it opens the same preferences
                // itself.
                if(sp == null){
                    sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                }
                // Compares the stored sfzh, falling back to the field left by the last parse, with
                // the row's sfzh. A match marks the user's own entry; its menu keeps only the
                // first two items, so indices 0 and 1 still mean monitor and appointment.
                String sfzh = sp.getString("sfzh",MyAttentionFragment.this.sfzh);
                Attention attention = (Attention) adapter.getItem(position);
                //自己，不显示取消关注
                if(sfzh.equals(attention.getSfzh())){
                    menu.removeMenuItem(disattention);
                }
            }

            @Override
            public void create(SwipeMenu menu) {

            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int i) {
                // i is the item's index in the row's menu, matching the ids set in the creator.
                Attention item = (Attention) adapter.getItem(position);
                switch (i) {
                    case 0:
                        //监测点击
                        Intent intent = new Intent(getActivity(), HealthMonitoringActivity.class);
                        // The person's name and sfzh are stored in preferences under "name" and
                        // "resident id" rather than passed as extras; only the source tag goes in
                        // the intent.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("name",item.getName());
                        editor.putString("resident id",item.getSfzh());
                        editor.commit();
                        intent.putExtra("from","MyAttentionFragment");
                        startActivity(intent);
                        break;
                    case 1:
                        //预约点击
                        Intent intent2 = new Intent(getActivity(), QuickOrderActivity.class);
                        intent2.putExtra("intentType",1);
                        // Row 0 is sent without qb; every other row adds qb="menzhen".
                        if (position != 0) {
                            intent2.putExtra("qb", "menzhen");
                        }
                        intent2.putExtra("name", item.getName());
                        intent2.putExtra("sfzh", item.getSfzh());
                        intent2.putExtra("xb", item.getXb());
                        intent2.putExtra("nl", item.getNl());
                        startActivity(intent2);
                        break;
                    case 2:
                        //取消关注
                        if (list.contains(item)) {
                            list.remove(item);
                            // 清除关注人数据库记录
                            DatabaseUtil.delete(getUserDatabase(), Attention.class, "id = ?", new String[]{item.id});
                            adapter.notifyDataSetChanged();
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("gzrid", item.getId());
                            // The request goes to .../sign/gzr/<id> and reports through callback.
                            String uurl = App.getUrl() + "yhzx/" + token + "/sign/gzr/" + item.getId();
                            try {
                                DeleteRequestUtils.deleteRequest(uurl, callback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * dp转px
     *
     * @param dp
     * @return
     */
    private int dp2px(int dp) {
        // Scales by the activity's display density, e.g. 60 dp at density 2.0 gives 120 px; the
        // int cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getActivity().getResources().getDisplayMetrics());
    }
    /**
     * Renders one followed person per row: an avatar chosen by xb, a binding status on row 0 only,
     * and a masked sfzh.
     */
    private class Adapter extends BaseAdapter<Attention> {

        @Override
        protected View getLayout(int itemViewType, int position) {
            return View.inflate(getActivity(), R.layout.my_attention_list_item, null);
        }

        @Override
        protected void initView(final int position, int itemViewType, View view, ViewGroup parent, Attention obj) {
            ImageView head = (ImageView) view.findViewById(R.id.head);
            TextView name = (TextView) view.findViewById(R.id.name);
            ImageView recordImage = (ImageView) view.findViewById(R.id.record_image);
            TextView recordZt = (TextView) view.findViewById(R.id.record_zt);
            TextView sfzhTv = (TextView) view.findViewById(R.id.sfzh_tv);

            TextView archives_state = (TextView) view.findViewById(R.id.archives_state);
            TextView swipe_icon = (TextView) view.findViewById(R.id.swipe_icon);
            // All four cases set the same colour, so every row's swipe_icon gets rgb(153,222,180),
            // matching the monitor item's background.
            switch (position%4){
                case 0:swipe_icon.setBackgroundColor(Color.rgb(153,222,180));break;
                case 1:swipe_icon.setBackgroundColor(Color.rgb(153,222,180));break;
                case 2:swipe_icon.setBackgroundColor(Color.rgb(153,222,180));break;
                case 3:swipe_icon.setBackgroundColor(Color.rgb(153,222,180));break;
            }

            // archives_state is hidden here, and no branch below makes it visible.
            archives_state.setVisibility(View.GONE);
            // An empty xb or the text "null" clears the avatar; "1" shows mine_head and any other
            // number mine_head_girl. A non-numeric xb makes parseInt throw.
            if(TextUtils.isEmpty(obj.getXb()) || "null".equals(obj.getXb())){
                head.setImageBitmap(null);
            }else{
                int xb = Integer.parseInt(obj.getXb());
                if (xb == 1) {
                    head.setImageResource(R.drawable.mine_head);
                } else {
                    head.setImageResource(R.drawable.mine_head_girl);
                }
            }

            name.setText(obj.getName());
            // A real grdabz means bound. Otherwise zt "0" also means bound, "1" means under review
            // and "2" means rejected; any other zt hides the status views.
            if (!obj.getGrdabz().equals("null")) {
                recordZt.setText("绑定成功");
                recordImage.setBackgroundResource(R.drawable.binding_success);
                archives_state.setVisibility(View.GONE);
            } else if (!(obj.getZt().equals("null") && TextUtils.isEmpty(obj.getName()))) {
                if (obj.getZt().equals("0")) {
                    recordZt.setText("绑定成功");
                    recordImage.setBackgroundResource(R.drawable.binding_success);
                    archives_state.setVisibility(View.GONE);
                } else if (obj.getZt().equals("1")) {
                    recordZt.setText("审核中");
                    recordImage.setBackgroundResource(R.drawable.approve_ing);
                    archives_state.setVisibility(View.GONE);
                } else if (obj.getZt().equals("2")) { //审核驳回
                    recordZt.setText("驳回");
                    recordImage.setBackgroundResource(R.drawable.approve_reject);
                } else{
                    recordImage.setVisibility(View.GONE);
                    recordZt.setVisibility(View.GONE);
                }
            }else{
                recordImage.setVisibility(View.GONE);
                recordZt.setVisibility(View.GONE);
            }

            // Status is hidden on every row except the first, whatever the branches above chose.
            if(position != 0){
                recordImage.setVisibility(View.GONE);
                recordZt.setVisibility(View.GONE);
            }

            // The result is always 18 characters: the first 3, 11 asterisks and the last 4, e.g. a
            // 10-character value keeps 7 of its characters. An sfzh shorter than 4 characters
            // makes substring throw.
            String sfzh = obj.getSfzh().substring(0, 3) + "***********" +
                    obj.getSfzh().substring(obj.getSfzh().length() - 4, obj.getSfzh().length());
            sfzhTv.setText("身份证：" + sfzh);

            // Follows the row-0 tap, except that review status opens the screen without writing
            // openNext and the verification case calls getPhone to fetch the registered number
            // first.
            archives_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String jmid = list.get(position).getId();
                    String lxdh = list.get(position).getLxdh();
                    String zt = list.get(position).getZt();
                    if (!zt.equals("0") && list.get(position).getGrdabz().equals("null")) {
                        if (zt.equals("1")) { //审核中
                            Intent intent = new Intent(getActivity(),
                                    AttentionBindingSuccActivity.class);
                            startActivity(intent);
                        } else { //验证
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("sjhm", jmid);
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("jmid", jmid);
                            getPhone(jmid);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("zt", zt);
                        intent.putExtra("grdabz", list.get(position).getGrdabz());
                        intent.putExtra("jmid", jmid);
                        intent.putExtra("sfzh", list.get(position).getSfzh());
                        intent.putExtra("sfid", "");
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public List<Attention> getItems() {
            return list;
        }
    }

    @Override
    public void onRefresh() {
        // The reload starts only after 2000 ms, through the REFRESH_COMPLETE message, not at once.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending reload so handleMessage cannot run code that needs getActivity() after
        // the fragment is destroyed.
        mHandler.removeMessages(REFRESH_COMPLETE);
    }

    /**
     * Bound to the looper of the thread that constructed the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    map = new HashMap<String, Object>();
                    // The toast appears before the request is sent, and setRefreshing(false) below
                    // runs right after sending, not when the reply arrives.
                    showToast("数据刷新完成");
                    // Every pull asks for 4 more rows than the last, e.g. 999 becomes 1003.
                    pageSize += 4;
                    map.put("nlBegin", 0);
                    map.put("page", pageNo);
                    map.put("rp", pageSize);
                    // Uses the token field as it stands; unlike refreshList, it neither rereads
                    // preferences nor clears the list first, so old rows stay until the reply
                    // arrives.
                    getGuanZhuRen(token, "sign", map, new ResultData<Attention>() {
                        @Override
                        public void setData(List<Attention> attentionList) {
                            list = attentionList;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Reports the outcome of the delete request; neither method touches the list, which was
     * already updated before the request was sent.
     */
    private HttpDeleteCallBack callback = new HttpDeleteCallBack() {
        @Override
        public void deleteSuccess() {
            Toast.makeText(getActivity(), "取消关注成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void deleteFail() {
            Toast.makeText(getActivity(), "取消关注失败", Toast.LENGTH_LONG).show();
        }
    };
}
