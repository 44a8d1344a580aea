/*
 * Shows blood pressure and glucose charts for one resident, drawn from readings stored in the user
 * database, and refreshes them from the server on pull-down. A pull sets pendingLoads to 2 and
 * starts two GET requests. Each request parses its JSON reply into Physiology rows (type 1
 * pressure, type 2 glucose) and writes them to the database. Each request's onFinished then counts
 * down through onLoadFinished, which redraws through gotoRefresh once both are done. A redraw
 * combines the saved display switches and the selected cycle in buttonChanged, which queries the
 * database for each chart. onResume reapplies chart visibility from Setting and redraws on every
 * resume after the first.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.framework.util.JsonUtil;
import com.obmevo.framework.util.WidgetUtil;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.HealthMonitoringDetailActivity;
import com.obmevo.palmhealth.activity.MeasureActivity;
import com.obmevo.palmhealth.bean.Physiology;
import com.obmevo.palmhealth.bean.Setting;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.util.ResidentRequired;
import com.obmevo.palmhealth.widget.HealthChartView;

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

/**
 * 描述 图表汇总页面
 */
public class ChartSummaryFragment extends BaseListFragment implements RadioGroup.OnCheckedChangeListener, ResidentRequired {
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;
    /**
     * Requests of the current pull that have not finished yet; the redraw runs when it reaches 0.
     */
    private int pendingLoads;

    private final int PEOPLE = 1;
    private final int DOCTOR = 2;

    /**
     * Display switches read from the UserInfo preferences. In buttonChanged the "min" switch set
     * to 1 shows inputPerson 1 rows and the "yi" switch set to 1 shows inputPerson 2 rows; 2 hides
     * that group.
     */
    private int pressure_switch_min;
    private int pressure_switch_yi;
    private int glucose_switch_min;
    private int glucose_switch_yi;


    /**
     * Chart type ids enabled in Setting (1 pressure, 2 glucose), reloaded in each onResume. It is
     * also the adapter's item list, and onListItemClick maps list positions into it.
     */
    private HealthChartView pressureView, sugarView;
    private List<Integer> types;

    private RadioGroup rgCycle;
    /**
     * Period handed to HealthChartView: 2 for week, 3 for month, 4 for year, set by the radio
     * group and started at 2 in initData.
     */
    private int cycle;

    private String residentId;
    private ImageButton ib_pressure, ib_sugar;
    private SharedPreferences sp;

    /**
     * Set true in initData so that the first onResume skips a redraw that initData has just done.
     */
    private boolean isFirst;

    /**
     * 初始化参数
     */
    @Override
    protected void initParams() {
        super.initParams();
        // The host activity must implement ResidentRequired or this cast throws
        // ClassCastException.
        residentId = ((ResidentRequired) getActivity()).getResidentId();
    }

    @Override
    protected int getLayout() {
        return R.layout.chart_summary;
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView(View v) {
        super.initView(v);
        initPTRScrollView(v);
        pressureView = (HealthChartView) v.findViewById(R.id.health_chart_pressure);
        sugarView = (HealthChartView) v.findViewById(R.id.health_chart_sugar);

        //实时血压,跳转到healthmonitoringdetailactivity
        pressureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens the pressure detail and type 2 the glucose detail, the same ids
                // used by buttonChanged and Setting.
                gotoIntent(HealthMonitoringDetailActivity.class, 1);
            }
        });
        sugarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoIntent(HealthMonitoringDetailActivity.class, 2);
            }
        });
        //测量按钮,跳转到MeasureActivity
        ib_pressure = (ImageButton) v.findViewById(R.id.auto_pressure);
        ib_sugar = (ImageButton) v.findViewById(R.id.auto_sugar);

        ib_pressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoIntent(MeasureActivity.class, 1);
            }
        });
        ib_sugar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoIntent(MeasureActivity.class, 2);
            }
        });

        rgCycle = (RadioGroup) v.findViewById(R.id.chart_summary_cycle);
        rgCycle.setOnCheckedChangeListener(this);

        // The header takes list position 0, which is why onListItemClick subtracts 1 before
        // indexing types.
        WidgetUtil.addHeader(getActivity(), getListView(), 0);

        WidgetUtil.addFooter(getActivity(), getListView(), 0);
    }

    /**
     * 初始化ScrollView
     */
    private void initPTRScrollView(View v) {
        mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.scroll);
        // Refresh is only triggered by pulling down from the top; scrolling is locked while the
        // two requests run.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // An empty token is used when none is saved, and the request still goes out with
                // it in the path.
                String token = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("token", "");
                // Set before either request starts, so that each request's onFinished can count it
                // down and the redraw waits for the slower of the two.
                pendingLoads = 2;
                loadPressureofMonitor(token, "sign",residentId, "6", new ResultData<Physiology>() {
                    @Override
                    public void setData(List<Physiology> list) {
                        // This runs from onSuccess, which xUtils calls before onFinished, so these
                        // rows are in the database by the time the countdown can reach zero and
                        // redraw.
                        for (Physiology physiology : list) {
                            List<Physiology> query_list = DatabaseUtil.query(getUserDatabase(), Physiology.class, "residentId=? and type=?", new String[]{residentId, String.valueOf(1)}, null);
                            // Physiology has no unique key, so replace alone would add the reading again.
                            DatabaseUtil.delete(getUserDatabase(), Physiology.class, "residentId=? and type=? and monitoringTime=?", new String[]{residentId, "1", physiology.getMonitoringTime()});
                            if (query_list.size() != 0 && !query_list.contains(physiology.getMonitoringTime())) {
                                DatabaseUtil.replace(getUserDatabase(), physiology);
                            } else {
                                DatabaseUtil.insert(getUserDatabase(), physiology);
                            }
                        }
                    }
                });
                loadGlucoseofMonitor(token, "sign",residentId, "6", new ResultData<Physiology>() {
                    @Override
                    public void setData(List<Physiology> list) {
                        for (Physiology physiology : list) {
                            // Same storage steps as the pressure callback, applied to type 2 rows.
                            List<Physiology> query_list = DatabaseUtil.query(getUserDatabase(), Physiology.class, "residentId=? and type=?", new String[]{residentId, "2"}, null);
                            DatabaseUtil.delete(getUserDatabase(), Physiology.class, "residentId=? and type=? and monitoringTime=?", new String[]{residentId, "2", physiology.getMonitoringTime()});
                            if (query_list.size() != 0 && !query_list.contains(physiology.getMonitoringTime())) {
                                DatabaseUtil.replace(getUserDatabase(), physiology);
                            } else {
                                DatabaseUtil.insert(getUserDatabase(), physiology);
                            }
                        }
                    }
                });
                // The redraw runs once both requests have finished, see onLoadFinished.

            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
    }

    private void onLoadFinished() {
        // The pendingLoads > 0 guard keeps an extra callback from driving the count below zero,
        // and a null getView() skips the redraw once the fragment's view is gone. For example, a
        // pull sets 2, the first finish leaves 1 and does nothing, and the second reaches 0 and
        // redraws. A failed request also counts, because onFinished follows onError as well.
        if (pendingLoads > 0 && --pendingLoads == 0 && getView() != null) {
            gotoRefresh();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        initSharedPreferences();
        isFirst = true;
        cycle = 2;
        // Draws both charts from the rows already stored, before any network refresh.
        setCycleforData(cycle);
        setListAdapter(new Adapter());
    }

    private void initSharedPreferences() {
        sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // A missing or 0 value becomes min=1 and yi=2. With those defaults, buttonChanged shows
        // only inputPerson 1 rows.
        pressure_switch_min = sp.getInt("pressure_switch_min", 0);
        pressure_switch_yi = sp.getInt("pressure_switch_yi", 0);
        if (pressure_switch_min == 0) {
            pressure_switch_min = 1;
        }
        if (pressure_switch_yi == 0) {
            pressure_switch_yi = 2;
        }
        glucose_switch_min = sp.getInt("glucose_switch_min", 0);
        glucose_switch_yi = sp.getInt("glucose_switch_yi", 0);
        if (glucose_switch_min == 0) {
            glucose_switch_min = 1;
        }
        if (glucose_switch_yi == 0) {
            glucose_switch_yi = 2;
        }
    }

    //图表内容的刷新
    private void setCycleforData(int cycle) {
        // Redraws both charts from the database using the current cycle field and switch values.
        buttonChanged(pressureView, 1);
        buttonChanged(sugarView, 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        //// 选择项变化后
        initSharedPreferences();
        // Each chart and its measure button are shown only while its type id is in this list.
        types = Setting.getInstance().getChartSummary();
        if (!types.contains(1)) {
            pressureView.setVisibility(View.GONE);
            ib_pressure.setVisibility(View.GONE);
        } else {
            pressureView.setVisibility(View.VISIBLE);
            ib_pressure.setVisibility(View.VISIBLE);
        }
        if (!types.contains(2)) {
            sugarView.setVisibility(View.GONE);
            ib_sugar.setVisibility(View.GONE);
        } else {
            sugarView.setVisibility(View.VISIBLE);
            ib_sugar.setVisibility(View.VISIBLE);
        }
        if (isFirst) {
            isFirst = false;
        } else {
            gotoRefresh();
        }
    }

    /*下拉刷新*/
    private void gotoRefresh() {
        setCycleforData(cycle);
        notifyDataSetChanged();
        //刷新完成 重置界面
        if (mPullRefreshScrollView.isRefreshing()) {
            mPullRefreshScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Position 0 is the header added in initView, so position 1 maps to types.get(0).
        if (position > 0) {
            Intent intent = new Intent(getActivity(), HealthMonitoringDetailActivity.class);
            intent.putExtra("resident id", residentId);
            intent.putExtra("type", types.get(position - 1));
            startActivity(intent);
        }
    }

    @Override
    public void setResidentId(String residentId) {
        // Only the list is notified. The charts use the new id at their next setCycleforData.
        this.residentId = residentId;
        notifyDataSetChanged();
    }

    @Override
    public String getResidentId() {
        return residentId;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id leaves cycle unchanged but still redraws.
        switch (checkedId) {
            case R.id.chart_summary_week:
                cycle = 2;
                break;
            case R.id.chart_summary_month:
                cycle = 3;
                break;
            case R.id.chart_summary_year:
                cycle = 4;
                break;
            default:
                break;
        }
        setCycleforData(cycle);
        notifyDataSetChanged();
    }

    /**
     * Both this and onListItemClick send the resident under the key "resident id", with a space,
     * plus an int "type".
     */
    private void gotoIntent(Class cls, int type) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("resident id", residentId);
        intent.putExtra("type", type);
        startActivity(intent);
    }


    /**
     * Items are the live types list, so changes to types made in onResume show up after
     * notifyDataSetChanged.
     */
    private class Adapter extends BaseAdapter<Integer> {

        @Override
        public List<Integer> getItems() {
            return types;
        }

        @Override
        protected View getLayout(int itemViewType, int position) {
            return inflate(R.layout.chart_summary_item);
        }

        @Override
        protected void initView(int position, int itemViewType, View v, ViewGroup parent, Integer item) {
            HealthChartView chart = (HealthChartView) v.findViewById(R.id.chart_summary_item_chart);
        }
    }

    /**
     * Takes the switch pair for the chart type and queries that resident's stored rows newest
     * first. A pair of 1/1 gives all rows, 1/2 only inputPerson 1, 2/1 only inputPerson 2, and 2/2
     * gives null. Any other pair, including an unknown type's 0/0, leaves the empty list. Example:
     * the defaults min=1 and yi=2 show only inputPerson 1 readings.
     */
    private void buttonChanged(HealthChartView healthChartView, int type) {
        List<Physiology> physiologies = new ArrayList<>();
        int switch_min = 0;
        int switch_yi = 0;
        switch (type) {
            case 1:
                switch_min = pressure_switch_min;
                switch_yi = pressure_switch_yi;
                break;
            case 2:
                switch_min = glucose_switch_min;
                switch_yi = glucose_switch_yi;
                break;
            default:
                break;
        }
        if (switch_min == 1 && switch_yi == 1) {     // 都展示
            physiologies = DatabaseUtil.query(App.getUserDatabase(), Physiology.class, "residentId = ? and type = ? ", new String[]{residentId, String.valueOf(type)}, "monitoringTime desc");
        } else if (switch_min == 1 && switch_yi == 2) {    // 展示自测
            physiologies = DatabaseUtil.query(App.getUserDatabase(), Physiology.class, "residentId = ? and type = ? and inputPerson = ?", new String[]{residentId, String.valueOf(type), "1"}, "monitoringTime desc");
        } else if (switch_min == 2 && switch_yi == 1) {    // 展示医生
            physiologies = DatabaseUtil.query(App.getUserDatabase(), Physiology.class, "residentId = ? and type = ? and inputPerson = ?", new String[]{residentId, String.valueOf(type), "2"}, "monitoringTime desc");
        } else if (switch_min == 2 && switch_yi == 2) {    // 都不展示
            physiologies = null;
        }
        healthChartView.setPhysiology(type, cycle, residentId, physiologies);
    }


    /**
     * 请求最后一天 所有血压监测
     */
    private void loadPressureofMonitor(String token, String sign, String sfzh, String dataType, final ResultData<Physiology> resultData) {
        // The path is base URL + "jjjc/" + token/sign/xyLastDay/sfzh/dataType, so the token
        // travels inside the URL path.
        String url = App.getUrl() + "jjjc/" + token + "/" + sign + "/xyLastDay/" + sfzh + "/" + dataType;
        RequestParams params = new RequestParams(url);
        // 不在日志中输出 token
        Log.e("TTTG", "HealthMonitoringActivity-loadPressureofMonitor:" + sign + "/xyLastDay/" + sfzh + "/" + dataType);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "loadPressureofMonitorError:" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                onLoadFinished();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Only replies with code "0" are parsed. Any other reply calls no writer, but
                    // onFinished still counts the request as done.
                    if ("0".equals(jsonObject.optString("code"))) {
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        List<Physiology> pgialist = new ArrayList<Physiology>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject itemjsonObject = jsonArray.getJSONObject(j);
                            Physiology physiology1 = new Physiology();
                            // Reply fields map as follows: type becomes inputMethod, myType
                            // becomes inputPerson (the field buttonChanged filters on), cjsj
                            // becomes monitoringTime and sfzh becomes residentId.
                            physiology1.setInputMethod(Integer.parseInt(itemjsonObject.optString("type")));
                            physiology1.setInputPerson(Integer.parseInt(itemjsonObject.optString("myType")));
                            physiology1.setMonitoringTime(itemjsonObject.optString("cjsj"));
                            physiology1.setType(1);
                            physiology1.setResidentId(itemjsonObject.optString("sfzh"));
                            physiology1.setZt(itemjsonObject.optString("zt"));
                            Map<String, String> map = new HashMap<>();
                            // The two pressure values are kept as a JSON string in detail under
                            // the keys systolic and diastolic.
                            map.put("systolic", itemjsonObject.optString("ssy"));
                            map.put("diastolic", itemjsonObject.optString("szy"));
                            physiology1.setDetail(JsonUtil.getJsonString(map));
                            pgialist.add(physiology1);
                        }
                        // Hands the parsed list to the caller's database writer.
                        resultData.setData(pgialist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求最后一天 所有血糖监测
     */
    private void loadGlucoseofMonitor(String token, String sign, String sfzh, String dataType, final ResultData<Physiology> resultData) {
        // Same URL pattern as the pressure request, with xtLastDay in place of xyLastDay.
        String url = App.getUrl() + "jjjc/" + token + "/" + sign + "/xtLastDay/" + sfzh + "/" + dataType;
        RequestParams params = new RequestParams(url);
        // 不在日志中输出 token
        Log.e("TTTG", "HealthMonitoringActivity-loadGlucoseofMonitor:" + sign + "/xtLastDay/" + sfzh + "/" + dataType);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "loadGlucoseofMonitorError:" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                onLoadFinished();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // As with pressure, replies whose code is not "0" are ignored apart from the
                    // countdown in onFinished.
                    if ("0".equals(jsonObject.optString("code"))) {
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        List<Physiology> glist = new ArrayList<Physiology>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject itemjsonObject = jsonArray.getJSONObject(j);
                            Physiology physiology2 = new Physiology();
                            physiology2.setInputMethod(Integer.parseInt(itemjsonObject.optString("type")));
                            physiology2.setInputPerson(Integer.parseInt(itemjsonObject.optString("myType")));
                            physiology2.setMonitoringTime(itemjsonObject.optString("cjsj"));
                            physiology2.setType(2);
                            physiology2.setResidentId(itemjsonObject.optString("sfzh"));
                            physiology2.setZt(itemjsonObject.optString("zt"));
                            Map<String, String> map = new HashMap<>();
                            // Glucose detail holds three readings under the keys
                            // glucoseBeforeMeal, glucoseAfterMeal and autoglucose, taken from
                            // kfxt, chxt and sjxt.
                            map.put("glucoseBeforeMeal", itemjsonObject.optString("kfxt"));
                            map.put("glucoseAfterMeal", itemjsonObject.optString("chxt"));
                            map.put("autoglucose", itemjsonObject.optString("sjxt"));
                            physiology2.setDetail(JsonUtil.getJsonString(map));
                            Log.i("tttg", "++++++1111" + JsonUtil.getJsonString(map));
                            glist.add(physiology2);
                        }
                        Log.i("tttg", "++++++" + glist);
                        resultData.setData(glist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
