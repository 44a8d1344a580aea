/*
 * Lists health articles in a pull-to-refresh list, with a search box whose text is sent as the bt
 * parameter. Every load goes through getInfoList2, which sends only the non-empty parameters,
 * parses result.list into JkzxList items and hands them to a ResultData callback. Each caller then
 * either replaces the adapter's list or, for pull-up, appends to it. The page counter and
 * cacheList are shared by these paths: page-1 loads reset the counter, and the unfiltered first
 * page from Obtain is kept in cacheList so that tapping the clear icon can restore it at once.
 * Tapping a row opens ZiXunActivity with that item's id.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.JkzxList;
import com.obmevo.palmhealth.interFace.ResultData;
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
import org.xutils.image.ImageOptions;
import org.xutils.x;

//健康资讯列表
public class HealthInformationActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView pullToRefreshlistView;
    private ListView listView;

    private TextView tv_title;
    private ImageButton ib_back;
    private ImageView iv_right;
    private Adapter adapter;

    /**
     * Page last requested. Loading page 1 (pull-down, Obtain) sets it back to 1, and
     * onPullUpToRefresh adds 1 before each request.
     */
    private int page = 1;
    private EditText search_edt;

    private Drawable cleanDrawable;//清空搜索内容
    private Drawable searchDrawable;//搜索图标

    /**
     * This is the same list object that Obtain hands to the adapter, so rows that pull-up later
     * appends to the adapter also appear here until another setList call swaps the adapter's list.
     */
    private List<JkzxList> cacheList = new ArrayList<>();//缓存list
    @Override
    protected int getLayout() {
        return R.layout.health_information;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle();

        search_edt = (EditText) findViewById(R.id.search_edit);
        // Stops the search box from raising the keyboard as soon as the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        pullToRefreshlistView = (PullToRefreshListView) findViewById(R.id.listview);
        initPTRListView();
        adapter = new Adapter();
        listView = pullToRefreshlistView.getRefreshableView();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HealthInformationActivity.this,ZiXunActivity.class);
                Bundle bundle = new Bundle();
                // The refreshable ListView counts the pull-to-refresh header as row 0, so a tap on
                // position 1 is adapter item 0.
                JkzxList jzl = (JkzxList) adapter.getItem(position - 1);
                String infoId = jzl.getId();
                bundle.putString("id", infoId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        search_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once there is text, the search icon on the left is swapped for a clear icon on
                // the right; the touch listener treats a non-null cleanDrawable as the sign that
                // the clear icon is showing.
                if (TextUtils.isEmpty(s.toString())) {
                    cleanDrawable = null;
                    searchDrawable = ContextCompat.getDrawable(HealthInformationActivity.this,
                            R.drawable.common_search);
                } else {
                    cleanDrawable = ContextCompat.getDrawable(HealthInformationActivity.this,
                            R.drawable.my_resident_del);
                    searchDrawable = null;
                }
                search_edt.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, cleanDrawable, null);

                if (!TextUtils.isEmpty(s.toString())){
                    Map<String, String> map = new HashMap<>();
                    final String text = s.toString();
                    // No page entry is put in the map, so getInfoList2 sends no page parameter for
                    // this search.
                    map.put("bt",s.toString());
                    map.put("rp", "10");
                    map.put("zt", "3");
                    map.put("fbtj", "2");
                    // Resets the counter so that a later pull-up continues these search results
                    // from page 2.
                    page = 1;
                    HealthInformationActivity.this.showProgress("网络加载中...");
                    HealthInformationActivity.this.getInfoList2(map, new ResultData<JkzxList>() {
                        @Override
                        public void setData(List<JkzxList> date) {
                            HealthInformationActivity.this.dismissProgress();
                            // Replies can arrive out of order while the user types: if "a" and
                            // then "ab" are typed, a reply for "a" that lands after "ab" no longer
                            // matches the box and is dropped. The progress dialog is dismissed
                            // before this check, so a dropped reply still closes it.
                            if (!text.equals(search_edt.getText().toString())) {
                                return;
                            }
                            adapter.setList(date);
                        }
                    });
                }else {
                    // Emptying the box, whether by typing or through the clear icon, reloads the
                    // unfiltered first page.
                    HealthInformationActivity.this.Obtain();
                }
            }
        });

        search_edt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (cleanDrawable != null && action == MotionEvent.ACTION_UP) {
                    // Hit test for the right-hand clear icon: totalPaddingRight covers the icon
                    // plus its padding. With width 600, paddingRight 20 and totalPaddingRight 70,
                    // a release at any x between 530 and 580 counts.
                    boolean isClean = (event.getX() > (search_edt.getWidth() - search_edt.getTotalPaddingRight()))
                            && (event.getX() < ((search_edt.getWidth() - search_edt.getPaddingRight())));
                    if (isClean) {
                        search_edt.setText("");
                        // Marks the release as cancelled so it is not also handled as a tap,
                        // because returning false below still passes the event on to the EditText.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        // setText("") has already fired afterTextChanged, which starts Obtain;
                        // showing cacheList here fills the list right away instead of waiting for
                        // that reply.
                        adapter.setList(cacheList);
                    }
                }
                return false;
            }
        });

        search_edt.setOnKeyListener(onKeyListener);
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.healthinfo));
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

    private void initPTRListView() {
        pullToRefreshlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Map<String, String> paramsMap = new HashMap<>();
                // Pull-down always starts over at page 1 and keeps whatever is in the search box;
                // getInfoList2 drops an empty bt, so in that case the unfiltered list is fetched.
                page = 1;
                paramsMap.put("page", "1");
                paramsMap.put("rp", "10");
                paramsMap.put("bt", search_edt.getText().toString());
                paramsMap.put("zt", "3");
                paramsMap.put("fbtj", "2");

                getInfoList2(paramsMap, new ResultData<JkzxList>() {
                    @Override
                    public void setData(List<JkzxList> date) {
                        // Replaces the list. The onRefreshComplete guard matches the one in
                        // getInfoList2's onFinished, and whichever runs second finds the view no
                        // longer refreshing.
                        adapter.setList(date);
                        if (pullToRefreshlistView.isRefreshing()) {
                            pullToRefreshlistView.onRefreshComplete();
                        }
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Map<String, String> paramsMap = new HashMap<>();
                // The counter is bumped before the request, so after a page-1 load the first
                // pull-up asks for page 2 and the next for page 3.
                page = page + 1;
                paramsMap.put("page", page + "");
                paramsMap.put("rp", "10");
                paramsMap.put("bt", search_edt.getText().toString());
                paramsMap.put("zt", "3");
                paramsMap.put("fbtj", "2");

                getInfoList2(paramsMap, new ResultData<JkzxList>() {
                    @Override
                    public void setData(List<JkzxList> date) {
                        // Appends the new page; addList ignores a null or empty page and leaves
                        // the current rows untouched.
                        adapter.addList(date);
                        if (pullToRefreshlistView.isRefreshing()) {
                            pullToRefreshlistView.onRefreshComplete();
                        }
                    }
                });
            }
        });
        pullToRefreshlistView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
        // Scrolling during a refresh is turned off, and Mode BOTH enables both pull-down and
        // pull-up.
        pullToRefreshlistView.setScrollingWhileRefreshingEnabled(false);
        pullToRefreshlistView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void initData() {
        super.initData();
        Obtain();
    }

    /**
     * Builds the request from map, adding each of page, rp, bt, fbtj and zt only when it is
     * present and non-empty, and sends it as a GET through xUtils. The callback's setData runs
     * only on a success response. On error only the progress dialog is closed, and onFinished ends
     * any pull animation in both cases.
     */
    private void getInfoList2(Map<String, String> map, ResultData<JkzxList> resultData) {
        String url = App.getApp().getUrl() + "jkzx/zxList";
        RequestParams params = new RequestParams(url);
        if (!TextUtils.isEmpty(map.get("page"))) {
            params.addBodyParameter("page", map.get("page"));
        }
        if (!TextUtils.isEmpty(map.get("rp"))) {
            params.addBodyParameter("rp", map.get("rp"));
        }
        if (!TextUtils.isEmpty(map.get("bt"))) {
            params.addBodyParameter("bt", map.get("bt"));
        }
        if (!TextUtils.isEmpty(map.get("fbtj"))) {
            params.addBodyParameter("fbtj", map.get("fbtj"));
        }
        if (!TextUtils.isEmpty(map.get("zt"))) {
            params.addBodyParameter("zt", map.get("zt"));
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<JkzxList> data = new ArrayList<JkzxList>();
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONObject jresult = jo.optJSONObject("result");
                    JSONArray jaray = jresult.optJSONArray("list");
                    Log.i("tttg: ","++++"+jaray);
                    // Each entry of result.list becomes one JkzxList, with its id, bt, bttb, fbsj,
                    // nr, zxfl and zxzz strings copied across; optString gives an empty string for
                    // any missing key.
                    for (int i = 0; i < jaray.length(); i++) {
                        JSONObject obj = jaray.getJSONObject(i);
                        JkzxList jkzxlist = new JkzxList();
                        jkzxlist.setId(obj.optString("id"));
                        jkzxlist.setBt(obj.optString("bt"));
                        jkzxlist.setBttb(obj.optString("bttb"));
                        jkzxlist.setFbsj(obj.optString("fbsj"));
                        jkzxlist.setNr(obj.optString("nr"));
                        jkzxlist.setZxfl(obj.optString("zxfl"));
                        jkzxlist.setZxzz(obj.optString("zxzz"));
                        data.add(jkzxlist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block delivers whatever was parsed before any JSONException,
                    // possibly an empty list, so every caller still gets setData and closes its
                    // progress dialog.
                    resultData.setData(data);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "getInfoListError:"+ex.getMessage());
                // setData is not called on error, so the progress dialog opened by the caller is
                // closed here.
                dismissProgress();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so a pull animation is ended in each case.
                if (pullToRefreshlistView.isRefreshing()) {
                    pullToRefreshlistView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Loads the unfiltered first page with no bt, resets page to 1 and keeps the result in
     * cacheList for the clear icon. It is used on start and whenever the search box is emptied.
     */
    private void Obtain(){
        Map<String, String> paramsMap = new HashMap<>();
        page = 1;
        paramsMap.put("page", "1");
        paramsMap.put("rp", "10");
        paramsMap.put("fbtj", "2");
        paramsMap.put("zt", "3");
        HealthInformationActivity.this.showProgress("网络加载中...");

        getInfoList2(paramsMap, new ResultData<JkzxList>() {
            @Override
            public void setData(List<JkzxList> date) {
                dismissProgress();

                cacheList = date;
                adapter.setList(date);
            }
        });
    }

    /**
     * On Enter key-down it hides the keyboard and searches the trimmed text, or shows a toast when
     * that text is empty. Returning true consumes the key so the EditText does not also handle it,
     * while other keys return false and reach the EditText normally.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                String str = search_edt.getText().toString();
                //实例化输入法控制类
                InputMethodManager imm = (InputMethodManager) HealthInformationActivity.this.getSystemService(HealthInformationActivity.this.INPUT_METHOD_SERVICE);
                //隐藏输入法
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                String bt = search_edt.getText().toString().trim();

                if (!TextUtils.isEmpty(bt)){
                    // Sent as typed, like the text watcher's search; the request encodes it.
                    Map<String, String> map = new HashMap<>();
                    map.put("bt",bt);
                    map.put("rp", "10");
                    map.put("zt", "3");
                    map.put("fbtj", "2");
                    // The reply replaces the list directly, and page keeps its current value.
                    HealthInformationActivity.this.showProgress("网络加载中...");
                    HealthInformationActivity.this.getInfoList2(map, new ResultData<JkzxList>() {
                        @Override
                        public void setData(List<JkzxList> date) {
                            HealthInformationActivity.this.dismissProgress();
                            adapter.setList(date);
                        }
                    });
                }else {
                    ToastUtils.showShort(HealthInformationActivity.this,"搜索不能为空");
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Holds the rows shown by the list: setList swaps in the caller's list object itself, while
     * addList appends into whichever list is currently held.
     */
    private class Adapter extends BaseAdapter<JkzxList> {
        private List<JkzxList> list = new ArrayList<>();

        public void setList(List<JkzxList> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public void addList(List<JkzxList> list) {
            if (list == null || list.size() == 0) {
                return;
            }
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        protected View getLayout(int itemViewType, int position) {
            // A fresh row view is inflated from health_information_item each time getLayout is
            // called.
            return HealthInformationActivity.this.inflate(R.layout.health_information_item);
        }

        @Override
        public List<JkzxList> getItems() {
            // An empty or null list is reported as null rather than as an empty list.
            if (list == null || list.size() == 0) {
                return null;
            }
            return list;
        }

        @Override
        protected void initView(int position, int type, View view, ViewGroup parent, JkzxList item) {
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView time = (TextView) view.findViewById(R.id.time);

            title.setText(item.getBt());
            time.setText(item.getFbsj());
            // The row image is fetched from the server's common/resource/ path followed by the
            // item's bttb value. default_no_image shows while loading and when the load fails, and
            // the picture fades in, scaled with CENTER_CROP.
            String imageUrl = App.getApp().getUrl() + "common/resource/" + item.getBttb();
            ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
            ImageOptions options = optionsBuilder
                    .setFailureDrawableId(R.drawable.default_no_image)
                    .setLoadingDrawableId(R.drawable.default_no_image)
                    .setFadeIn(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();
            x.image().bind(icon, imageUrl, options);
        }
    }
}
