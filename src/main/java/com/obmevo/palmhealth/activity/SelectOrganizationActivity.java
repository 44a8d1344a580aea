/*
 * Shows a pull-to-refresh list of organizations loaded from the server's jgList endpoint for the
 * item code passed in the intent, and opens SelectOrderTimeActivity2 for the row the user taps.
 * getup wires the search box, the list and three drop-down filters (district, distance, weekday),
 * and initData starts a location request whose result triggers the first load. Every load goes
 * through getOrganizations, which builds the query from a key map and hands the parsed rows to a
 * ResultData callback that replaces mData and refreshes the adapter. The filter fields, mHash,
 * editString and the coordinates are shared state that later searches, filter choices and pull
 * refreshes read back. getOrganizations uses pullToRefreshlistView and the callbacks use mAdapter,
 * so getup must create both before any request is made.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Organization;
import com.obmevo.palmhealth.bean.XZQHBean;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.MapUtil;
import com.obmevo.palmhealth.widget.MyListViewAdapter;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 选择机构
 */
public class SelectOrganizationActivity extends BaseActivity {


    private ImageButton ib_back;
    private ImageView iv_right;
    private TextView tv_title;
    private MapUtil maputil;
    private String token;
    /**
     * Compared with "yes" to decide whether the patient fields below are read from the intent and
     * forwarded to the next screen.
     */
    private String isLogin;
    // 用于保存患者信息
    private String sfzh, name, type;
    /**
     * Item code from the intent; it is sent with every list request and passed on with the chosen
     * organization.
     */
    private String yyxmbm;
    private PullToRefreshListView pullToRefreshlistView;
    private ListView listView;
    private Adapter mAdapter;
    /**
     * Rows the adapter shows. Each response replaces this reference rather than filling it, and an
     * empty response sets it to null.
     */
    private List<Organization> mData;
    /**
     * Created anew each time a filter bar opens; null until the first opening. The touch and bar
     * handlers read isShowing() on it to decide whether to close or open.
     */
    private PopupWindow popupWindow;
    private View view;
    private LinearLayout ll_xingZhengQuHua;
    private LinearLayout ll_fujin;
    private LinearLayout ll_by_date;
    private TextView tv_xingzhengquhua;
    private TextView tv_fujin;
    private TextView tv_by_date;
    private List<String> groups1;
    private List<String> groups2;
    private List<String> groups3;
    /**
     * ListView inside the popup layout; inflated once and reused, with its adapter and click
     * listener replaced on every opening.
     */
    private ListView lv;
    private ImageButton ib_xingzhengquhua;
    private ImageButton ib_fujin;
    private ImageButton ib_by_date;
    /**
     * Besides being the right-hand icon, a non-null value is the flag the touch listener uses to
     * know the box holds text.
     */
    private Drawable cleanDrawable;
    private Drawable searchDrawable;
    private String imageUrl;
    private EditText editText;
    /**
     * List from the first load after the location result; restored when the clear icon is tapped.
     */
    private List<Organization> cacheList = new ArrayList<Organization>();
    /**
     * Last chosen district code, radius and weekday. selectBy sends all three together, so a new
     * choice combines with the earlier ones.
     */
    private String qhbm, fw, mzjcxq;
    /**
     * Holds the key of the latest filter choice; a non-empty map makes a pull refresh repeat the
     * filters instead of the name search.
     */
    private HashMap<String, String> mHash = new HashMap<>();
    private String[] zoingCode;
    /**
     * Text of the last Enter search; null until one is made. A pull refresh sends it as the name.
     */
    private String editString;
    /**
     * Coordinates from the first successful location fix; they stay null until that fix arrives.
     */
    private Double latitudes;
    private Double longitudes;
    /**
     * Starts empty in initView; showWindow's district branch reads codes from it by tapped
     * position.
     */
    private List<XZQHBean> xzqhList;

    @Override
    protected int getLayout() {
        return R.layout.activity_select_organization;
    }

    @Override
    protected void initView() {
        super.initView();
        // The title bar is set up before getup so the back button works from the start.
        initTitle();
        xzqhList = new ArrayList<>();
        getup(xzqhList);
    }

    /**
     * Reads login state and intent extras, builds the three filter option lists, then wires the
     * search box, the list and the filter bar. The order inside matters: the list and adapter must
     * exist before the filter bar handlers can toggle listView.
     */
    private void getup(List xzqhList) {

        // Keeps the keyboard closed when the screen opens, even though the search box is on
        // screen.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A missing isLogin value defaults to "no", so the patient extras are then neither read
        // nor forwarded.
        SharedPreferences sp = getSharedPreferences("UserInfo", 0);
        token = sp.getString("token", "");
        isLogin = sp.getString("isLogin", "no");
        Intent intent = getIntent();
        yyxmbm = intent.getStringExtra("yyxmbm");
        // 如果已登录，则获取登录信息
        if ("yes".equals(isLogin)) {
            // When not logged in these stay null and initClick leaves them out of the next intent.
            name = intent.getStringExtra("name");
            sfzh = intent.getStringExtra("sfzh");
            type = intent.getStringExtra("type");
        }

        mData = new ArrayList<>();

        // Index-aligned with groups1: tapping position 0 ("舟山市") sends "330900", and position 2
        // ("普陀区") sends "330903".
        zoingCode = new String[]{"330900", "330902", "330903",
                "330922", "330921"};
        groups1 = new ArrayList<String>();
        groups1.add("舟山市");
        groups1.add("定海区");
        groups1.add("普陀区");
        groups1.add("嵊泗县");
        groups1.add("岱山县");
        // Each position after "全部" is turned into a radius of position × 500, so "1500m" at
        // position 3 sends fw=1500.
        groups2 = new ArrayList<String>();
        groups2.add("全部");
        groups2.add("500m");
        groups2.add("1000m");
        groups2.add("1500m");
        groups2.add("2000m");
        groups2.add("2500m");
        groups2.add("3000m");
        // Positions 1 to 7 (Monday to Sunday) are sent as mzjcxq "1" to "7"; position 0 sends no
        // weekday.
        groups3 = new ArrayList<String>();
        groups3.add("按日期");
        groups3.add("星期一");
        groups3.add("星期二");
        groups3.add("星期三");
        groups3.add("星期四");
        groups3.add("星期五");
        groups3.add("星期六");
        groups3.add("星期日");

        editText = (EditText) findViewById(R.id.et_search);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swaps the icons so an empty box shows only the left search icon and a non-empty
                // box only the right clear icon. cleanDrawable doubles as the "has text" flag for
                // the touch listener.
                if (TextUtils.isEmpty(s.toString())) {
                    cleanDrawable = null;
                    searchDrawable = ContextCompat.getDrawable(SelectOrganizationActivity.this, R.drawable.common_search);
                } else {
                    cleanDrawable = ContextCompat.getDrawable(SelectOrganizationActivity.this, R.drawable.my_resident_del);
                    searchDrawable = null;
                }
                editText.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, cleanDrawable, null);
                editText.getText().toString();
            }


        });
        // 点击右侧清除图标时清空搜索内容并恢复缓存列表
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes an open drop-down when the box is touched. The first click dismisses it,
                // the second opens the distance list and the third closes it again, so the
                // drop-down ends closed and the result list visible.
                if (popupWindow != null && popupWindow.isShowing()) {
                    ll_xingZhengQuHua.performClick();
                    ll_fujin.performClick();
                    ll_by_date.performClick();
                }
                int action = event.getAction();
                // Only a finger lift while the clear icon is shown can count as a clear tap.
                boolean isClean = (cleanDrawable != null) && (action == MotionEvent.ACTION_UP);
                // The hit box is the right compound drawable area. For example, with width 600,
                // total right padding 80 and plain right padding 20, x must fall between 520 and
                // 580.
                if (isClean && ((event.getX() > editText.getWidth() - editText.getTotalPaddingRight()) && (event.getX() < editText.getWidth() - editText.getPaddingRight()))) {
                    editText.setText("");
                    // Since the listener returns false, the EditText still receives the event, and
                    // the cancel action keeps it from treating the tap as a normal click.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    // Puts back the list from the first load. Any filter choice or search result
                    // shown before is dropped from view, but not from mHash.
                    mData = cacheList;
                    mAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        editText.setOnKeyListener(onKeyListener);

        // The pull-to-refresh list, its inner ListView and the adapter are created here because
        // initClick and the filter handlers below read listView.
        initPTRListView();
        listView = pullToRefreshlistView.getRefreshableView();
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        initClick();

        ll_xingZhengQuHua = (LinearLayout) findViewById(R.id.ll_xingzhengquhua);
        tv_xingzhengquhua = (TextView) findViewById(R.id.tv_xingzhengquhua);
        ib_xingzhengquhua = (ImageButton) findViewById(R.id.ib_xingzhengquhua_down);
        ll_fujin = (LinearLayout) findViewById(R.id.ll_fujin);
        tv_fujin = (TextView) findViewById(R.id.tv_fujin);
        ib_fujin = (ImageButton) findViewById(R.id.ib_fujin_down);
        ll_by_date = (LinearLayout) findViewById(R.id.ll_by_date);
        tv_by_date = (TextView) findViewById(R.id.tv_by_date);
        ib_by_date = (ImageButton) findViewById(R.id.ib_by_date_down);

        // 行政区划
        ll_xingZhengQuHua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One handler works as a toggle for all three bars. If any drop-down is open,
                // every label is reset to the normal colour and arrow and the popup is closed.
                // Otherwise only this bar is highlighted and its list opens.
                if (popupWindow != null && popupWindow.isShowing()) {
                    listView.setVisibility(View.VISIBLE);

                    tv_xingzhengquhua.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_xingzhengquhua.setImageResource(R.drawable.down);
                    tv_fujin.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_fujin.setImageResource(R.drawable.down);
                    tv_by_date.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_by_date.setImageResource(R.drawable.down);
                    popupWindow.dismiss();

                } else {
                    // The result list is hidden while a drop-down covers it and is shown again
                    // when the drop-down closes or an option is picked.
                    listView.setVisibility(View.INVISIBLE);

                    tv_xingzhengquhua.setTextColor(getResources().getColor(
                            R.color.d6692ff));
                    ib_xingzhengquhua.setImageResource(R.drawable.up);
                    showWindowxzqh(v, groups1, 1);
                }

            }
        });

        // 选择附近
        ll_fujin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle as the district bar, opening the distance options through showWindow
                // with type 2.
                if (popupWindow != null && popupWindow.isShowing()) {
                    tv_xingzhengquhua.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_xingzhengquhua.setImageResource(R.drawable.down);
                    tv_fujin.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_fujin.setImageResource(R.drawable.down);
                    tv_by_date.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_by_date.setImageResource(R.drawable.down);
                    popupWindow.dismiss();
                    listView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.INVISIBLE);

                    tv_fujin.setTextColor(getResources().getColor(
                            R.color.d6692ff));
                    ib_fujin.setImageResource(R.drawable.up);
                    showWindow(v, groups2, 2);

                }

            }
        });

        // 选择按日期
        ll_by_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle again, opening the weekday options with type 3.
                if (popupWindow != null && popupWindow.isShowing()) {
                    tv_xingzhengquhua.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_xingzhengquhua.setImageResource(R.drawable.down);
                    tv_fujin.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_fujin.setImageResource(R.drawable.down);
                    tv_by_date.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_by_date.setImageResource(R.drawable.down);
                    popupWindow.dismiss();
                    listView.setVisibility(View.VISIBLE);
                } else {

                    listView.setVisibility(View.INVISIBLE);
                    tv_by_date.setTextColor(getResources().getColor(
                            R.color.d6692ff));
                    ib_by_date.setImageResource(R.drawable.up);
                    showWindow(v, groups3, 3);

                }

            }
        });

    }


    /**
     * 回车时按机构名称搜索
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacts only to the key-down of Enter, so one press searches once rather than on both
            // down and up.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                editText.getText().toString();
                // 隐藏键盘
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                }

                // A name search sends no district, radius or weekday, although the remembered
                // filter fields keep their values for the next filter choice.
                editString = editText.getText().toString();
                // 清空所有筛选条件
                mHash.clear();
                // Clearing mHash makes a later pull refresh repeat this name search instead of the
                // filters.
                if (!TextUtils.isEmpty(editString)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("jgmc", editString);
                    map.put("mzjcxq", null);
                    map.put("fw", null);
                    map.put("qhbm", null);
                    map.put("yyxmbm", yyxmbm);
                    map.put("jd", String.valueOf(longitudes));
                    map.put("wd", String.valueOf(latitudes));
                    getOrganizations(map, new ResultData<Organization>() {
                        @Override
                        public void setData(List<Organization> data) {
                            mData = data;
                            mAdapter.notifyDataSetChanged();
                            dismissProgress();
                        }
                    });
                    // Both branches return true to consume Enter, so the single-line box gets no
                    // newline and no other handler sees the key.
                    return true;
                } else {
                    ToastUtils.showShort(SelectOrganizationActivity.this, "搜索不能为空");
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Sets up pull-down refresh. It re-sends the last name search, or, when a filter was chosen
     * later, the remembered filters without a name.
     */
    private void  initPTRListView() {
        pullToRefreshlistView = (PullToRefreshListView) findViewById(R.id.oragnization);
        pullToRefreshlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                HashMap<String, String> map = new HashMap<>();
                // Before any Enter search editString is null, so getOrganizations leaves the name
                // out of the query.
                map.put("jgmc", editString);
                map.put("mzjcxq", null);
                map.put("fw", null);
                map.put("qhbm", null);
                map.put("yyxmbm", yyxmbm);
                map.put("jd", String.valueOf(longitudes));
                map.put("wd", String.valueOf(latitudes));
                // mHash holds at most one key, because selectBy and the Enter search both clear it
                // first. After a filter choice, a refresh resends all three remembered filters
                // without a name, as selectBy does.
                if (mHash.size() != 0) {
                    map.put("jgmc", null);
                    map.put("qhbm", qhbm);
                    map.put("fw", fw);
                    map.put("mzjcxq", mzjcxq);
                }
                // No progress dialog appears here because getOrganizations skips it while the list
                // is refreshing.
                getOrganizations(map, new ResultData<Organization>() {
                    @Override
                    public void setData(List<Organization> data) {
                        mData = data;
                        mAdapter.notifyDataSetChanged();
                        // The refresh is ended in this callback and again in onFinished; the
                        // isRefreshing check keeps the second call from acting twice.
                        if (pullToRefreshlistView.isRefreshing()) {
                            pullToRefreshlistView.onRefreshComplete();
                        }
                    }
                });
            }
        });

        // Only pulling from the top is allowed, and the list cannot scroll while a refresh runs.
        pullToRefreshlistView.setScrollingWhileRefreshingEnabled(false);
        pullToRefreshlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * 初始化
     */
    @Override
    protected void initData() {
        super.initData();
        // The first list load waits for the location callback, so the screen stays empty until a
        // fix or a location error arrives. A null location is ignored and triggers no load.
        maputil = new MapUtil();
        maputil.initLocation(this, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                if (null != loc) {
                    if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        // Saved for every later search, filter and refresh request as jd and wd.
                        latitudes = loc.getLatitude();
                        longitudes = loc.getLongitude();
                        // Stopped after the first fix, so the coordinates are never updated while
                        // the screen stays open.
                        maputil.stopLocation();
                        final HashMap<String, String> map = new HashMap<>();

                        map.put("yyxmbm", yyxmbm);
                        map.put("jgmc", null);
                        map.put("mzjcxq", null);
                        map.put("fw", null);
                        map.put("qhbm", null);
                        map.put("jd", String.valueOf(longitudes));
                        map.put("wd", String.valueOf(latitudes));
                        getOrganizations(map, new ResultData<Organization>() {
                            @Override
                            public void setData(List<Organization> data) {
                                mData = data;
                                // Only this first load fills cacheList, which the clear icon
                                // restores later.
                                cacheList = data;
                                mAdapter.notifyDataSetChanged();
                                dismissProgress();
                            }
                        });
                    } else {
                        // On a location error the list still loads, only without coordinates.
                        Log.e("TTTG", "AmapErrorlocation Error, ErrCode:"
                                + loc.getErrorCode() + ", errInfo:"
                                + loc.getErrorInfo());
                        // The map has no jd or wd keys, so map.get returns null and
                        // getOrganizations leaves both out of the URL.
                        final HashMap<String, String> map = new HashMap<>();
                        map.put("yyxmbm", yyxmbm);
                        map.put("jgmc", null);
                        map.put("mzjcxq", null);
                        map.put("fw", null);
                        map.put("qhbm", null);
                        getOrganizations(map, new ResultData<Organization>() {
                            @Override
                            public void setData(List<Organization> data) {
                                mData = data;
                                cacheList = data;
                                mAdapter.notifyDataSetChanged();
                                dismissProgress();
                            }
                        });
                        maputil.stopLocation();
                    }
                }
            }
        });
    }


    /**
     * 列表项的监听
     */
    private void initClick() {
        // 点击每一条Item跳转到选择日期，同时把机构的id传到选择日期页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon,
                                    long id) {

                // The tapped position is shifted down by one for the header row the
                // pull-to-refresh list places above the items, so tapping the first organization
                // gives position 1 and reads mData.get(0).
                Intent intent = new Intent(SelectOrganizationActivity.this,
                        SelectOrderTimeActivity2.class);
                // Patient details are passed on only for a logged-in user.
                if ("yes".equals(isLogin)) {
                    intent.putExtra("sfzh", sfzh);
                    intent.putExtra("name", name);
                    intent.putExtra("type", type);
                }
                intent.putExtra("yyxmbm", yyxmbm);
                intent.putExtra("jgbh", mData.get(positon - 1).getJgbh());
                intent.putExtra("jgmc", mData.get(positon - 1).getJgmc());
                intent.putExtra("address", mData.get(positon - 1).getDz());
                intent.putExtra("mzjcxq", mData.get(positon - 1).getMzjcxq());
                intent.putExtra("jgzpid", mData.get(positon - 1).getJgzpid());
                startActivity(intent);
            }
        });

    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        // Sets the fixed title, hides the right icon, and makes the back button close this screen.
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("请选择机构");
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

    /**
     * 行政区划
     */
    private void showWindowxzqh(View parent, final List<String> list,
                                final int type) {
        // The popup layout and its inner ListView are inflated on the first opening only and
        // reused afterwards. The PopupWindow itself is rebuilt on every call.
        if (popupWindow == null) {
            // 设置LayoutInflater
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.select_organization_list, null);

            lv = (ListView) view.findViewById(R.id.lvGroup);

        }

        // 设置适配器
        MyListViewAdapter listAdapter = new MyListViewAdapter(this, list);
        // A new adapter is set each time, so the same ListView can show whichever option list is
        // passed in.
        lv.setAdapter(listAdapter);
        // 设置popupWindow
        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置背景后才能点击空白处消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // 设置PopupWindow位置
        popupWindow.showAsDropDown(parent, 0, 0);
        /*
         * 设置listView点击事件
         */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The type passed by the bar handler picks which filter the tapped position sets.
                // selectBy is called before the field is updated, and it writes the chosen value
                // into the request map itself, so the request still carries the new value.
                switch (type) {
                    case 1:
                        // District positions map to codes through zoingCode, which follows the
                        // order of groups1.
                        selectBy("qhbm", zoingCode[position]);
                        qhbm = zoingCode[position];
                        break;
                    case 2:
                        // Position 0 is "全部", which sends no radius and clears the remembered one.
                        if (position == 0) {
                            selectBy("fw", null);
                            fw = null;
                        } else {
                            // Position 2 ("1000m") sends fw=1000.
                            selectBy("fw", String.valueOf(position * 500));
                            fw = String.valueOf(position * 500);
                        }
                        break;
                    case 3:
                        // Position 0 is "按日期" and clears the weekday; Sunday at position 7 sends
                        // "7".
                        if (position == 0) {
                            selectBy("mzjcxq", null);
                            mzjcxq = null;
                        } else {
                            selectBy("mzjcxq", String.valueOf(position));
                            mzjcxq = String.valueOf(position);
                        }
                        break;
                    default:
                        break;
                }

                // After any pick the popup closes, all three labels and arrows go back to normal,
                // and the list is shown again.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    tv_xingzhengquhua.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_xingzhengquhua.setImageResource(R.drawable.down);
                    tv_fujin.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_fujin.setImageResource(R.drawable.down);
                    tv_by_date.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_by_date.setImageResource(R.drawable.down);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 其中两个筛选条件
     */
    private void showWindow(View parent, final List<String> list,
                            final int type) {
        // Works like showWindowxzqh, except that a district pick here takes its code from xzqhList
        // at the tapped position instead of zoingCode. The bar handlers call it with types 2 and
        // 3.
        if (popupWindow == null) {
            // 设置LayoutInflater
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.select_organization_list, null);

            lv = (ListView) view.findViewById(R.id.lvGroup);

        }

        // 设置适配器
        MyListViewAdapter listAdapter = new MyListViewAdapter(this, list);
        lv.setAdapter(listAdapter);
        // 设置popupWindow
        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置背景后才能点击空白处消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // 设置PopupWindow位置
        popupWindow.showAsDropDown(parent, 0, 0);
        /*
         * 设置listView点击事件
         */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                switch (type) {
                    case 1:
                        selectBy("qhbm", xzqhList.get(position).getQhbm());
                        qhbm = xzqhList.get(position).getQhbm();
                        break;
                    case 2:
                        if (position == 0) {
                            selectBy("fw", null);
                            fw = null;
                        } else {
                            selectBy("fw", String.valueOf(position * 500));
                            fw = String.valueOf(position * 500);
                        }
                        break;
                    case 3:
                        if (position == 0) {
                            selectBy("mzjcxq", null);
                            mzjcxq = null;
                        } else {
                            selectBy("mzjcxq", String.valueOf(position));
                            mzjcxq = String.valueOf(position);
                        }
                        break;
                    default:
                        break;
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                    tv_xingzhengquhua.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_xingzhengquhua.setImageResource(R.drawable.down);
                    tv_fujin.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_fujin.setImageResource(R.drawable.down);
                    tv_by_date.setTextColor(getResources().getColor(
                            R.color.d333333));
                    ib_by_date.setImageResource(R.drawable.down);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /*
     * 某个筛选条件的监听事件
     */
    private void selectBy(String keyString, String valueString) {
        // Clearing the box also fires afterTextChanged, which restores the search icon. editString
        // keeps its old text, but a refresh after a filter choice sends no name anyway.
        editText.setText("");
        mHash.clear();
        // mHash ends up holding just this one key, which is all the pull refresh needs to know
        // that a filter choice came last.
        mHash.put(keyString, valueString);
        // The map starts from all three remembered filters and is then overridden by the key just
        // chosen. For example, with fw "1000" remembered, picking Wednesday sends mzjcxq=3
        // together with fw=1000.
        HashMap<String, String> map = new HashMap<>();
        map.put("jgmc", null);
        map.put("mzjcxq", mzjcxq);
        map.put("fw", fw);
        map.put("qhbm", qhbm);
        map.put("yyxmbm", yyxmbm);
        map.put("jd", String.valueOf(longitudes));
        map.put("wd", String.valueOf(latitudes));
        map.put(keyString, valueString);
        getOrganizations(map, new ResultData<Organization>() {
            @Override
            public void setData(List<Organization> data) {
                mData = data;
                mAdapter.notifyDataSetChanged();
                dismissProgress();
            }
        });
    }

    /**
     * 请求机构列表
     */
    private void getOrganizations(
            HashMap<String, String> map, final ResultData<Organization> resultData) {
        // 如果listView正在刷新，不显示加载框
        if (!pullToRefreshlistView.isRefreshing()) {
            // A pull refresh already shows its own indicator, so the dialog is shown only for
            // other loads.
            showProgress("网络加载中...");
        }
        // 总地址
        String url = null;

        // rp=999 asks for up to 999 rows in one page; this screen makes no further page requests.
        url = App.getUrl() + "fjzl/jgList?rp=999";
        // Each key is added only when its value is non-empty, so null filters drop out. For
        // example, item code X with district 330902 gives jgList?rp=999&yyxmbm=X&qhbm=330902,
        // followed by jd and wd once a location is known.
        if (!TextUtils.isEmpty(map.get("yyxmbm"))) {
            url = url + "&yyxmbm=" + map.get("yyxmbm");
        }
        if (!TextUtils.isEmpty(map.get("jgmc"))) {
            // Percent-encoded: raw Chinese is not valid in a URL and not every HTTP stack encodes it.
            url = url + "&jgmc=" + Uri.encode(map.get("jgmc"));
        }
        if (!TextUtils.isEmpty(map.get("qhbm"))) {
            url = url + "&qhbm=" + map.get("qhbm");
        }
        if (!TextUtils.isEmpty(map.get("fw"))) {
            url = url + "&fw=" + map.get("fw");
        }
        if (!TextUtils.isEmpty(map.get("mzjcxq"))) {
            url = url + "&mzjcxq=" + map.get("mzjcxq");
        }
        if (!TextUtils.isEmpty(map.get("jd"))) {
            url = url + "&jd=" + map.get("jd");
        }
        if (!TextUtils.isEmpty(map.get("wd"))) {
            url = url + "&wd=" + map.get("wd");
        }

        Log.e("TTTG", "Organitation-url:" + url);
        RequestParams params = new RequestParams(url);
        Log.i("TTTG", "params2222: " + params);
        // xUtils calls these callbacks on the main thread, so they may touch the list and the
        // adapter directly.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<Organization> data = new ArrayList<Organization>();
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    JSONObject optJSONObject = object.optJSONObject("result");
                    // The row count comes from result.size. A missing or "0" size hands null to
                    // the callback, which then sets mData to null.
                    String size = optJSONObject.optString("size");
                    if (!TextUtils.isEmpty(size)) {
                        if (Integer.parseInt(size) != 0) {
                            JSONArray array = optJSONObject.optJSONArray("list");
                            JSONObject obj;
                            // setData runs after each appended row, each time with the same
                            // growing list, so the adapter has every row after the last pass.
                            for (int i = 0; i < array.length(); i++) {
                                obj = (JSONObject) array.get(i);
                                Organization organization = new Organization();

                                organization.setDz(obj.optString("dz"));
                                organization.setJgmc(obj.optString("jgmc"));
                                organization.setJgzpid(obj.optString("jgzpid"));
                                organization.setJgmyd(obj.optString("jgmyd"));
                                organization.setJgbh(obj.optString("jgbh"));
                                organization.setMzjcxq(obj.optString("mzjcxq"));
                                organization.setQhmc(obj.optString("qhmc"));
                                organization.setJl(obj.optString("jl"));
                                data.add(organization);
                                resultData.setData(data);
                            }
                        } else {
                            resultData.setData(null);
                        }
                    } else {
                        resultData.setData(null);
                    }
                } catch (JSONException e) {
                    // On malformed JSON no callback runs, and the list keeps its old rows.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the dialog and the refresh
                // indicator are always cleared.
                dismissProgress();
                if (pullToRefreshlistView.isRefreshing()) {
                    pullToRefreshlistView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request is only logged; the list keeps its previous contents.
                Log.e("TTTG", String.valueOf(ex.getMessage()), ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }


    /**
     * Adapter for the organization rows. Each row shows name, rating, district, distance, weekday
     * text and photo from one Organization.
     */
    private class Adapter extends BaseAdapter<Organization> {
        @Override
        protected View getLayout(int itemViewType, int position) {
            return SelectOrganizationActivity.this.inflate(R.layout.organization_list_item);
        }

        @Override
        public List<Organization> getItems() {
            // Reads the current mData field on each call, so replacing the reference and calling
            // notifyDataSetChanged is enough to show a new list.
            return mData;
        }

        @Override
        protected void initView(int position, int itemViewType, View v,
                                ViewGroup parent, Organization item) {
            ImageView image = (ImageView) v.findViewById(R.id.iv_organization);
            TextView name = (TextView) v
                    .findViewById(R.id.tv_organization_name);
            TextView date = (TextView) v
                    .findViewById(R.id.tv_organization_date_detail);
            TextView quhua = (TextView) v
                    .findViewById(R.id.tv_organization_quhua);
            TextView juli = (TextView) v
                    .findViewById(R.id.tv_organization_juli);
            RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingbar);

            name.setText(item.getJgmc());
            // The literal text "null" is treated as empty, so a JSON null rating leaves the bar
            // untouched.
            if (!(TextUtils.isEmpty(item.getJgmyd())) && !("null".equals(item.getJgmyd()))) {
                float star = Float.parseFloat(item.getJgmyd());
                ratingBar.setRating(star);
            }
            // An empty district is shown as blank text, so a reused row does not keep an old
            // district name.
            if (!(TextUtils.isEmpty(item.getQhmc()))
                    && !("null".equals(item.getQhmc()))) {

                quhua.setText(item.getQhmc());
            } else {
                quhua.setText("");
            }

            if (!(TextUtils.isEmpty(item.getJl()))
                    && !("null".equals(item.getJl()))) {
                // jl is read in metres. 6000 shows ">5km", 2500 shows "2.5km" and 800 shows
                // "800.0m", because a float is concatenated with the unit.
                float f = Float.parseFloat(item.getJl());
                if (f > 5000) {
                    juli.setText(">5km");
                } else if (f <= 5000 && f >= 1000) {
                    juli.setText(f / 1000 + "km");
                } else if (f < 1000) {
                    juli.setText(f + "m");
                }
            } else {
                juli.setText("");
            }
            date.setText(item.getMzjcxq());

            // The photo id is appended to the server's resource path. The placeholder image is
            // shown while loading and when loading fails.
            imageUrl = item.getJgzpid();
            if (!TextUtils.isEmpty(imageUrl) && !("null".equals(imageUrl))) {
                imageUrl = App.getUrl() + "common/resource/" + imageUrl;
                x.image().bind(
                        image,
                        imageUrl,
                        new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                // 加载中默认显示图片
                                .setLoadingDrawableId(R.drawable.organization)
                                // 加载失败后默认显示图片
                                .setFailureDrawableId(R.drawable.organization)
                                // 不忽略GIF
                                .setIgnoreGif(false)
                                // 是否是圆形
                                .setCircular(false)
                                .setSquare(true)
                                .build()
                );
            }

        }
    }

    /**
     * 把逗号分隔的数字转换成周一、周二……
     */
    private List<String> judgeDate(String str) {
        // Turns a comma-separated list of day numbers into weekday names; for example "1,3,7"
        // gives 周一, 周三, 周日.
        List<String> date = new ArrayList<String>();
        // An empty input splits into one empty item, which Integer.parseInt rejects with a
        // NumberFormatException, as it does for any non-numeric item.
        String[] dates = str.split(",");
        for (int i = 0; i < dates.length; i++) {
            String mDate = dates[i];
            switch (Integer.parseInt(mDate)) {
                case 1:
                    String item1 = "周一";
                    date.add(item1);
                    break;
                case 2:
                    String item2 = "周二";
                    date.add(item2);
                    break;
                case 3:
                    String item3 = "周三";
                    date.add(item3);
                    break;
                case 4:
                    String item4 = "周四";
                    date.add(item4);
                    break;
                case 5:
                    String item5 = "周五";
                    date.add(item5);
                    break;
                case 6:
                    String item6 = "周六";
                    date.add(item6);
                    break;
                case 7:
                    String item7 = "周日";
                    date.add(item7);
                    break;

                // Numbers outside 1 to 7 are skipped, so the result can be shorter than the input.
                default:
                    break;
            }
        }
        return date;
    }

}
