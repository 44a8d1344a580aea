/*
 * Shows a pull-to-refresh list of people the signed-in user can book for, fetched from the server
 * with age and sex filters picked by the booking item code `yyxmbm`. initView reads the arguments,
 * wires the title, the list and its adapter, and sets the tap behaviour. initData creates the list
 * and starts the first load. onResume reloads on later visits. refreshList builds the filter map,
 * and getJianChaRen turns it into a GET request whose callback replaces `list` and redraws. A tap
 * either opens the next booking screen chosen by `from`, or returns the chosen person's id to the
 * calling activity.
 */
package com.obmevo.palmhealth.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.AttentionOtherActivity;
import com.obmevo.palmhealth.activity.MenZhenActivity;
import com.obmevo.palmhealth.activity.OrderConfirmActivity;
import com.obmevo.palmhealth.activity.SelectOrganizationActivity;
import com.obmevo.palmhealth.bean.Attention;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenu;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuCreator;
import com.obmevo.palmhealth.widget.swipmenulistview.SwipeMenuItem;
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
 * Several fields, such as `from`, `date`, `tv_standard` and `isFirst`, are declared further down
 * among the methods, but they belong to the same instance state as these.
 */
public class SelectJianChaRenFragment extends BaseFragment {

    private ImageButton ib_back;
    private ImageView iv_right;
    private TextView tv_title;

    private SwipeMenuListView listView;
    /**
     * Shared with the adapter, whose getItems returns this field, so giving it a new list in the
     * refresh callback is enough for the adapter to show new rows.
     */
    private List<Attention> list;
    private Adapter adapter;

    private String type;
    private String name;//检查人姓名

    private LinearLayout add_attention_layout;
    /**
     * When true, a tap moves on to the next booking screen; when false, the fragment works as a
     * picker and returns the tapped person's id. It also decides whether a swipe listener is
     * registered.
     */
    private boolean listSwipe = true;

    private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;

    private String yyxmbm;

    @Override
    protected boolean isNeedLogin() {
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.selectattention;
    }


    /**
     * initView reads the flag once, when it registers the swipe listener, so this must be called
     * before initView runs for that part to change.
     */
    public void setListSwipe(boolean listSwipe) {
        this.listSwipe = listSwipe;
    }

    /**
     * `from` picks the screen a tap opens. Only 0 leaves the other booking fields below unread;
     * any other value loads them from the arguments.
     */
    private int from;
    private String date;
    private String time;
    private String organization;
    private String jgbh;
    private String preserverUrl;


    @Override
    protected void initView(View v) {
        super.initView(v);

        // getArguments() must not be null here, because the fragment reads its settings only from
        // the arguments and has no default path.
        yyxmbm = getArguments().getString("yyxmbm");

        from=getArguments().getInt("from");
        if (from!=0){
            organization=getArguments().getString("organization");
            date=getArguments().getString("date");
            time=getArguments().getString("time");
            jgbh=getArguments().getString("jgbh");
            preserverUrl=getArguments().getString("preserverUrl");

        }
        // The pull-to-refresh view is set up before the list, so a pull can start refreshList.
        // refreshList still needs `list`, which initData creates.
        initPTRScrollView(v);

        tv_title = (TextView) v.findViewById(R.id.tv_title);
        iv_right = (ImageView) v.findViewById(R.id.iv_right);
        ib_back = (ImageButton) v.findViewById(R.id.ib_back);
        // tv_standard must be bound before the first refreshList, which writes the age rule text
        // into it.
        tv_standard= (TextView) v.findViewById(R.id.tv_standard);
        initTitle();

        listView = (SwipeMenuListView) v.findViewById(R.id.listview);
        add_attention_layout = (LinearLayout) v.findViewById(R.id.add_attention_layout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped row's name and id number are read from `list` at tap time, so a tap
                // always sees the data from the latest completed load.
                if (listSwipe) {//单击效果


                    name=list.get(position).getName();
                    // With `from` 0 the person is passed on to choose an organization. The date,
                    // time and organization fields are not read on this path.
                    if (from==0){
                        Intent it = new Intent(getActivity(), SelectOrganizationActivity.class);
                        it.putExtra("name", name);
                        it.putExtra("yyxmbm", yyxmbm);//预约项目编码
                        it.putExtra("sfzh", list.get(position).getSfzh());
                        startActivity(it);
                    }else if (from==1){

                        // Forwards the organization, date and time received in the arguments, plus
                        // the tapped person, to the confirmation screen.
                        Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putString("organization", organization);
                        bundle.putString("date",date);
                        bundle.putString("time", time);
                        bundle.putString("sfzh", list.get(position).getSfzh());
                        bundle.putString("jgbh", jgbh);
                        bundle.putString("yyxmbm", yyxmbm);

                        intent.putExtras(bundle);
                        startActivity(intent);

                    }else if (from==2){

                        // Builds the same bundle as the `from` 1 branch, so both values open the
                        // confirmation screen with the same data.
                        Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putString("organization", organization);
                        bundle.putString("date",date);
                        bundle.putString("time", time);
                        bundle.putString("sfzh", list.get(position).getSfzh());
                        bundle.putString("jgbh", jgbh);
                        bundle.putString("yyxmbm", yyxmbm);

                        intent.putExtras(bundle);
                        startActivity(intent);

                    }else if (from==712){
                        // Sends the person's id as `jmid`, with type "1" and the preserverUrl from
                        // the arguments.
                        Intent intent = new Intent(getActivity(), MenZhenActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("jmid", list.get(position).getId());
                        bundle.putString("type", "1");
                        bundle.putString("preserverUrl", preserverUrl);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if (from==715){
                        // Same target as the 712 branch but sends only `jmid`. Any `from` value
                        // not matched by these branches makes the tap do nothing.
                        Intent intent = new Intent(getActivity(), MenZhenActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("jmid", list.get(position).getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {//返回所选人的id
                    // Picker mode: the id goes back to the caller with RESULT_OK and the host
                    // activity closes, so the caller reads it under the "id" key.
                    String tmp = list.get(position).getId();
                    Intent intent = new Intent();
                    intent.putExtra("id", tmp);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

            }
        });

        // After the add screen closes, onResume reloads the list, so a newly added person shows up
        // without a manual pull.
        add_attention_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), AttentionOtherActivity.class);
                startActivity(intent);
            }
        });

        listView.setOpenInterpolator(new AccelerateInterpolator());
        listView.setCloseInterpolator(new AccelerateInterpolator());
        // The adapter reads its rows through getItems, so it can be attached before initData has
        // created `list`.
        adapter = new Adapter();
        listView.setAdapter(adapter);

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

    }


    private void initPTRScrollView(View view) {
        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
        // Only a pull down from the top refreshes, and the content cannot scroll during a refresh,
        // which keeps the list steady until the callback replaces it.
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

    /**
     * True until the first onResume. It stops that first resume from loading a second time right
     * after initData's load.
     */
    private boolean isFirst = true;

    @Override
    protected void initData() {
        super.initData();

        list = new ArrayList<>();
        refreshList();
    }

    private TextView tv_standard;
    @Override
    public void onResume() {
        super.onResume();

        // On the first resume initData has just loaded, so only later resumes, such as returning
        // from another screen, trigger a reload.
        if (!isFirst){
            refreshList();
        }
        isFirst = false;
    }

    /**
     * Clears the rows, sets the rule text and filter map for the current `yyxmbm`, and starts the
     * request. The final notifyDataSetChanged shows the emptied list straight away while the
     * request runs.
     */
    private void refreshList(){
        list.clear();
        HashMap<String,Object> conditon=new HashMap<>();
        // For example, with `yyxmbm` "1" the map holds xb=2, nlBegin=16 and rp=999, and
        // getJianChaRen turns this into a query ending "gzrList?&nlBegin=16&xb=2&rp=999". If
        // `yyxmbm` matches no branch, the map stays empty, no filter is sent, and tv_standard
        // keeps whatever text it had.
        if ("1".equals(yyxmbm)){
            tv_standard.setText("该项目只适合年龄大于16周岁及女性预约");
            conditon.clear();
            conditon.put("xb",2);
            conditon.put("nlBegin",16);
            conditon.put("rp",999);

        }else if ("2".equals(yyxmbm)){
            tv_standard.setText("该项目只适合年龄小于6周岁预约");
            conditon.clear();
            conditon.put("nlEnd",6);
            conditon.put("rp",999);


        }else if ("3".equals(yyxmbm)){
            tv_standard.setText("该项目只适合年龄小于13周岁预约");
            conditon.clear();
            conditon.put("nlEnd",13);
            conditon.put("rp",999);


        }else if ("4".equals(yyxmbm)){
            // Item "4" has no age or sex limit, so the text is blanked and only the page size is
            // sent.
            tv_standard.setText("");
            conditon.clear();
            conditon.put("rp",999);


        }else if ("6".equals(yyxmbm)){
            tv_standard.setText("该项目只适合年龄大于65周岁预约");

            conditon.clear();
            conditon.put("nlBegin",65);
            conditon.put("rp",999);

        }

        // The token becomes a path segment of the request URL and is read fresh on each refresh.
        SharedPreferences sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        // This callback is the only place the pull indicator is completed. A failed or unparsable
        // request calls it with an empty list, so the list stays empty after the clear above.
        getJianChaRen(token, "sign",conditon, new ResultData<Attention>() {
            @Override
            public void setData(List<Attention> register) {
                list=register;
                adapter.notifyDataSetChanged();

                if (mPullRefreshScrollView.isRefreshing()) {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a three-item swipe menu with ids 0, 1 and 2. In the menu listener here, the position
     * `index` of the tapped item drives the action, and only position 2 has one.
     */
    private void initSwipeMenu(){
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int position) {
                // create "monitor" item
                SwipeMenuItem monitor = new SwipeMenuItem(
                        getActivity());

                monitor.setTitle("监测");
                monitor.setTitleSize(15);
                monitor.setTitleColor(Color.rgb(255, 255, 255));
                monitor.setBackground(new ColorDrawable(Color.rgb(0xf4, 0xaf,
                        0x79)));
                // Widths go through dp2px so the buttons keep the same physical size on every
                // screen density. The third item is 80dp wide to fit its longer title.
                monitor.setWidth(dp2px(60));
                monitor.setId(0);
                // create "appointment" item
                SwipeMenuItem appointment = new SwipeMenuItem(
                        getActivity());

                // set item title
                appointment.setTitle("预约");
                appointment.setTitleSize(15);
                appointment.setTitleColor(Color.rgb(255,255,255));

                // set item width
                appointment.setWidth(dp2px(60));
                // set item background
                appointment.setBackground(new ColorDrawable(Color.rgb(0xf4, 0xaf,
                        0x79)));
                appointment.setId(1);
                // create "disattention" item
                SwipeMenuItem disattention = new SwipeMenuItem(
                        getActivity());
                disattention.setTitle("取消关注");
                disattention.setTitleSize(15);
                disattention.setTitleColor(Color.rgb(255,255,255));
                disattention.setWidth(dp2px(80));
                disattention.setBackground(new ColorDrawable(Color.rgb(0xf4, 0xaf,
                        0x79)));
                disattention.setId(2);

                // add to menu
                menu.addMenuItem(monitor);
                menu.addMenuItem(appointment);
                menu.addMenuItem(disattention);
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
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Position 2 removes the person both from the shown list and from the user
                // database, matching on `id`. The contains check stops a second tap on a row that
                // is already gone from deleting again.
                Attention item = (Attention) adapter.getItem(position);
                switch (index) {
                    case 2:
                        // delete
                        if (list.contains(item)) {
                            list.remove(item);
                            DatabaseUtil.delete(getUserDatabase(), Attention.class, "id = ?", new String[]{item.id});
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        });



    }

    private void initTitle(){
        tv_title.setText("选择预约人");
        // INVISIBLE keeps the right icon's space in the title bar, so the title stays where it is.
        iv_right.setVisibility(View.INVISIBLE);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * applyDimension scales by the screen density, and the cast truncates the result. For example,
     * 60dp at density 2.0 gives 120px, and 60dp at 1.5 gives 90px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getActivity().getResources().getDisplayMetrics());
    }

    private class Adapter extends BaseAdapter<Attention> {

        @Override
        protected View getLayout(int type, int position) {
            // A new row view is inflated for every call. Any reuse of old views depends on the
            // framework BaseAdapter.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_attention_list_item, null);
            return view;
        }

        @Override
        protected void initView(int position, int type, View view, ViewGroup parent, Attention data) {
            ImageView head= (ImageView) view.findViewById(R.id.head);
            TextView name = (TextView) view.findViewById(R.id.name);
            ImageView record_image= (ImageView) view.findViewById(R.id.record_image);
            TextView record_zt= (TextView) view.findViewById(R.id.record_zt);
            TextView sfzh_tv  =(TextView)view.findViewById(R.id.sfzh_tv);
            TextView archives_state = (TextView) view.findViewById(R.id.archives_state);
            TextView swipe_icon = (TextView) view.findViewById(R.id.swipe_icon);
            swipe_icon .setBackgroundColor(Color.WHITE);
            archives_state.setVisibility(View.GONE);
            // The switch has only a default case, so every row, whatever its position, goes
            // through the same code.
            switch (position % 4) {

                default:
                    name.setText(data.getName());


                    // getString turns a JSON null into the text "null", which this branch checks
                    // for. The branches then map status 0, 1 and 2 to bound, pending review and
                    // rejected.
                    if (data.getZt().equals("null")&& TextUtils.isEmpty(data.getName())){
                        record_image.setVisibility(View.GONE);
                        record_zt.setVisibility(View.GONE);
                    }else if (data.getZt().equals("0")){
                        record_zt.setText("绑定成功");
                        record_image.setBackgroundResource(R.drawable.binding_success);
                    }else if (data.getZt().equals("1")){
                        record_zt.setText("审核中");
                        record_image.setBackgroundResource(R.drawable.approve_ing);
                    }else if (data.getZt().equals("2")){
                        record_zt.setText("驳回");
                        record_image.setBackgroundResource(R.drawable.approve_reject);
                    }else {
                        record_image.setVisibility(View.GONE);
                        record_zt.setVisibility(View.GONE);
                    }
                    // Both views end hidden for every row, after whichever status branch above
                    // ran.
                    record_image.setVisibility(View.GONE);
                    record_zt.setVisibility(View.GONE);
                    // xb must be a numeric string or empty. 1 selects mine_head and any other
                    // number, or an empty xb, selects mine_head_girl.
                    if (!TextUtils.isEmpty(data.getXb()) && Integer.parseInt(data.getXb())==1){
                        head.setImageResource(R.drawable.mine_head);
                    }else {
                        head.setImageResource(R.drawable.mine_head_girl);
                    }
                    // 身份证号只显示前3位和后4位
                    String sfzh=data.getSfzh().substring(0,3)+"***********"+data.getSfzh().substring(data.getSfzh().length()-4,data.getSfzh().length());
                    sfzh_tv.setText("身份证："+sfzh);
                    // archives_state is hidden above, and its click handler does nothing.
                    archives_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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

    /**
     * 按条件获取可选的预约人列表
     */
    private void getJianChaRen(final String token, final String sign,HashMap<String,Object> map, final ResultData<Attention> resultData) {
        // Each filter is added as "&key=value" right after the "?", in the fixed order nlBegin,
        // nlEnd, xb, rp. Only keys present in the map are added.
        String urlString = App.getUrl() + "yhzx/" + token + "/" + sign + "/gzrList?";
        if (map.get("nlBegin")!=null){
            urlString=urlString+"&nlBegin="+map.get("nlBegin");
        }
        if (map.get("nlEnd")!=null){
            urlString=urlString+"&nlEnd="+map.get("nlEnd");
        }
        if (map.get("xb")!=null){
            urlString=urlString+"&xb="+map.get("xb");
        }
        if (map.get("rp")!=null){
            urlString=urlString+"&rp="+map.get("rp");
        }

        RequestParams params = new RequestParams(urlString);
        // The xUtils callback delivers the result here, and the ResultData callback is what
        // finally fills the list in refreshList.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // This local list shadows the fragment's `list`. It is handed to resultData
                    // and becomes the fragment's list only in refreshList's callback.
                    List<Attention> list = new ArrayList<>();
                    JSONObject root = new JSONObject(s);
                    JSONObject result = root.optJSONObject("result");
                    JSONArray recordList = result.optJSONArray("list");
                    JSONObject object = null;
                    Attention attention=null;
                    for (int i = 0; i < recordList.length(); i++) {
                        object = (JSONObject) recordList.get(i);
                        attention = new Attention();
                        // getString throws JSONException when a key is missing, which leads to the
                        // catch block, so one bad record makes the whole result an empty list. xb
                        // uses optString instead, so a missing sex comes through as an empty
                        // string that the adapter's check handles.
                        attention.setId(object.getString("jmid"));
                        attention.setName(object.getString("xm"));
                        attention.setSfzh(object.getString("sfzh"));
                        attention.setXb(object.optString("xb"));
                        attention.setZt(object.getString("zt"));
                        attention.setNl(object.getString("nl"));
                        list.add(attention);
                    }

                    resultData.setData(list);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Handing over an empty list rather than returning lets the refresh callback
                    // still finish the pull indicator.
                    resultData.setData(new ArrayList<Attention>());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("TTTG", "getJianChaRenError:" + throwable.getMessage());
                // A network error is treated like an empty result: it is logged, and the caller
                // gets an empty list so the list clears and the pull indicator stops.
                resultData.setData(new ArrayList<Attention>());
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
