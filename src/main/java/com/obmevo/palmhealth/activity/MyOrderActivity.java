/*
 * Lists the signed-in user's appointment records in a pull-to-refresh swipe-menu list and lets a
 * record whose status name is 待取号 be cancelled. Every load goes through getOrderList, which builds
 * a GET URL from the base URL, the token saved under "UserInfo" and page/rp values. It parses the
 * JSON reply into WdyyListInfo rows and passes them to a ResultData callback that swaps in the
 * list field. initData loads once, and onResume and pull-to-refresh post REFRESH_COMPLETE to
 * mHandler, which loads again. Tapping a row opens DetailForDaiquhaoActivity, and a swipe shows a
 * popup-dialog button and, where allowed, a cancel button.
 */
package com.obmevo.palmhealth.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.WdyyListInfo;
import com.obmevo.palmhealth.interFace.HttpDeleteCallBack;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.DeleteRequestUtils;
import com.obmevo.palmhealth.widget.VerticalSwipeRefreshLayout;
import com.obmevo.palmhealth.widget.dialog.PopupDialog;
import com.obmevo.palmhealth.widget.dialog.PopupDialogFactory;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenu;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuCreator;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuItem;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements OnRefreshListener so the swipe layout's pull gesture calls onRefresh; the views and
 * listeners are wired in initView.
 */
public class MyOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;
    /**
     * Rows shown by MyAdapter, whose getItems reads this field on each call, so assigning a new
     * list in a ResultData callback and then calling notifyDataSetChanged is enough to show it.
     */
    private List<WdyyListInfo> list;
    private MyAdapter adapter;
    /**
     * Position of the row a swipe button was pressed on; the success callback from
     * deleteCallbackFor overwrites it with the row's current index, which is -1 when the row is no
     * longer listed.
     */
    int deletePos;
    /**
     * Sent as page; nothing in this class changes it from 1.
     */
    int pageNum = 1;
    /**
     * Sent as rp. initData sends 999, and each REFRESH_COMPLETE adds 3 before sending, so the
     * first resume asks for 1002 rows and a following refresh for 1005.
     */
    int pageSize = 999;
    /**
     * Query values for getOrderList, rebuilt before each load; getOrderList appends page and rp
     * only when both keys are non-null.
     */
    private HashMap<String, Object> map;
    private VerticalSwipeRefreshLayout mSwipeLayout;
    private SwipeMenuListView mListView;
    private String zt;

    @Override
    public void onRefresh() {
        // Waits 3000 ms before loading; the swipe layout stays in its refreshing state meanwhile,
        // so getOrderList skips its progress dialog on this path.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE,3000);
    }

    private static final int REFRESH_COMPLETE = 0X110;

    /**
     * Created in a field initializer on the main thread, so it is bound to the main looper and
     * handleMessage runs on the UI thread, where the swipe layout and adapter may be touched.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case REFRESH_COMPLETE:
                    map = new HashMap<>();
                    pageSize = pageSize+3;
                    map.put("page", pageNum);
                    map.put("rp", pageSize);
                    // The callback replaces list wholesale with the parsed rows rather than
                    // appending.
                    getOrderList(map,new ResultData<WdyyListInfo>() {
                        @Override
                        public void setData(List<WdyyListInfo> data) {
                            list = data;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Runs as soon as getOrderList returns, not when its reply arrives; it stops
                    // the spinner that a pull-to-refresh left running.
                    mSwipeLayout.setRefreshing(false);
                    break;

            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_my_order;
    }

    @Override
    public void onClick(View v) {
        // Only the back button id is handled; any other view id does nothing.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads 10 ms after every resume through the same REFRESH_COMPLETE path, pageSize
        // increase included, so the list is fetched again each time the screen comes back to the
        // front.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE,10);
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("公卫预约记录");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) findViewById(R.id.ib_back);

        // Starts empty so the adapter has a list before the first load completes.
        list = new ArrayList<>();
        mSwipeLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mListView = (SwipeMenuListView) findViewById(R.id.listview);
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);



        // The one-argument create is empty; the two-argument overload reads the row at position so
        // the buttons shown can depend on that row's status.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
            }

            @Override
            public void create(SwipeMenu menu, int position) {
                WdyyListInfo info=(WdyyListInfo)adapter.getItem(position);
                // Added first on every row, so it is menu index 0, which onMenuItemClick handles
                // by opening the popup dialog.
                SwipeMenuItem guideItem = new SwipeMenuItem(
                        MyOrderActivity.this);
                guideItem.setBackground(new ColorDrawable(Color.rgb(0xF1, 0x55,
                        0x3C)));
                // dp2px converts to pixels for the current density, e.g. 60 dp becomes 120 px at
                // density 2.0.
                guideItem.setWidth(dp2px(60));
                guideItem.setTitle("导航");
                guideItem.setTitleSize(15);
                guideItem.setTitleColor(Color.rgb(0xFF, 0xFF, 0xFF));
                menu.addMenuItem(guideItem);
                guideItem.setId(0);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        MyOrderActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xc7, 0xc7,
                        0xc7)));
                deleteItem.setWidth(dp2px(80));
                deleteItem.setTitle("取消预约");
                deleteItem.setTitleSize(15);
                deleteItem.setTitleColor(Color.rgb(0xFF, 0xFF, 0xFF));


                // add to menu
                if("待取号".equals(info.getZtmc())){
                    menu.addMenuItem(deleteItem);
                }
                deleteItem.setId(1);


            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        /**
         * 条目的点击事件
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the same list the adapter shows, so position maps to the tapped row.
                WdyyListInfo item = list.get(position);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = item.getYyrq();
                // getYyrq is non-null for every listed row, because onSuccess drops any row whose
                // yyrq fails to parse.
                String yyrq = sdf.format(date);
                String start = item.getYykssj();
                String end = item.getYyjssj();
                // Joined as the server sent them, e.g. start 08:00 and end 09:00 give 08:00-09:00.
                String yuyue_time = start + "-" + end;
                Intent intent = new Intent(MyOrderActivity.this, DetailForDaiquhaoActivity.class);
                intent.putExtra("orderflow",item.getZtmc());
                intent.putExtra("sfzh", item.getSfzh());
                intent.putExtra("hzhm", item.getHzhm());
                intent.putExtra("zt", item.getZt());
                Date date1 = item.getQhrq();
                // qhrq stays unset when the server sent an empty or "null" value, so an empty
                // string is passed instead of formatting null.
                if (date1 != null){
                    intent.putExtra("qhrq",format2.format(item.getQhrq()));
                }else {
                    intent.putExtra("qhrq","");
                }
                intent.putExtra("sfzh",item.getSfzh());
                intent.putExtra("order",item.getOrder());
                intent.putExtra("yyrq",yyrq);
                intent.putExtra("jgmc",item.getJgmc());
                intent.putExtra("yuyue_time",yuyue_time);
                intent.putExtra("id",item.getId());
                String yyxmlx = item.getYyxmbm();
                // When getYyxmbm() is "5" the name comes from getBrxm(), otherwise from getXm();
                // MyAdapter picks the displayed name the same way.
                if ("5".equals(yyxmlx)){
                    intent.putExtra("xm",item.getBrxm());
                }else {
                    intent.putExtra("xm",item.getXm());
                }
                // Falls back to getKsmc() when getYyxmmc() is null or empty, matching the type
                // text shown in the list row.
                if (TextUtils.isEmpty(item.getYyxmmc())){
                    intent.putExtra("yyxmmc",item.getKsmc());
                }else {
                    intent.putExtra("yyxmmc",item.getYyxmmc());
                }
                startActivity(intent);
            }
        });


        // set MenuItemClickListener
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The delete callback, which fires later, looks the row up again by its item.
                deletePos = position;
                // Captured before the request starts, so the success callback can find this same
                // object even if positions shift in the meantime.
                WdyyListInfo info = list.get(position);
                switch (index) {
                    // Index 0 is the button added first in the menu creator.
                    case 0:
                        popupDialog();
                        break;
                    // Index 1 is the cancel button, which only 待取号 rows carry.
                    case 1:
                        String id = list.get(position).getId();
                        SharedPreferences sp = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
                        // Falls back to an empty string when no token is saved; the request is
                        // still sent with it.
                        String token = sp.getString("token","");
                        // The path carries the token and the row's id as received in the list
                        // reply.
                        String url= App.getUrl() + "fjzl/" + token + "/sign/yy/" + id;
                        try {
                            // Exceptions thrown while starting the request are only printed; the
                            // user gets no toast in that case.
                            DeleteRequestUtils.deleteRequest(url,deleteCallbackFor(info));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs right after the request is started, before any result, so it
                        // redraws the unchanged list; the row is removed only in the success
                        // callback.
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                return false;
            }
        });
    }

    /**
     * Shared handling for cancel results: a toast on either outcome, plus on success removing the
     * row at deletePos and redrawing. deleteCallbackFor sets deletePos before delegating here.
     */
    private HttpDeleteCallBack callback = new HttpDeleteCallBack() {
        @Override
        public void deleteSuccess() {
            // Activity.runOnUiThread runs the action immediately when already on the UI thread,
            // which is the case when reached from deleteCallbackFor, so the removal happens inside
            // that same run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getApp(), "取消预约成功", Toast.LENGTH_LONG).show();
                    // Removes the row recorded in deletePos, if it is still listed. The
                    // server list is not reloaded here.
                    if (deletePos >= 0) {
                        list.remove(deletePos);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void deleteFail() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyOrderActivity.this, "取消预约失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * Wraps the shared callback for one row. On success it looks up the row's current index on the
     * UI thread, after any reload may have replaced list, and stores it in deletePos. indexOf
     * compares with WdyyListInfo.equals, so when a reload created new objects and equals does not
     * match them, the result is -1 and nothing is removed.
     */
    private HttpDeleteCallBack deleteCallbackFor(final WdyyListInfo target) {
        return new HttpDeleteCallBack() {
            @Override
            public void deleteSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deletePos = list.indexOf(target);
                        callback.deleteSuccess();
                    }
                });
            }

            @Override
            public void deleteFail() {
                // Failure needs no lookup; the shared callback posts its own toast to the UI
                // thread.
                callback.deleteFail();
            }
        };
    }

    /**
     * Multiplies dp by the display density and truncates to int, e.g. 80 dp at density 1.5 gives
     * 120 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Shows the dialog built by PopupDialogFactory at the bottom and fades this window while it is
     * open.
     */
    private void popupDialog() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        //取得DisplayMetrics对象
        //取得width height
        int width = App.gApp.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int height = -2;
        // Leaves 40 px of margin in total, e.g. a 1080 px wide screen gives a 1040 px wide dialog.
        width-=40;
        PopupDialog popupDialog = PopupDialogFactory.getPopupDialog(3, this, width, height);
        WindowManager.LayoutParams winlp = this.getWindow().getAttributes();
        // Lowers the window's alpha to 0.7; onDialogDismiss sets it back to 1 so the screen is not
        // left faded after the dialog closes.
        winlp.alpha = 0.7f;
        this.getWindow().setAttributes(winlp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        popupDialog.showAtLocation(mSwipeLayout, Gravity.BOTTOM, 0, 0);

        // The item-click callbacks are empty; only dismissal is handled, to undo the alpha change.
        popupDialog.setPopupDialogListener(new PopupDialog.PopupDialogInterface() {
            @Override
            public void onPopupDialogItemClicked(View clicked) {

            }

            @Override
            public void onDialogDismiss() {
                WindowManager.LayoutParams lp = MyOrderActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                MyOrderActivity.this.getWindow().setAttributes(lp);
            }

            @Override
            public void onItemClicked(View toolbar, int listitemPosition) {

            }

        });

    }

    @Override
    protected void initData() {
        // First load with page 1 and rp 999; onResume posts its own load with rp raised by 3.
        super.initData();
        map = new HashMap<>();
        map.put("page",pageNum);
        map.put("rp",pageSize);
        getOrderList(map,new ResultData<WdyyListInfo>() {
            @Override
            public void setData(List<WdyyListInfo> data) {
                list = data;
                adapter.notifyDataSetChanged();
            }
        });
    }
    private void getOrderList(HashMap<String, Object> map,final ResultData<WdyyListInfo> resultData) {
        // The progress dialog is skipped during a pull-to-refresh, since the swipe layout already
        // shows its spinner; on the initData and onResume paths it is shown.
        if (!mSwipeLayout.isRefreshing()){
            showProgress("网络加载中...");
        }
        SharedPreferences sp = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
        String token = sp.getString("token","");
        // With both keys set the result looks like base URL +
        // yhzx/<token>/sign/wdyyList?page=1&rp=999&time=<millis>; without them the query goes
        // straight from ? to &time.
        String url= App.getUrl() + "yhzx/" + token + "/sign/wdyyList?";
        if (map.get("page") != null && map.get("rp") != null) {
            url = url + "page=" + map.get("page");
            url = url + "&rp=" + map.get("rp");
        }
        Date date = new Date();
        long l=date.getTime();
        // The current time in milliseconds makes each request URL differ from the previous one.
        url+="&time="+date.getTime();
        Log.i("TTTG", "getOrderList:"+url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            // dismissProgress is called from onCancelled, onError and onFinished alike, so it can
            // run more than once for a single request.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dismissProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; resultData is not called, so the current list stays on
                // screen.
                Log.e("TTTG", String.valueOf(ex.getMessage()));
                dismissProgress();
            }

            @Override
            public void onFinished() {
                dismissProgress();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    List<WdyyListInfo> data = new ArrayList<WdyyListInfo>();
                    JSONObject object = new JSONObject(result);
                    // getString throws JSONException when code is absent, which the outer catch
                    // prints; any code other than "0" also leaves the list untouched.
                    String code = object.getString("code");
                    if (code.equals("0")) {
                        JSONObject object2 = object.optJSONObject("result");
                        JSONArray array = object2.optJSONArray("list");
                        // Each array element becomes one row, kept in server order; the date
                        // formats are recreated for every element.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            WdyyListInfo wli = new WdyyListInfo();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String s = obj.optString("yyrq");
                            try {
                                // A yyrq that does not parse as yyyy-MM-dd throws ParseException,
                                // which skips this whole row while the loop continues; an
                                // unparsable qhrq drops the row the same way.
                                Date yyrq = format.parse(s);
                                wli.setYyrq(yyrq);
                                wli.setXm(obj.optString("xm"));
                                wli.setZt(obj.optString("zt"));
                                wli.setSqrjmid(obj.optString("sqrjmid"));
                                String rq = obj.optString("qhrq");
                                // optString returns the text "null" for a JSON null, so both that
                                // text and an empty string leave qhrq unset.
                                if (rq.equals("null") || TextUtils.isEmpty(rq)) {

                                }else {
                                    wli.setQhrq(format2.parse(obj.optString("qhrq")));
                                }
                                wli.setBgid(obj.optString("bgid"));
                                wli.setJgbh(obj.optString("jgbh"));
                                wli.setYyxmbm(obj.optString("yyxmbm"));
                                String order = obj.optString("order");
                                // A missing or null order defaults to "1".
                                if (order.equals("null") || TextUtils.isEmpty(order)) {
                                    wli.setOrder("1");
                                } else {
                                    wli.setOrder(order);
                                }
                                String yy = obj.optString("yyrq");
                                if (yy.equals("null") || TextUtils.isEmpty(yy)) {

                                } else {
                                    wli.setYyrq(format.parse(obj.optString("yyrq")));
                                }
                                wli.setYyxmmc(obj.optString("yyxmmc"));
                                wli.setZtmc(obj.optString("ztmc"));
                                wli.setJgmc(obj.optString("jgmc"));
                                wli.setYykssj(obj.optString("yykssj"));
                                wli.setYyjssj(obj.optString("yyjssj"));
                                wli.setSfzh(obj.optString("sfzh"));
                                wli.setHzhm(obj.optString("hzhm"));
                                wli.setId(obj.optString("id"));
                                wli.setBrxm(obj.optString("brxm"));
                                wli.setKsmc(obj.optString("ksmc"));
                                data.add(wli);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Called once with all rows that parsed, which is an empty list when the
                        // array is empty.
                        resultData.setData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * getItems reads the activity's list field on every call, so reassigning that field changes
     * what the adapter shows.
     */
    class MyAdapter extends BaseAdapter<WdyyListInfo>{
        @Override
        protected View getLayout(int viewType, int pos) {
            return MyOrderActivity.this.inflate(R.layout.activity_my_order_item);
        }

        @Override
        public List<WdyyListInfo> getItems() {
            return MyOrderActivity.this.list;
        }

        @Override
        protected void initView(int position, int viewType, View v, ViewGroup parent, WdyyListInfo item) {

            TextView day = (TextView) v.findViewById(R.id.tv_day);
            TextView year = (TextView) v.findViewById(R.id.tv_year);
            TextView name = (TextView) v.findViewById(R.id.tv_name);
            TextView leiXing = (TextView) v.findViewById(R.id.tv_order_leixing);
            TextView zhuangTai = (TextView) v.findViewById(R.id.tv_zhuangtai);
            TextView diZhi = (TextView) v.findViewById(R.id.tv_dizhi);
            TextView time = (TextView) v.findViewById(R.id.tv_time);
            Date date = item.getYyrq();
            String yyrq = new SimpleDateFormat("yyyy-MM-dd").format(date);
            String[] rq = yyrq.split("-");
            // Parsing as int drops leading zeros: month 03 and day 07 give the day text 3.7, while
            // the year text is the unchanged first part.
            int month = Integer.parseInt(rq[1]);
            int ri = Integer.parseInt(rq[2]);
            if (month < 10) {
                rq[1] = String.valueOf(month);
            }
            if (ri < 10) {
                rq[2] = String.valueOf(ri);
            }
            String yuyue_date = month + "." + ri;
            String start = item.getYykssj();
            String end = item.getYyjssj();
            String yuyue_time = start+"-"+end;
            day.setText(yuyue_date);
            year.setText(rq[0]);
            String yyxmlx = item.getYyxmbm();
            // Same name rule as onItemClick: getBrxm() when getYyxmbm() is "5", otherwise getXm().
            if ("5".equals(yyxmlx)){
                name.setText(item.getBrxm());
            }else {
                name.setText(item.getXm());
            }
            // Shows getKsmc() when getYyxmmc() is null or empty, the same fallback the detail
            // screen receives.
            if (TextUtils.isEmpty(item.getYyxmmc())){
                leiXing.setText(item.getKsmc());
            }else {
                leiXing.setText(item.getYyxmmc());
            }
            zhuangTai.setText(item.getZtmc());
            diZhi.setText(item.getJgmc());
            time.setText(yuyue_time);
        }
    }
}
