/*
 * Shows a pull-to-refresh list of health knowledge entries fetched from the server, optionally
 * filtered by a category id and a title search, and opens a detail screen for a tapped entry.
 * Every load goes through getList, which builds the request URL from the shared page size rp,
 * parses the JSON reply with Gson and hands the list to a ResultData callback. The unfiltered list
 * is kept in cache so that clearing the search can restore it without a new request. A Handler
 * ends the pull-to-refresh animation after a delay, and back navigation is reported to the host
 * activity through PushmessageListener.
 */
package com.obmevo.palmhealth.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.HealthGuideDetailActivity;
import com.obmevo.palmhealth.bean.HealthKnowledge;
import com.obmevo.palmhealth.interFace.PushmessageListener;
import com.obmevo.palmhealth.interFace.ResultData;
import com.obmevo.palmhealth.widget.dialog.MProgressDialog;
import com.wn.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HealthGuidanceOtherFragment extends BaseFragment implements Handler.Callback {

    public static final String TAG = HealthGuidanceOtherFragment.class.getSimpleName();
    private TextView tv_title;
    private ImageView iv_right;
    private ImageButton ib_back;
    private PullToRefreshListView listView;
    private PushmessageListener listener;
    private Handler mHandler;
    private ListAdapter listAdapter;
    private String searchString;
    private EditText searchEdit;
    private Drawable cleanDrawable;
    private Drawable searchDrawable;
    private List<HealthKnowledge> cache;
    private MProgressDialog dialog;
    /**
     * Number of rows requested per load; it starts at 7 and grows by 7 on each pull-up, so later
     * loads ask for 14, 21 and so on rows.
     */
    private int rp = 7;
    /**
     * Category id taken from the arguments. It is sent as lbid unless it is empty or "0".
     */
    private String chooseType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement PushmessageListener, because the back button and the back key
        // both report through listener.
        if (!(activity instanceof PushmessageListener)) {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        } else {
            listener = (PushmessageListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops a delayed refresh-complete message from reaching
        // handleMessage after the fragment is destroyed.
        mHandler.removeCallbacks(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayout() {
        return R.layout.health_guidance_other_fragment;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        initTitle(v);
        listView = (PullToRefreshListView) v.findViewById(R.id.listView);
        initPTRScrollView();
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),HealthGuideDetailActivity.class);
                // The clicked position is reduced by one before indexing the adapter, so the first
                // data row is treated as position 1.
                intent.putExtra("jkzdId",((HealthKnowledge) listAdapter.getItem(position-1)).getJkzdId());
                startActivity(intent);
            }
        });
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        // The list shares the key listener with the search field, so a back key press on either
        // one leaves the screen.
        listView.setOnKeyListener(onKeyListener);
        searchEdit = (EditText) v.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // With empty text the search icon shows on the left; with text the clear icon
                // shows on the right. The touch listener uses cleanDrawable being non-null to know
                // a clear icon is present.
                if (TextUtils.isEmpty(s.toString())) {
                    cleanDrawable = null;
                    searchDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.common_search);
                } else {
                    cleanDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.my_resident_del);
                    searchDrawable = null;
                }
                searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, cleanDrawable, null);
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // A tap on the clear icon empties the search and restores the cached list
                boolean isInnerWidth;
                if (cleanDrawable != null && action == MotionEvent.ACTION_UP) {
                    // The tap counts only when x falls inside the right compound drawable, between
                    // the padding edge and the view edge. For example, with width 400, total right
                    // padding 60 and plain right padding 10, x must lie strictly between 340 and
                    // 390.
                    isInnerWidth = event.getX() > searchEdit.getWidth() - searchEdit.getTotalPaddingRight() &&
                            event.getX() < searchEdit.getWidth() - searchEdit.getPaddingRight();
                } else {
                    isInnerWidth = false;
                }

                if (isInnerWidth) {
                    searchEdit.setText("");
                    searchString = "";
                    // Turning the up event into a cancel means the EditText sees a cancel rather
                    // than a tap. Returning false still lets the view process the event.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    // cache is null until the first unfiltered load returns, so an early clear
                    // leaves the list as it is.
                    if(cache != null){
                        listAdapter.setData(cache);
                    }
                }
                return false;
            }
        });
        searchEdit.setOnKeyListener(onKeyListener);
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of Enter triggers a search, so one press does not send two
            // requests.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                searchEdit.getText().toString();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                String textMsg = searchEdit.getText().toString();
                // A non-empty search updates searchString and shows the filtered result. Only
                // unfiltered loads write to cache, so the result is shown but not cached.
                if (!TextUtils.isEmpty(textMsg) && !"".equals(textMsg)) {
                    searchString = textMsg;
                    getList(chooseType, textMsg, new ResultData<HealthKnowledge>() {
                        @Override
                        public void setData(List<HealthKnowledge> data) {
                            listAdapter.setData(data);
                        }
                    });
                } else {
                    ToastUtils.showShort(getActivity(), "搜索不能为空");
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Message type 2 with "0" is what the back button also sends, so the back key and
                // the title bar's back button behave the same.
                listener.receiveMessage(null, 2, "0");
                return true;
            }
            return false;
        }
    };

    @Override
    protected void initData() {
        super.initData();
        mHandler = new Handler(this);
        dialog = new MProgressDialog();
        Bundle bundle = getArguments();
        // The arguments must be set with "search" and "chooseType". searchEdit is assigned in
        // initView, so that must have run before this method.
        searchString = bundle.getString("search");
        chooseType = bundle.getString("chooseType");
        searchEdit.requestFocus();
        // Setting the text fires the TextWatcher, so the icons match a prefilled search.
        searchEdit.setText(searchString);
        // Loads the category's list without a title filter only to fill cache; nothing is shown
        // from this call.
        getList(chooseType, null, new ResultData<HealthKnowledge>() {
            @Override
            public void setData(List<HealthKnowledge> data) {
                cache = data;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        // Reloads with the current search and the current rp. An empty search also refreshes
        // cache, so clearing the search later restores the newest unfiltered rows.
        getList(chooseType, searchString, new ResultData<HealthKnowledge>() {
            @Override
            public void setData(List<HealthKnowledge> data) {
                listAdapter.setData(data);
                if(TextUtils.isEmpty(searchString)){
                    cache = data;
                }
                // Posts a message 1.5 s later whose only effect, through handleMessage, is to end
                // the pull-to-refresh indicator.
                mHandler.sendEmptyMessageDelayed(mHandler.obtainMessage().what, 1500);
            }
        });
    }

    private void initTitle(View v) {
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText("健康知识");
        iv_right = (ImageView) v.findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton) v.findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.receiveMessage(null, 2, "0");
            }
        });
    }

    private void initPTRScrollView() {
        // BOTH lets a pull down reload the current rows and a pull up load more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // There is no page offset, so loading more asks for a larger rp and replaces the
                // whole list with the longer result.
                rp = rp + 7;
                refresh();
            }
        });
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every message, whatever its what value, ends the refresh animation.
        listView.onRefreshComplete();
        return false;
    }

    private void getList(String lbid, String bt, final ResultData<HealthKnowledge> resultData) {
        // During a pull-to-refresh the list's own indicator shows progress, so the dialog is shown
        // only for other loads.
        if (!listView.isRefreshing()) {
            dialog.showProgress("加载中...", getActivity());
        }
        // For example, with lbid "3" and bt "abc" the URL ends in "jkzdList?rp=7&lbid=3&bt=abc".
        // The title is percent-encoded with Uri.encode, so spaces and non-ASCII text survive in
        // the query.
        String url = App.getUrl() + "jkzsk//jkzdList?rp=" + rp;
        if (!TextUtils.isEmpty(lbid) && !"0".equals(lbid)) {
            url += "&lbid=" + lbid;
        }
        if (!TextUtils.isEmpty(bt)) {
            url += "&bt=" + Uri.encode(bt);
        }
        Log.e("TTTG", "getList:" + url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                // The dialog is dismissed on cancel, on error and again in onFinished, so it is
                // closed whichever path the request takes.
                dialog.dismissProgress();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("TTTG", "getList-error:" + throwable.getMessage());
                dialog.dismissProgress();
            }

            @Override
            public void onFinished() {
                dialog.dismissProgress();
                // If a pull is still in progress, the refresh animation is ended 1.5 s after the
                // request finishes.
                if (listView.isRefreshing()) {
                    mHandler.sendEmptyMessageDelayed(mHandler.obtainMessage().what, 1500);
                }
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String code = object.optString("code");
                    // Only a reply whose code is "0" reaches the callback. Any other code leaves
                    // the list and cache unchanged.
                    if ("0".equals(code)) {
                        JSONArray array = object.optJSONObject("result").optJSONArray("list");
                        Gson gson = new Gson();
                        String json;
                        List<HealthKnowledge> data = new ArrayList<>();
                        HealthKnowledge bean;
                        // Each array element is converted back to a JSON string and mapped to a
                        // HealthKnowledge by Gson, keeping the server order.
                        for (int i = 0; i < array.length(); i++) {
                            json = array.get(i).toString();
                            bean = gson.fromJson(json, HealthKnowledge.class);
                            data.add(bean);
                        }
                        resultData.setData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the rows currently shown and binds each one to a title and an image loaded from the
     * server.
     */
    public class ListAdapter extends BaseAdapter<HealthKnowledge> {

        private List<HealthKnowledge> list = new ArrayList<>();

        private void setData(List<HealthKnowledge> list) {
            if (list != null) {
                // The given list is kept by reference, so after an unfiltered refresh the adapter
                // and cache hold the same list object. A null list keeps the old rows but still
                // notifies the view.
                this.list = list;
            }
            notifyDataSetChanged();
        }

        @Override
        protected View getLayout(int itemViewType, int position) {
            return HealthGuidanceOtherFragment.this.inflate(R.layout.health_information_item);

        }

        @Override
        public List<HealthKnowledge> getItems() {
            return list;
        }

        @Override
        protected void initView(int position, int itemViewType, View view, ViewGroup viewGroup, HealthKnowledge bean) {
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(bean.getBt());

            ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
            // The same placeholder image is used while the image loads and if it fails to load.
            ImageOptions options = optionsBuilder
                    .setFailureDrawableId(R.drawable.health_education_detail_temp_image)
                    .setLoadingDrawableId(R.drawable.health_education_detail_temp_image)
                    .setFadeIn(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();
            // The image path is the item's bttb value placed under common/resource/ on the app's
            // server URL.
            String imageUrl = App.getUrl() + "common/resource/" + bean.getBttb();
            x.image().bind(icon, imageUrl, options);
        }
    }
}
