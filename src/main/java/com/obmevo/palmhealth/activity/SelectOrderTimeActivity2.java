/*
 * Lets a user pick an appointment day and a time slot at one institution. The top strip pages
 * through 1401 days starting today, seven at a time, and a list below it shows the time slots for
 * the chosen day. initView builds the strip adapter in setRecycerView, then initDatas fills the
 * day lists, reads login state from the "UserInfo" preferences and institution data from the
 * launching Intent, and picks a day to pre-select. Clicking an allowed day stores it in date and
 * loads that day's slots through getDeatilTime. Clicking a slot with free places hands date and
 * slot to startIntent, which routes to login, person selection or confirmation. Binding and
 * clicking share the fields Cache, tags and bgCache to keep selection and graying consistent.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Organization;
import com.obmevo.palmhealth.interFace.ResultBean;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.recycler.PageIndicatorView;
import com.obmevo.palmhealth.recycler.PageRecyclerView;
import com.obmevo.palmhealth.util.DateUtil;
import com.obmevo.palmhealth.widget.GalleryAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SelectOrderTimeActivity2 extends BaseActivity {
    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;
    private GalleryAdapter mAdapter;
    private PageRecyclerView mRecyclerView = null;
    private PageRecyclerView.PageAdapter myAdapter=null;
    private List<String> mDatas;
    private TextView tv_date;
    private TextView tv_name,tv_address,tv_shijian,nextTime;
    private ImageView iv_image;
    private ListView listView;
    private LinearLayout ll_time1, ll_time2, ll_time3, ll_time4, ll_time5, ll_time6;
    private TextView tv_kyys1, tv_kyys2, tv_kyys3, tv_kyys4, tv_kyys5, tv_kyys6;
    /**
     * Holds the chosen day as yyyy-MM-dd. It stays null until an allowed day is clicked and goes
     * back to null when a grayed day is clicked, which makes startIntent show a toast instead of
     * navigating.
     */
    private String date = null;//存储当前选择的时间
    /**
     * isLogin is only compared against "yes" and "no" and defaults to "no" when the preference is
     * absent; token becomes a path segment of the next-date request.
     */
    private String token,isLogin;
    private String nextDateString = null;
    private String type,sfzh,name;//仅在登录时赋值
    /**
     * Offset of the day to auto-click when its cell is next bound. 0 means nothing is pending, and
     * onBindViewHolder resets it to 0 after the click.
     */
    private int aimDay = 0;//提示被选中的日期
    private int mPosition;
    /**
     * Every day TextView passed to onBindViewHolder is appended, recycled ones again on each bind,
     * so a click can clear the selected state on all views shown so far.
     */
    private List<TextView> Cache = new ArrayList<>();
    /**
     * Holds at most one position, the last clicked day, so the selection is restored when a
     * recycled cell is rebound.
     */
    private List<Integer> tags=new ArrayList<>();
    /**
     * Positions drawn gray and not selectable. onBindViewHolder adds 0 on every bind, plus each
     * position whose weekday is outside the allowed list; entries are never removed.
     */
    private List<Integer> bgCache=new ArrayList<>();
    private Adapter adapter;
    private String targetDay = null;
    private String imageUrl;
    private boolean hasDay = false;
    private String yyxmbm;//预约项目编号
    private List<String> mDatas2;
    /**
     * mzjcxq is a comma-separated list of weekday numbers, 1 for Monday to 7 for Sunday, parsed by
     * judgeClickable and also shown as text. jgbh and yyxmbm go into every server request.
     */
    private String jgbh,mzjcxq,orgaName,addr;

    /**
     * Formats the date num days from today as month and day; setTextDate uses it for the header
     * range of a page.
     */
    public static String getDate(int num){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE,num);
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        String date = sdf.format(c.getTime());
        return date;
    }
    /**
     * Same offset arithmetic as getDate but with a dotted year-month-day pattern. Calendar.add
     * rolls over month and year ends.
     */
    public static String getDateOfYear(int num){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE,num);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String date = sdf.format(c.getTime());
        return date;
    }

    /**
     * 获取往后num天的日期
     * @param num
     * @return yyyy-MM-dd 格式的日期
     */
    public static String getDateOfYear2(int num){
        // Used both as the request parameter yyrq and by getDays, which parses the same pattern.
        // Strip position n maps to getDateOfYear2(n) because index n of mDatas is n days after
        // today.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE,num);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(c.getTime());
        return date;
    }

    /**
     * Returns only the two-digit day of month, which is the label each strip cell shows.
     */
    public static String getDay(int num) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE,num);
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        String day = sdf.format(c.getTime());
        return day;
    }

    public static String getWeekDay(int num){
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so (today + num) % 7 gives 1 to 6 for
        // Sunday to Friday and 0 for Saturday, which falls to the final else. Example: today
        // Wednesday (4) and num 3 give 7 % 7 = 0, Saturday. Any non-negative num works.
        int today = c.get(Calendar.DAY_OF_WEEK);
        int afterNDay = (today + num) % 7;
        String weekDay;
        if(afterNDay == 1){
            weekDay = "周日";
        }else if(afterNDay == 2){
            weekDay = "周一";
        }else if(afterNDay == 3){
            weekDay = "周二";
        }else if(afterNDay == 4){
            weekDay = "周三";
        }else if(afterNDay == 5){
            weekDay = "周四";
        }else if(afterNDay == 6){
            weekDay = "周五";
        }else{
            weekDay = "周六";
        }
        return weekDay;
    }


    /**
     * 计算两个日期相差多少天
     * @param nowDate
     * @param targetDate
     * @return 相差天数,解析失败时为-1
     */
    public static long getDays(String nowDate,String targetDate){
        long str = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = sdf.parse(nowDate);
            Date d2 = sdf.parse(targetDate);
            long diff = d2.getTime() - d1.getTime();
            // Integer division truncates, so two midnights three days apart give 259,200,000 ms,
            // that is 3, and any partial day is dropped.
            long days = diff / 1000 / 60 / 60 / 24;
            str = days;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 判断是否可以被点击  1-7 分别代表周一到周日
     * @return 可点击的星期列表,msg为空时为null
     */
    public static List<String> judgeClickable(String msg){
        List<String> mList = new ArrayList<>();
        // Null or empty input gives null rather than an empty list, so callers check both. Tokens
        // are parsed without trimming, so " 3" or "a" throws NumberFormatException out of this
        // method, and numbers outside 1 to 7 are skipped. Example: "1,3,5" gives [周一, 周三, 周五].
        // These are the same strings getWeekDay returns, which is what lets callers match with
        // contains.
        if(TextUtils.isEmpty(msg)){
            mList = null;
        }else{
            String[] msgs = msg.split(",");
            for(String msg1:msgs){
                switch (Integer.parseInt(msg1)){
                    case 1:
                    	mList.add("周一");
                    	break;
                    case 2:
                    	mList.add("周二");
                    	break;
                    case 3:
                    	mList.add("周三");
                    	break;
                    case 4:
                    	mList.add("周四");
                    	break;
                    case 5:
                    	mList.add("周五");
                    	break;
                    case 6:
                    	mList.add("周六");
                    	break;
                    case 7:
                    	mList.add("周日");
                    	break;
                }
            }
        }
        return mList;
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_select_order_time;
    }

    @Override
    protected void initView() {
        // Order matters here: setRecycerView must create myAdapter before initDatas calls
        // setViewSelected and notifyDataSetChanged on it.
        super.initView();
        setTitle("请选择预约时间");
        initTitle();
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_name = (TextView) findViewById(R.id.tv_organization_name);
        iv_image = (ImageView) findViewById(R.id.iv_organization);
        tv_address = (TextView) findViewById(R.id.tv_organization_dizhi);
        tv_shijian = (TextView) findViewById(R.id.tv_organization_shijian);
        nextTime = (TextView) findViewById(R.id.default_date);
        listView = (ListView) findViewById(R.id.lv_time_detail);
        adapter = new Adapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only slots with kyys above 0 react, so taps on full slots do nothing. kyys is
                // parsed from its string form, and the time passed on is "start-end", the same
                // text the row shows.
                List<HashMap<String,Object>> mData = adapter.getData();
                if(mData!=null&&mData.size()!=0){
                    if(Integer.parseInt(mData.get(position).get("kyys").toString())>0){
                        startIntent(mData.get(position).get("jckssj")+"-"+mData.get(position).get("jcjssj"));
                    }
                }
            }
        });
        setRecycerView();
        initDatas();
    }

    /**
     * 设置PageReyecleView
     */
    private void setRecycerView(){
        // The page callback keeps the header range in step with the visible page. The PageAdapter
        // callbacks bind day cells and handle day clicks, reading mDatas and mDatas2, which
        // initDatas fills right after this in initView.
        mRecyclerView = (PageRecyclerView) findViewById(R.id.rv_horizontal_date) ;
        PageIndicatorView indicator = (PageIndicatorView)findViewById(R.id.indicator);
        mRecyclerView.setIndicator(indicator);//设置页数到指示器
        mRecyclerView.setPageSize(1,7);//每一页显示多少天,
        mRecyclerView.setPageMargin(10);//每一页之间日期的间隔
        mRecyclerView.setDateChange(new PageRecyclerView.DateChange() {
            @Override
            public void onDateChanged(int scrolledPage) {
                setTextDate(scrolledPage);//设置相应页面的日期
            }
        });
        myAdapter = mRecyclerView.new PageAdapter(new PageRecyclerView.CallBack() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(SelectOrderTimeActivity2.this).inflate(R.layout.hr_rc_item, parent, false);
                    MyHolder holder = new MyHolder(view);
                    return holder;
                }
                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    final MyHolder viewHolder=(MyHolder)holder;
                    // mDatas and mDatas2 are aligned by position: index n is n days after today,
                    // and index 0 is "今天".
                    viewHolder.mTxt_day.setText(mDatas.get(position));
                    viewHolder.mTxt_week.setText(mDatas2.get(position));
                    // Selection is cleared first because the holder may be recycled from another
                    // position; it is then restored from tags.
                    viewHolder.mTxt_day.setSelected(false);
                    viewHolder.mTxt_day.setTag(position);//Tag作为位置标识
                    Cache.add(viewHolder.mTxt_day);
                    if(tags==null){
                        viewHolder.mTxt_day.setSelected(false);
                    }else {
                        viewHolder.mTxt_day.setSelected(tags.contains(position));
                    }
                    // Adding 0 on every bind keeps position 0, today, in bgCache. Today is
                    // therefore always drawn gray and its click clears date, and the list grows by
                    // one entry per bind.
                    bgCache.add(0);
                    // Allowed weekdays are parsed again from mzjcxq on each bind. With no rule
                    // (null or empty list), only bgCache decides the color.
                    List<String> list = judgeClickable(mzjcxq);
                    if(list!=null&&list.size()!=0){
                        if (!list.contains(mDatas2.get(position))) {
                            viewHolder.mTxt_day.setTextColor(Color.GRAY);
                            viewHolder.mTxt_week.setTextColor(Color.GRAY);
                            bgCache.add(position);
                        }
                    }
                    if(bgCache!=null){
                        if (bgCache.contains(position)) {
                            viewHolder.mTxt_day.setTextColor(Color.GRAY);
                            viewHolder.mTxt_week.setTextColor(Color.GRAY);
                            viewHolder.mTxt_day.setSelected(false);
                        }else{
                            viewHolder.mTxt_day.setTextColor(Color.BLACK);
                            viewHolder.mTxt_week.setTextColor(Color.BLACK);
                        }
                    }else{
                        viewHolder.mTxt_day.setTextColor(Color.BLACK);
                        viewHolder.mTxt_week.setTextColor(Color.BLACK);
                    }
                    // Deferred auto-selection: initDatas sets aimDay and refreshes, and when that
                    // position binds, performClick simulates a tap on its cell. aimDay is cleared
                    // so later rebinds do not click again.
                    if(aimDay!=0){
                        if (aimDay == position) {
                            viewHolder.itemView.performClick();
                            aimDay=0;
                        }
                    }

                }
                @Override
                public void onItemClickListener(View view, int position) {
                    // All cached day views are deselected and tags is set to this position even
                    // for a grayed day. A grayed day sets date to null so nothing can be booked
                    // for it, and the slot list keeps what it last showed.
                    TextView tView = (TextView) view.findViewById(R.id.tv_month_day);
                    for (int j = 0; j < Cache.size(); j++) {
                        Cache.get(j).setSelected(false);
                    }
                    tags.clear();
                    tags.add(position);
                    if(!bgCache.contains(position)){
                    tView.setSelected(true);
                    // position equals the day offset from today, so it converts directly to the
                    // yyyy-MM-dd request date.
                    date = getDateOfYear2(position);
                    HashMap<String,Object> map=new HashMap<String, Object>();
                    map.put("jgbh",jgbh);
                    map.put("yyxmbm",yyxmbm);
                    map.put("yyrq",date);
                    // getDeatilTime shows a progress dialog; this setData replaces the slot list
                    // and dismisses the dialog.
                    getDeatilTime(map, new ResultData<HashMap<String,Object>>() {
                        @Override
                        public void setData(List<HashMap<String,Object>> data) {
                            adapter.setData(data);
                            dismissProgress();
                        }
                    });
                        } else {
                            date = null;
                        }
                }
                @Override
                public void onItemLongClickListener(View view, int position) {

                }
            });
        mRecyclerView.setAdapter(myAdapter);
    }

    /**
     * 设置recyclerview布局
     */
    private void setView() {
        // Alternative wiring with a horizontal LinearLayoutManager and GalleryAdapter. Its click
        // callback passes in that adapter's own tags, Cache and bgCache lists, and the handler
        // then works like the PageAdapter click. It ends by calling initDatas.
        tv_date.setText(getDate(0)+"-"+getDate(6));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new GalleryAdapter(this,mDatas,mDatas2,mRecyclerView);
        mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener()
        {
            @Override
            public void onItemClick(View view, int position,List<Integer> tags,List<TextView> Cache,List<Integer> bgCache)
            {

                TextView tView = (TextView) view.findViewById(R.id.tv_month_day);
                for (int j = 0; j < Cache.size(); j++) {
                    Cache.get(j).setSelected(false);
                }
                tags.clear();
                tags.add(position);
                if(!bgCache.contains(position)){
                    tView.setSelected(true);
                    date = getDateOfYear2(position);
                HashMap<String,Object> map=new HashMap<String, Object>();
                map.put("jgbh",jgbh);
                map.put("yyxmbm",yyxmbm);
                map.put("yyrq",date);
                getDeatilTime(map, new ResultData<HashMap<String,Object>>() {
                    @Override
                    public void setData(List<HashMap<String,Object>> data) {
                        adapter.setData(data);
                        dismissProgress();
                    }
                });
                } else {
                    date = null;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        initDatas();
    }

    /**
     * 设置当前时间
     * @param scrolledPage 获取日期
      */
    private void setTextDate(int scrolledPage){
        // Page p covers offsets 7p to 7p+6, so p = 2 shows getDate(14) to getDate(20); invalidate
        // requests a redraw.
        tv_date.setText(getDate(scrolledPage*7+0)+"-"+getDate(scrolledPage*7+6));
        tv_date.invalidate();
    }
    /**
     * 初始化数据
     */
    private void initDatas() {
        tv_date.setText(getDate(0)+"-"+getDate(6));
        // Both lists get 1401 entries, offsets 0 to 1400: mDatas holds "今天" followed by
        // day-of-month labels, and mDatas2 holds the weekday names.
        mDatas = new ArrayList<String>();
        mDatas2 = new ArrayList<>();
        mDatas.add("今天");
        for (int i = 1; i <= 1400; i++){
            mDatas.add(getDay(i));
        }
        for (int i = 0; i <= 1400; i++){

            mDatas2.add(getWeekDay(i));
        }
        //获取存储在本地的信息
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // token defaults to an empty string and isLogin to "no" when nothing has been stored yet.
        token = sp.getString("token","");
        isLogin = sp.getString("isLogin", "no");
        Intent intent = getIntent();
        jgbh =intent.getStringExtra("jgbh");//机构编号
        mzjcxq =intent.getStringExtra("mzjcxq");//可以预约时间
        orgaName = intent.getStringExtra("jgmc");//机构名称
        addr = intent.getStringExtra("address");//机构地址
        yyxmbm = intent.getStringExtra("yyxmbm");//预约项目编号
        imageUrl = intent.getStringExtra("jgzpid");//机构图片基本ID
        // type, sfzh and name stay null when not logged in; startIntent reads name and sfzh only
        // in its logged-in branch.
        if("yes".equals(isLogin)){
            type = intent.getStringExtra("type");
            sfzh=intent.getStringExtra("sfzh");
            name=intent.getStringExtra("name");
        }
        tv_name.setText(orgaName);
        // The literal string "null" is treated like an empty address and leaves the layout's text
        // unchanged.
        if(!("null".equals(addr))&&!(TextUtils.isEmpty(addr))){
            tv_address.setText(addr);
        }

        tv_shijian.setText(mzjcxq);
        myAdapter.setViewSelected(mDatas);
        // The extra is an image id, so the URL is built from the server base. The image loads
        // square and center-cropped, with the organization drawable shown while loading and on
        // failure.
        if (!TextUtils.isEmpty(imageUrl)&&!"null".equals(imageUrl)) {
            imageUrl = App.getUrl() + "common/resource/" + imageUrl;
            x.image().bind(iv_image, imageUrl, new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.drawable.organization)
                    .setFailureDrawableId(R.drawable.organization)
                    .setIgnoreGif(false)
                    .setCircular(false)
                    .setSquare(true)
                    .build());
        }

        // Picks the day to pre-select. Logged in without an id number, or not logged in, it uses
        // the first allowed weekday from tomorrow. Logged in with sfzh, it first asks the server
        // for a recommended next date.
        if("yes".equals(isLogin)){
            if (TextUtils.isEmpty(sfzh)||"null".equals(sfzh)){
                List<String> mList = judgeClickable(mzjcxq);
                // With no weekday rule nothing is pre-selected: the "-1" goes into a local list
                // that is then dropped, and the adapter is only refreshed.
                if(mList==null||mList.size()==0){
                    if(mList==null){
                        mList = new ArrayList<>();
                    }
                    mList.add("-1");
                    myAdapter.notifyDataSetChanged();
                    return;
                }
                // The search starts at offset 1, so today is never the auto target. mList holds
                // only weekday names, so a non-empty list matches within seven steps. Example:
                // only 周一 allowed on a Friday gives i = 3.
                int i = 1;
                String str = getWeekDay(i);
                while (!mList.contains(str)){
                    i++;
                    str = getWeekDay(i);
                }

                aimDay = i;
                myAdapter.notifyDataSetChanged();
            }else{
                // The request is asynchronous, so everything in this callback runs after initDatas
                // has returned; "sign" is sent as a literal path segment.
                getNextDate(token,"sign",sfzh,yyxmbm, new ResultBean<String>() {
                    @Override
                    public void setData(String data) {
                        nextDateString=data;
                        List<String> mList = judgeClickable(mzjcxq);
                        // A missing weekday rule ends here, with the dialog dismissed and no day
                        // selected.
                        if(mList==null||mList.size()==0){
                            if(mList==null){
                                mList = new ArrayList<>();
                            }
                            mList.add("-1");
                            dismissProgress();
                            return;
                        }
                        int i = 1;
                        // With no recommendation (null from a nonzero code or unreadable reply, or
                        // empty), it falls back to the first allowed weekday from tomorrow.
                        if(TextUtils.isEmpty(data)){
                            String str = getWeekDay(i);
                            while (!mList.contains(str)){
                                i++;
                                str = getWeekDay(i);
                            }
                            // page is the 1-based page holding offset i, that is (i+1)/7 rounded
                            // up, which equals i/7 + 1: i = 6 gives page 1 and i = 7 gives page 2.
                            // The header shows page-1 (0-based), the strip scrolls to that page's
                            // last position page*7-1, and aimDay fires the click when the cell
                            // binds.
                            int page;
                            if((i+1)%7==0){
                                page = (i+1)/7;
                            }else{
                                page = ((i+1)/7)+1;
                            }
                            setTextDate(page-1);
                            aimDay = i;
                            mRecyclerView.smoothScrollToPosition(page*7-1);
                           myAdapter.notifyDataSetChanged();
                        }else{

                            // The recommended date is always shown as text, but it becomes the
                            // starting offset only if it lies between now and 14 days from today;
                            // otherwise the search starts at tomorrow.
                            nextTime.setText("推荐日期:"+data);
                            Date date = DateUtil.getDate(data);
                            Calendar calendar = Calendar.getInstance();
                            Date dateNow = calendar.getTime();
                            Date dateRange = DateUtil.getDate(getDateOfYear2(14));
                            if(dateNow.compareTo(date)<=0&&dateRange.compareTo(date)>=0) {
                                // getDays gives the recommended date's offset from today, and the
                                // loop then moves on to the first allowed weekday from there, so a
                                // recommendation on a disallowed day becomes the next allowed one.
                                i = (int)getDays(getDateOfYear2(0),data);
                                String mString = getWeekDay(i);
                                while (!mList.contains(mString)){
                                    i++;
                                    mString = getWeekDay(i);
                                }
                            }else{
                                String mString = getWeekDay(i);
                                while (!mList.contains(mString)){
                                    i++;
                                    mString = getWeekDay(i);
                                }
                            }
                            // Same page arithmetic as in the branch above.
                            int page;
                            if((i+1)%7==0){
                                page =(i+1)/7;
                            }else{
                                page =((i+1)/7)+1;
                            }
                            setTextDate(page-1);
                            aimDay = i;
                            mRecyclerView.smoothScrollToPosition(page*7-1);
                              myAdapter.notifyDataSetChanged();
                        }

                        // Success, or an unreadable reply passed on as null, clears the progress
                        // dialog shown in getNextDate here. The error path clears it inside
                        // getNextDate.
                        dismissProgress();

                    }
                });
            }

            }else{
            // Not logged in: the same first-allowed-weekday search, with no server call.
            List<String> mList = judgeClickable(mzjcxq);
            if(mList==null||mList.size()==0){
                if(mList==null){
                    mList = new ArrayList<>();
                }
                mList.add("-1");
                myAdapter.notifyDataSetChanged();
                return;
            }
            int i = 1;
            String str = getWeekDay(i);
            while (!mList.contains(str)){
                i++;
                str = getWeekDay(i);
            }
            aimDay = i;
            myAdapter.notifyDataSetChanged();
        }
    }

//查询机构详情
    public void  setDatas(){
        // Loads the institution by jgbh and yyxmbm and writes its name, address and hours to the
        // header views, using server values instead of the Intent extras that initDatas shows.
        HashMap<String,Object> map=new HashMap<String, Object>();
        map.put("jgbh",jgbh);
        map.put("yyxmbm",yyxmbm);
        getJG(map, new ResultBean<Organization>() {
            @Override
            public void setData(Organization data) {
                data.getJgzpid();
                judgeString(tv_name,data.getJgmc());
                judgeString(tv_address,data.getDz());
                judgeString(tv_shijian,data.getMzjcxq());
            }
        });
    }

    /**
     * Writes txt, or an empty string when txt is null or empty.
     */
    private void judgeString(TextView tv,String txt){
        if(TextUtils.isEmpty(txt)){
            tv.setText("");
        }else {
            tv.setText(txt);
        }
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("请选择预约时间");

        iv_right = (ImageView) findViewById(R.id.iv_right);
        // INVISIBLE hides the icon but keeps its space in the layout.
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
     * 根据参数 跳转到不同的活动
     * @param time 选择的时间段
     */
    private void startIntent(String time){
        // isLogin and name decide where to go, and an isLogin value other than "no" or "yes" does
        // nothing. Not logged in opens LoginActivity with from=1. Logged in without a name opens
        // SelectJianChaRenActivity with from=2. With a name, OrderConfirmActivity also receives
        // name and sfzh. Every target gets organization, date, time, jgbh and yyxmbm.
        if(date==null){
            Toast.makeText(SelectOrderTimeActivity2.this,"请选择日期",Toast.LENGTH_SHORT).show();
        }else{
            if("no".equals(isLogin)){
                Intent intent = new Intent(SelectOrderTimeActivity2.this, LoginActivity.class);
                intent.putExtra("from",1);
                intent.putExtra("organization",orgaName);
                intent.putExtra("date",date);
                intent.putExtra("time",time);
                intent.putExtra("jgbh",jgbh);
                intent.putExtra("yyxmbm",yyxmbm);
                startActivity(intent);
            }else if("yes".equals(isLogin)){
                if(TextUtils.isEmpty(name)||"null".equals(name)){
                    Intent intent = new Intent(SelectOrderTimeActivity2.this, SelectJianChaRenActivity.class);
                    intent.putExtra("from",2);
                    intent.putExtra("organization",orgaName);
                    intent.putExtra("date",date);
                    intent.putExtra("time",time);
                    intent.putExtra("jgbh",jgbh);
                    intent.putExtra("yyxmbm",yyxmbm);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SelectOrderTimeActivity2.this, OrderConfirmActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name",name);
                    bundle.putString("organization",orgaName);
                    bundle.putString("date",date);
                    bundle.putString("time",time);
                    bundle.putString("sfzh",sfzh);
                    bundle.putString("jgbh",jgbh);
                    bundle.putString("yyxmbm",yyxmbm);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }
/*获取机构详情*/
private void getJG(HashMap<String, Object> hashMap,final ResultBean<Organization> result){
    // Path segments are concatenated from the map, so a null value appears as the text "null" in
    // the URL.
    String url=App.getUrl() + "fjzl/jg/" +hashMap.get("jgbh") +"/"+hashMap.get("yyxmbm");
    RequestParams params = new RequestParams(url);

    x.http().get(params, new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String s) {
            Log.e("TTTG", "Success-");
            try {
                JSONObject jsonObject = new JSONObject(s);
                // optString returns the JSON text of the "result" value, or an empty string when
                // it is absent, and Gson maps that text to Organization. A JSONException is only
                // printed, and the callback is not called.
                String r = jsonObject.optString("result");
                Log.e("TTTG", "Success-msg:" + r);
                Gson gson = new Gson();
                Organization regBean = gson.fromJson(r, Organization.class);
                result.setData(regBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // Network errors are only logged; no callback or dialog is involved.
            Log.e("TTTG", "OrderTimeError:" + throwable.getMessage());
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {
        }
    });
}


    /**
     * 查询最近可预约日期
     * @param token
     * @param sign
     * @param sfzh
     * @param yyxmbm
     * @param data
     */
    private void getNextDate(String token,String sign,String sfzh,String yyxmbm,final ResultBean<String> data) {
        // The dialog shown here is dismissed by the caller's callback after success or an
        // unreadable reply, and by onError on a network error.
        showProgress("加载中");
        String url =App.getUrl() + "fjzl/"+token+"/" + sign + "/xcyysj/"+sfzh+"/"+yyxmbm;
        Log.e("TTTG","getNextDate");
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {

                try {
                    JSONObject object = new JSONObject(s);
                    String code = object.optString("code");
                    String dString = null;
                    // Only code 0 yields the result text. Any other code passes null, as does a
                    // JSONException, and the caller then falls back to its own day search.
                    if (Integer.parseInt(code) == 0) {
                        dString = object.optString("result");//返回成功时取日期
                    }
                    data.setData(dString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    data.setData(null);
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error the callback is not called, so no day is pre-selected; only
                // the dialog is closed.
                Log.e("TTTG","getNextDateErroe:"+throwable.getMessage());
                dismissProgress();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 请求即将预约的时间段详情
     * @param hashMap 包含jgbh、yyrq、yyxmbm
     */
    private void getDeatilTime(HashMap<String,Object> hashMap,final ResultData<HashMap<String,Object>> resultData) {
        // On success, or with no slots on an unreadable reply, the caller's setData dismisses this
        // dialog. onError dismisses it here.
        showProgress("网络加载中..");
        // Query values are appended as they are; yyrq is the yyyy-MM-dd text from getDateOfYear2.
        String url = App.getUrl() + "fjzl/kyysl?jgbh="+hashMap.get("jgbh")+"&yyrq="+hashMap.get("yyrq")+"&yyxmbm="+hashMap.get("yyxmbm");
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    List<HashMap<String,Object>> list = new ArrayList<>();
                    JSONObject object = new JSONObject(s);
                    JSONObject object1 = object.optJSONObject("result");
                    // Each entry becomes a map with keys kyys (shown as the bookable count),
                    // jckssj and jcjssj (shown as "start-end"), which the row adapter and the list
                    // click read. opt returns the raw JSON value, or null for a missing key.
                    JSONArray array = object1.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String,Object> map = new HashMap<>();
                        JSONObject obj = (JSONObject) array.get(i);
                        //检查开始时间 jckssj
                         map.put("kyys",obj.opt("kyys"));
                         map.put("jckssj",obj.opt("jckssj"));
                         map.put("jcjssj",obj.opt("jcjssj"));
                         list.add(map);
                    }
                    resultData.setData(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable reply yields an empty list, so setData still runs and closes
                    // the dialog.
                    resultData.setData(new ArrayList<HashMap<String,Object>>());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("TTTG", "DetailTimeError:" + throwable.getMessage());
                dismissProgress();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Row adapter for the slot list. Its list starts empty and setData replaces it wholesale
     * before refreshing; getData and getItems return that same list.
     */
    private class Adapter extends BaseAdapter<HashMap<String,Object>>{
         private List<HashMap<String,Object>> data = new ArrayList<>();

        public void setData(List<HashMap<String,Object>> data){
            this.data = data;
            notifyDataSetChanged();
        }
        public List<HashMap<String,Object>> getData(){
            return  data;
        }
        @Override
        public List<HashMap<String,Object>> getItems() {

            return data;
        }

        @Override
        protected View getLayout(int viewType, int position) {
            return SelectOrderTimeActivity2.this.inflate(R.layout.ordertime_item);
        }

        @Override
        protected void initView(int position, int viewType, View v, ViewGroup v2, HashMap<String,Object> data) {
            // Full slots (kyys 0) show "已满" on light grey and others show the count on white. Both
            // branches set the backgrounds, so a recycled row never keeps the other state's color.
            LinearLayout linear = (LinearLayout) v.findViewById(R.id.ll_linear);
            TextView time = (TextView) v.findViewById(R.id.time_period);
            TextView number = (TextView) v.findViewById(R.id.tv_kyys2);
            time.setText(data.get("jckssj")+"-"+data.get("jcjssj"));
            if(Integer.parseInt(data.get("kyys")+"")==0){
                number.setText("已满");
                time.setBackgroundColor(getResources().getColor(R.color.light_grey));
                linear.setBackgroundColor(getResources().getColor(R.color.light_grey));
            }else{
                number.setText("可预约数:"+data.get("kyys"));
                time.setBackgroundColor(Color.WHITE);
                linear.setBackgroundColor(Color.WHITE);
            }
        }
    }

/**
 * Holds one strip cell's views: the day label, which carries the selected state and position tag,
 * and the weekday label. As a member class, its private mTxt_week is still readable by the
 * activity's bind code.
 */
public class MyHolder extends RecyclerView.ViewHolder
{
    public TextView mTxt_day=null;
    private TextView mTxt_week=null;

    public MyHolder(View itemView)
    {
        super(itemView);
        mTxt_week=(TextView) itemView.findViewById(R.id.tv_week_day);
        mTxt_day=(TextView) itemView.findViewById(R.id.tv_month_day);
    }
}
}
