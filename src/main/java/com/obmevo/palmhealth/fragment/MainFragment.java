/*
 * Drives the home screen: a two-image carousel sized to the screen width, a list of health events,
 * a list of health information and a set of shortcut buttons dispatched in onClick. Login state
 * and jmid come from the "UserInfo" preferences and are read again in onResume, and they decide
 * whether gated shortcuts open their screen or the login screen. Every resume and every
 * pull-to-refresh runs gotoHttp, which fires two requests whose callbacks fill the adapters and
 * end the refresh. initData shows an upgrade dialog while the stored isEdition flag is set, unless
 * the version comparison returns -1.
 */
package com.obmevo.palmhealth.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obmevo.framework.activity.BaseActivity;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.LoadDataConfig;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.CareBabyActivity;
import com.obmevo.palmhealth.activity.HealthActivity;
import com.obmevo.palmhealth.activity.HealthDetailActivity;
import com.obmevo.palmhealth.activity.HealthGuidanceActivity;
import com.obmevo.palmhealth.activity.HealthInfoDetail2Activity;
import com.obmevo.palmhealth.activity.HealthInformationActivity;
import com.obmevo.palmhealth.activity.HealthLectureHistoryTwoActivity;
import com.obmevo.palmhealth.activity.HealthMonitoringActivity;
import com.obmevo.palmhealth.activity.HealthNewActivity;
import com.obmevo.palmhealth.activity.HealthRecordDetailActivity;
import com.obmevo.palmhealth.activity.HealthRecordNewActivity;
import com.obmevo.palmhealth.activity.HealthToolActivity;
import com.obmevo.palmhealth.activity.IdentifyAuthenticationActivity;
import com.obmevo.palmhealth.activity.LineupWebActivity;
import com.obmevo.palmhealth.activity.LoginActivity;
import com.obmevo.palmhealth.activity.MommyHealthActivity;
import com.obmevo.palmhealth.activity.QuickOrderActivity;
import com.obmevo.palmhealth.activity.WebViewActivity;
import com.obmevo.palmhealth.bean.JkhdList;
import com.obmevo.palmhealth.bean.JkzxList;
import com.obmevo.palmhealth.interFace.ResultBean;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.EditionUtils;
import com.obmevo.palmhealth.util.HttpUtil;
import com.obmevo.palmhealth.widget.AutoRollLayout;
import com.obmevo.palmhealth.widget.ListViewUtils;
import com.obmevo.palmhealth.widget.RollItem;
import com.obmevo.palmhealth.widget.dialog.MProgressDialog;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainFragment extends BaseFragment implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
    private TextView tv_title;
    private ViewPager vpPager;
    private ListViewUtils lvEvent ,lvTip;
    private MProgressDialog dialog;
    private ActivityAdapter activityAdapter;
    //头条信息
    private InfoAdapter infoAdapter;
    private SharedPreferences preference;
    /**
     * Sent with requests and intents. It is reset to "" whenever isLogin is "no", so a logged-out
     * session never sends a stored value.
     */
    private String jmid;
    /**
     * Login flag from preferences, defaulting to "no". The record and report shortcuts test it
     * against different values; see onClick.
     */
    private String isLogin;
    private String version;
    /**
     * Filled by requestInfo from its reply and passed on by gotoHealthRecordDetail.
     */
    private String grdabz, zt;

    public static final String MESSAGE_RECEIVED_ACTION = "com.obmevo.palmhealth.MESSAGE_RECEIVED_ACTION";
    /**
     * Upgrade notes for the dialog; edition turns each '/' into a line break.
     */
    private String memo;
    /**
     * Stored request for the upgrade dialog; both dialog buttons write it back as false.
     */
    private boolean isEdition;

    private AutoRollLayout mAutoRollLayout;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;

    @Override
    protected int getLayout() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView(View v) {
        initPTRScrollView();
        // Kept in a field because onResume, initData and showDialog read it later, so initView has
        // to run before them.
        preference = this.getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        jmid = preference.getString("jmid", null);
        isLogin = preference.getString("isLogin", "no");
        // A stored jmid is dropped when logged out, so the event adapter and the event request get
        // "" instead.
        if ("no".equals(isLogin)) {
            jmid = "";
        }
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText(R.string.title_name);
        vpPager = (ViewPager) v.findViewById(R.id.main_pager);
        lvEvent = (ListViewUtils) v.findViewById(R.id.main_event);
        lvTip = (ListViewUtils) v.findViewById(R.id.main_tip);

        mAutoRollLayout = (AutoRollLayout) v.findViewById(R.id.arl);
        //假数据
        List<RollItem> list = new ArrayList<>();
        list.add(new RollItem("", App.getUrl() + "zhbj/photos/images/46728356C72F.jpg"));
        list.add(new RollItem("", App.getUrl() + "zhbj/photos/images/46728356JBUO.jpg"));
        //获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        // The carousel gets the full screen width in pixels so it can size its pages.
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        mAutoRollLayout.setData(list, screenWidth);

        infoAdapter = new InfoAdapter(getActivity());
        lvTip.setAdapter(infoAdapter);
        Log.i("TTTG", "JMID" + jmid);
        // The adapter receives the jmid current at this point; onResume later changes the field
        // but not this argument, and new values reach the server only through gotoHttp's map.
        activityAdapter = new ActivityAdapter(getActivity(), jmid);
        lvEvent.setAdapter(activityAdapter);
        activityAdapter.notifyDataSetChanged();
        lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JkhdList jkhdlist = (JkhdList) lvEvent.getItemAtPosition(position);
                String jhzt = jkhdlist.getJhzt();
                // jhzt is parsed as an int. 1 opens the event detail with its bmzt state, 2 and 3
                // open the history screen, and any other number does nothing. A null or
                // non-numeric value makes parseInt throw.
                switch (Integer.parseInt(jhzt)) {
                    case 1:
                        Intent intent = new Intent(getActivity(), HealthDetailActivity.class);
                        Log.i("TTTG", "BMZT" + jkhdlist.getBmzt());
                        intent.putExtra("jkhdId", jkhdlist.getId());
                        intent.putExtra("jhzt", jkhdlist.getJhzt());
                        intent.putExtra("bmzt", jkhdlist.getBmzt());
                        intent.putExtra("zhuantai", 1);
                        startActivity(intent);
                        break;
                    case 2:
                    case 3:
                        Intent intent1 = new Intent(getActivity(), HealthLectureHistoryTwoActivity.class);
                        Bundle bundle = new Bundle();
                        // The history screen takes the id under "jjjhid", while the detail screen
                        // above uses "jkhdId".
                        bundle.putString("jjjhid", jkhdlist.getId());
                        bundle.putString("jhzt", jkhdlist.getJhzt());
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        break;
                }


            }
        });
        lvTip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An information item opens its detail screen with only its id.
                JkzxList jkzxList =(JkzxList) lvTip.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), HealthInfoDetail2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", jkzxList.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Login may have changed while another screen was on top, so the flag and jmid are read
        // again before both lists reload.
        isLogin = preference.getString("isLogin", "no");
        Log.e("TTTG","isLogin:" + isLogin);
        jmid = preference.getString("jmid", null);
        if ("no".equals(isLogin)) {
            jmid = "";
        }
        gotoHttp();

    }

    private void initPTRScrollView() {
        mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.scrollview);
        // Pulling works only from the top, and scrolling is locked while a refresh runs. onRefresh
        // just reruns gotoHttp, whose callbacks end the refresh.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        gotoHttp();
                    }
                });
        mScrollView = mPullRefreshScrollView.getRefreshableView();

    }
    @Override
    protected void initData() {
        super.initData();
        // getHotInfo shows and dismisses this dialog, so it must exist before the first gotoHttp
        // call.
        dialog = new MProgressDialog();
        version = preference.getString("version", "");
        memo = preference.getString("memo", "");
        isEdition = preference.getBoolean("isEdition", false);
        // The upgrade check runs only here, not in onResume.
        if (isEdition) {
            edition();
        }
    }


    private void requestInfo() {
        // The token comes from App's preferences, and jmid is the field set in initView or
        // onResume. The reply chooses the next screen: identity authentication when grdabz is
        // missing, otherwise the record detail.
        HttpUtil.getInfomation((BaseActivity) getActivity(), App.getPreferences().getString("token", ""),
                "sign", jmid, new ResultBean<HashMap<String, String>>() {
                    @Override
                    public void setData(HashMap<String, String> data) {

                        zt = data.get("zt");
                        grdabz = data.get("grdabz");
                        // The text "null" counts as missing too, so a reply with grdabz "null"
                        // opens authentication just as an empty value does.
                        if (TextUtils.isEmpty(grdabz) || "null".equals(grdabz)) {
                            Intent intent = new Intent(getActivity(),
                                    IdentifyAuthenticationActivity.class);
                            intent.putExtra("jmid", jmid);
                            intent.putExtra("title", "报告查询");
                            startActivity(intent);
                        } else {
                            gotoHealthRecordDetail();
                        }
                    }
                });
    }

    //获取网络信息
    private void gotoHttp(){
        // The event request asks for page 1 with 3 rows, a null search and the current jmid.
        HashMap<String,String> map = new HashMap<>();
        map.put("page","1");
        map.put("rp","3");
        map.put("search",null);
        map.put("jmid",jmid);

        // The two requests run independently. Whichever callback arrives first ends the
        // pull-to-refresh, and the isRefreshing checks stop the other one from ending it again.
        LoadDataConfig.getHotInfomation(getActivity(), map, new ResultData<JkhdList>() {
            @Override
            public void setData(List<JkhdList> data) {
                activityAdapter.setList(data);
                activityAdapter.notifyDataSetChanged();
                if (mPullRefreshScrollView.isRefreshing()) {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("page",1);
        map1.put("rp",3);
        // The information list goes through getHotInfo, which also handles the offline case and
        // the progress dialog.
        getHotInfo(map1, new ResultData<JkzxList>() {
            @Override
            public void setData(List<JkzxList> data) {
                infoAdapter.setList(data);

                if (mPullRefreshScrollView.isRefreshing()) {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });

    }

    /**
     * 开始轮播
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopAuto in onStop, so the carousel rolls only while the fragment is
        // started.
        mAutoRollLayout.startAuto();
    }

    /**
     * 停止轮播
     */
    @Override
    public void onStop() {
        super.onStop();
        mAutoRollLayout.stopAuto();
    }

    /**
     * Required by the implemented interface; the two lists use their own anonymous listeners
     * registered in initView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Empty callbacks required by the implemented ViewPager listener interface.
     */
    @Override
    public void onPageScrolled(int i, float v, int j) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches the shortcut buttons by view id. intent is declared in the first case, and
        // since all cases share the switch's scope, later cases assign that same variable before
        // using it.
        switch (v.getId()) {
            case R.id.main_health_quick_order:
                Intent intent = new Intent(getActivity(), QuickOrderActivity.class);
                intent.putExtra("intentType",0);
                startActivity(intent);
                break;

            case R.id.main_health_monitoring:
                Intent intent3 = new Intent(getActivity(),HealthMonitoringActivity.class);
                startActivity(intent3);

                break;
            case R.id.main_health_guide:
                Intent ii = null;
                if ("cityhealth".equals("cityhealth")) {
                    ii = new Intent(getActivity(),
                            HealthInformationActivity.class);
                } else if ("townhealth".equals("cityhealth")) {
                    ii = new Intent(getActivity(),
                            HealthGuidanceActivity.class);
                }
                startActivity(ii);
                break;

            case R.id.main_health_record:

                // Only the exact value "yes" opens the record. Any other value, including a
                // missing flag, goes to login with origin code 14.
                if ("yes".equals(isLogin)) {
                    intent = new Intent(getActivity(), HealthRecordNewActivity.class);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", 14);
                }
                startActivity(intent);
                break;
            case R.id.main_report_query:
                // Here only "no" forces login, with origin code 17. Any other value goes on to
                // requestInfo, which picks between authentication and the record detail.
                if ("no".equals(isLogin)) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", 17);
                    startActivity(intent);
                } else {
                    requestInfo();
                }
                break;
            case R.id.main_queue_call:
                // Reads through App.getPreferences instead of the preference field and writes the
                // result back into isLogin.
                SharedPreferences sp = App.getPreferences();
                isLogin = sp.getString("isLogin", "no");
                if ("no".equals(isLogin)) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", 11);
                    startActivity(intent);
                } else {
                    // This local jmid hides the field and defaults to "" when absent.
                    String jmid = sp.getString("jmid", "");
                    intent = new Intent(getActivity(), LineupWebActivity.class);
                    intent.putExtra("jmid", jmid);
                    startActivity(intent);
                }
                break;
            case R.id.main_mother_child_book:
                intent = new Intent(getActivity(), WebViewActivity.class);
                // The identity number, phone and name from App's preferences are encoded with
                // Uri.encode and added as query parameters; missing values become empty strings.
                String url = "http://mz.health-portal.example/FSFY/ABY/wx/S008/S008.html?loginSfzh=" + Uri.encode(App.getPreferences().getString("sfzh", ""))+"&loginSjhm="+Uri.encode(App.getPreferences().getString("lxdh", ""))+"&loginXm="+Uri.encode(App.getPreferences().getString("xm", ""));
                // Logs only the part before '?', so the personal query values stay out of the log.
                // The literal always contains '?', so indexOf never returns -1 here.
                Log.i("url is ", url.substring(0, url.indexOf('?')));
                intent.putExtra("web_url", url);
                intent.putExtra("web_title",getActivity().getResources().getString(R.string.muzishouce));
                startActivity(intent);
                break;
            case R.id.main_health_tools:
                Intent intent1 = new Intent(getActivity(), HealthToolActivity.class);
                startActivity(intent1);
                break;
            case R.id.main_health_tool_care_baby:
                Intent intent2 = new Intent(getActivity(), CareBabyActivity.class);
                startActivity(intent2);
                break;
            case R.id.main_health_tool_momy:
                Intent intent4 = new Intent(getActivity(), MommyHealthActivity.class);
                startActivity(intent4);
                break;
            case R.id.main_health_tool_mys:
                Intent mysIntent = new Intent(getActivity(), WebViewActivity.class);
                // Here the three values are appended as they are, without encoding, and each falls
                // back to its own default when the preference is missing.
                String myurl = "http://jr.city-news.example/zt/myss/index.html?from=singlemessage&loginSfzh="+App.getPreferences().getString("sfzh", "000000000000000000")+"&loginSjhm="+App.getPreferences().getString("lxdh", "13800000000")+"&loginXm="+App.getPreferences().getString("xm", "user");
                Log.i("url is ", myurl);
                mysIntent.putExtra("web_url", myurl);
                mysIntent.putExtra("web_title","公共场所母婴室");
                startActivity(mysIntent);
                break;
            case R.id.main_more_activities :
                Intent intent5 = null;
                if ("cityhealth".equals("cityhealth")) {
                    intent5 = new Intent(getActivity(),
                            HealthNewActivity.class);
                } else if ("townhealth".equals("cityhealth")) {
                    intent5 = new Intent(getActivity(),
                            HealthActivity.class);
                }
                startActivity(intent5);

                break;
            case R.id.main_more_infos:
                Intent intent6 = new Intent(getActivity(), HealthInformationActivity.class);
                startActivity(intent6);

                break;
        }
    }

    private void gotoHealthRecordDetail() {
        // Passes on grdabz and zt from the latest requestInfo reply, plus jmid, the stored
        // identity number and type -1.
        SharedPreferences sp = App.getPreferences();
        Intent intent = new Intent(getActivity(), HealthRecordDetailActivity.class);
        intent.putExtra("grdabz", grdabz);
        intent.putExtra("jmid", jmid);
        intent.putExtra("sfzh", sp.getString("sfzh", ""));
        intent.putExtra("zt", zt);
        intent.putExtra("type", -1);
        intent.putExtra("title", "报告查询");
        startActivity(intent);
    }
    private void showDialog(String content) {
        // Builds the upgrade dialog from a custom layout that is placed into a plain AlertDialog
        // window.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alertdialog_main_select, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        final TextView version_text = (TextView) view.findViewById(R.id.version);
        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        Button save = (Button) view.findViewById(R.id.posButton);
        Button cansole = (Button) view.findViewById(R.id.negButton);

        version_text.setVisibility(View.VISIBLE);
        save.setText("立即升级");
        cansole.setText("暂不升级");
        // show() comes before window.setContentView below, because showing an AlertDialog installs
        // its default content, which would otherwise replace the custom view.
        alertDialog.show();
        TextView mTextViewContent = (TextView) view.findViewById(R.id.mTextViewContent);
        mTextViewContent.setText(content);
        version_text.setText("升级版本为：" + version);
        title.setText("版本升级");
        // One editor serves both buttons. Each clears isEdition and commits, so once either button
        // is pressed, the dialog is not offered again at the next initData.
        final SharedPreferences.Editor editor = preference.edit();
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //立即升级
                Log.i("TTTG", "VersionNO22" + version);
                EditionUtils.intit_getClick(getActivity());
                editor.putBoolean("isEdition", false);
                editor.commit();
            }
        });
        cansole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("isEdition", false);
                editor.commit();
                alertDialog.dismiss();
            }
        });
        Window window = alertDialog.getWindow();
        window.setContentView(view);
    }

    private void edition() {
        Log.i("TTTG", "version" + version);

        // Compares the stored version with the installed version name. Only a result of -1
        // suppresses the dialog; every other result shows it.
        int VersionNO = EditionUtils.VersionComparison(version, EditionUtils.getVersionName(getActivity()));

        if (VersionNO != -1) {
            // Each '/' becomes a line break, so "a/b" is shown as two lines.
            memo = memo.replace("/", "\n");
            showDialog(memo);
        }

    }
    //头条信息
    private void getHotInfo(Map<String, Object> map, final ResultData<JkzxList> resultData) {
        // When offline, this ends any running refresh, shows a toast and returns without calling
        // resultData, so setList is not called and the information adapter is not updated.
        if (!App.isNetworkConnected(getActivity())) {
            if (mPullRefreshScrollView.isRefreshing()) {
                mPullRefreshScrollView.onRefreshComplete();
            }
            ToastUtils.showLong(getActivity(), "网络未连接");
            return;
        }
        // A pull-to-refresh already shows its own indicator, so the progress dialog appears only
        // for other loads, such as the one started from onResume.
        if (!mPullRefreshScrollView.isRefreshing()) {
            dialog.showProgress("加载中...", getActivity());
        }
        String url=getApp().getUrl()+"jkzx/rmzxList?fbtj=2&zt=3";

        Log.e("TTTG","getHotInfoUrl:"+url);
        RequestParams params=new RequestParams(url);
         // Plain GET through xUtils. onSuccess parses the body and hands the list to resultData,
         // and the other callbacks only close the dialog.
         x.http().get(params, new Callback.CommonCallback<String>() {
             @Override
             public void onSuccess(String s) {
                 // data starts empty and is handed over in finally, so resultData still gets the
                 // rows parsed before a JSONException. If the third of five entries is not an
                 // object, the first two are delivered.
                 List<JkzxList> data = new ArrayList<JkzxList>();
                     try {
                         JSONObject jsonObject = new JSONObject(s);
                         //从服务器获取list数组
                         JSONObject result = jsonObject
                                 .optJSONObject("result");
                         JSONArray jsonArray = result.optJSONArray("list");
                         for (int i = 0; i < jsonArray.length(); i++) {
                             JSONObject object = jsonArray.getJSONObject(i);
                             JkzxList jkzxlist = new JkzxList();
                             // optString yields "" for a missing field, so an entry without "bt"
                             // gets an empty bt rather than null.
                             jkzxlist.setId(object.optString("id"));
                             jkzxlist.setBt(object.optString("bt"));
                             jkzxlist.setBttb(object.optString("bttb"));
                             jkzxlist.setFbsj(object.optString("fbsj"));
                             jkzxlist.setNr(object.optString("nr"));
                             jkzxlist.setZxfl(object.optString("zxfl"));
                             jkzxlist.setZxzz(object.optString("zxzz"));

                             data.add(jkzxlist);
                         }
                     } catch (JSONException e) {
                         e.printStackTrace();
                     } finally {
                         resultData.setData(data);
                     }
                }

             @Override
             public void onError(Throwable throwable, boolean b) {
                 Log.e("TTTG","MainFragmentgetHotInfoError:"+throwable.getMessage());
                 dialog.dismissProgress();
             }

             @Override
             public void onCancelled(Callback.CancelledException e) {
                 dialog.dismissProgress();
             }

             @Override
             public void onFinished() {
                 // On the success path the dialog is closed only here, since onSuccess does not
                 // close it.
                 dialog.dismissProgress();

             }
         });

    }
}
