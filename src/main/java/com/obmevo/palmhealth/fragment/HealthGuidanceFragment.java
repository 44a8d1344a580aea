/*
 * Shows a two-pane health knowledge screen: a category list on the left and a pull-to-refresh list
 * of articles on the right, both filled from HTTP GET requests whose JSON replies are parsed with
 * Gson into the adapters. Clicking a category stores its id in chooseType, resets rp and reloads
 * the articles, while pull-down reloads and pull-up raises rp before reloading, both through
 * refreshList. getList shows a progress dialog unless a pull refresh is running, and the Handler
 * ends the pull animation about 1.5 seconds after a load. Pressing Enter in the search box passes
 * the text and current category to the hosting activity, which onAttach requires to implement
 * PushmessageListener.
 */
package com.obmevo.palmhealth.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.ZiXunActivity;
import com.obmevo.palmhealth.bean.HealthKnowType;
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

/**
 * @Description: 健康指导页面
 * @FileName: com.obmevo.palmhealth.fragment.HealthGuidanceFragment.java
 */
public class HealthGuidanceFragment extends BaseFragment implements Handler.Callback {
    public static final String TAG= HealthGuidanceFragment.class.getSimpleName();
    public HealthGuidanceFragment() {
    }

    private LinearLayout mSwipeLayout;
    /**
     * Id of the selected category, sent as lbid; "0" is the "all" entry that getType puts first,
     * and initData sets it as the start value.
     */
    String chooseType;
    /**
     * Created in initData with this fragment as callback; delayed messages on it only serve to end
     * the pull-to-refresh animation in handleMessage.
     */
    private Handler mHandler;
    private ListView titleListView;
    private PullToRefreshListView contentListView;
    private ContentAdapter contentAdapter;

    private TitleAdapter titleAdapter;
    private EditText searchEdit;
    /**
     * Sent as the rp query parameter of every article request; starts at 7, grows by 7 on each
     * pull-up (7, 14, 21 ...) and goes back to 7 when a category is clicked.
     */
    private  int rp=7;
    /**
     * Created in initData before the first getList call, which shows it, so it must exist before
     * any load starts.
     */
    private MProgressDialog dialog;

    private LinearLayout linear;
    private ImageButton ib_back;
    /**
     * Set in onAttach and cleared in onDetach; only the Enter key handler uses it.
     */
    private PushmessageListener listener;
    private int titleIndex;//用于标记点击的标题位置

    /**
     * Non-null only while the search box holds text, so onTouch also uses it as the flag that the
     * clear icon is showing.
     */
    private Drawable cleanDrawable;
    private Drawable searchDrawable;
    private TextView tv_title;
    private ImageView iv_right;
    public void setChooseType(String chooseType) {
        this.chooseType = chooseType;
    }

    @Override
    protected int getLayout() {
        return R.layout.health_guidance_fragment;
    }

    @Override
    protected void initView(View v) {
        // Finds the views, wires the adapters and the pull-to-refresh modes, then installs the
        // click, text, touch and key listeners.
        super.initView(v);
        initTitle(v);
        // Keeps the soft keyboard hidden when the screen opens, even though the search box can
        // take focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        titleListView = (ListView) v.findViewById(R.id.title_list);
        contentListView= (PullToRefreshListView) v.findViewById(R.id.content_list);
        linear= (LinearLayout) v.findViewById(R.id.linearlayout);
        searchEdit = (EditText) v.findViewById(R.id.search_edit);
        titleAdapter = new TitleAdapter();
        titleListView.setAdapter(titleAdapter);
        contentAdapter = new ContentAdapter();
        contentListView.setAdapter(contentAdapter);
        initPTRScrollView();
        titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置被点击的标题
                titleIndex=position;
                // Redraws all rows so TitleAdapter moves the highlight to the new titleIndex.
                titleAdapter.notifyDataSetChanged();
                HealthKnowType type = (HealthKnowType) titleAdapter.getItem(position);
                String lbid = type.getLbid();
                setChooseType(lbid);
                // A new category starts again from the first amount of articles, so earlier
                // pull-ups do not carry over.
                rp=7;
                getList(lbid, null, new ResultData<HealthKnowledge>() {
                    @Override
                    public void setData(List<HealthKnowledge> list) {
                        contentAdapter.setData(list);
                    }
                });
            }
        });
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with the clicked article's jkzdId.
                Intent intent = new Intent(getActivity(), ZiXunActivity.class);
                // The pull-to-refresh list reports one leading row before the first article, so
                // position 1 maps to adapter item 0.
                intent.putExtra("jkzdId",((HealthKnowledge)contentAdapter.getItem(position-1)).getJkzdId());
                startActivity(intent);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the search icon on the left; any text swaps it for the clear
                // icon on the right, and the state set here drives the hit test in onTouch.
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
        // 对搜索的文本进行删除文字的点击操作
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                // A release counts as a tap on the clear icon only if x falls inside the right
                // compound drawable: with width 600, total right padding 80 and plain right
                // padding 20, x must lie between 520 and 580.
                boolean isClean = (cleanDrawable != null && action == MotionEvent.ACTION_UP) &&
                        ((event.getX() > (searchEdit.getWidth()
                                - searchEdit.getTotalPaddingRight()))
                                && (event.getX() < ((searchEdit.getWidth() - searchEdit
                                .getPaddingRight()))));
                if (isClean) {
                    searchEdit.setText("");
                    // Turning the release into a cancel stops the EditText treating it as a normal
                    // tap after the text is cleared.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                // Returning false leaves all touches, including the cancelled one, to the
                // EditText's own handling.
                return false;
            }
        });
        //点击回车进行搜索
        searchEdit.setOnKeyListener(onKeyListener);

    }
    private View.OnKeyListener onKeyListener=new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of Enter is handled; returning true consumes it so no newline
            // or second search follows, and every other key returns false.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                String title = searchEdit.getText().toString();
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                }
                String searchTitle = searchEdit.getText().toString();
                // An empty search only shows a toast; otherwise the text, a mode value of 1 and
                // the current category go to the activity, which does the search.
                if (TextUtils.isEmpty(searchTitle) || "".equals(searchTitle)) {
                    ToastUtils.showShort(getActivity(), "搜索不能为空");
                } else {
                    searchEdit.clearComposingText();
                    listener.receiveMessage(searchTitle, 1, chooseType);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    protected void initData() {
        // Builds the handler, default category and dialog before refreshList, because the request
        // callbacks and getList use all three.
        super.initData();
        mHandler = new Handler(this);
        chooseType = "0";
        dialog=new MProgressDialog();
        refreshList();
    }

    /**
     * Fires two independent requests, one for the categories and one for the articles of
     * chooseType; their replies can arrive in either order and each fills only its own adapter.
     */
    private void refreshList(){
        //获取标题列表
        getType(new ResultData<HealthKnowType>() {
            @Override
            public void setData(List<HealthKnowType> list) {
                titleAdapter.updateList(list);
            }
        });
        //获取对应的文章列表
        getList(chooseType, null, new ResultData<HealthKnowledge>() {
            @Override
            public void setData(List<HealthKnowledge> list) {
                contentAdapter.setData(list);
                if (contentListView.isRefreshing()){
                    // obtainMessage() has what 0, the same code onFinished checks with
                    // hasMessages(0), so the refresh animation ends after about 1.5 seconds.
                    mHandler.sendEmptyMessageDelayed(mHandler.obtainMessage().what,1500);
                }
            }
        });
    }
    private void initPTRScrollView() {
        // BOTH allows pull-down from the top and pull-up from the bottom, handled by the two
        // callbacks below.
        contentListView.setMode(PullToRefreshBase.Mode.BOTH);
        contentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads with the current rp and category, so articles added by
                // earlier pull-ups stay in the list.
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
               // Pull-up asks for 7 more by raising rp and reloading the whole list, not by
               // appending a page.
               rp += 7;
                refreshList();
            }
        });
    }



    private void initTitle(View v) {
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText("健康知识");
        iv_right = (ImageView) v.findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back = (ImageButton)v. findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public boolean handleMessage(Message message) {
        contentListView.onRefreshComplete();
        return false;
    }


    /**
     * Requests the category list; when the reply code is "0", the entries are parsed with Gson and
     * handed to resultData behind an added "all" entry with id "0", so index 0 is always that
     * entry.
     */
    private void getType(final ResultData<HealthKnowType> resultData) {
        String url = App.getUrl() + "jkzsk//jkzdfl";
        org.xutils.http.RequestParams mRequestParams=new org.xutils.http.RequestParams(url);
                x.http().get(mRequestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject json=new JSONObject(s);
                            String code=json.optString("code");
                            // Any other reply code leaves the current categories unchanged.
                            if ("0".equals(code)){
                                JSONObject result=  json.optJSONObject("result");
                                JSONArray array=result.optJSONArray("list");
                                Gson gson= new Gson();
                                List<HealthKnowType> list=new ArrayList<>();
                                HealthKnowType type=new HealthKnowType("0", "全部");
                                list.add(type);
                                for(int i=0;i<array.length();i++ ) {
                                    String o = array.get(i).toString();
                                    HealthKnowType knowType = gson.fromJson(o, HealthKnowType.class);
                                    list.add(knowType);
                                }
                                resultData.setData(list);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        Log.e("TTTG", "getType-error:"+throwable.getMessage());
                    }
                    @Override
                    public void onCancelled(CancelledException e) {

                    }
                    @Override
                    public void onFinished() {

                    }
                });
    }

    private void getList(String lbid,String bt,final ResultData<HealthKnowledge> resultData) {
        // While a pull refresh runs, the list header already shows progress, so the dialog is only
        // shown for other loads.
        if (!contentListView.isRefreshing()) {
            dialog.showProgress("加载中...", getActivity());
        }

        // zt is fixed at "3" for every request.
        String zt = "3";
        String url = App.getUrl() + "jkzsk//jkzdList" + "?rp=" + rp + "&zt=" + zt;
        // The "all" id "0" and an empty id send no lbid filter; for example rp 14 and lbid "5"
        // give base + "jkzsk//jkzdList?rp=14&zt=3&lbid=5".
        if (!TextUtils.isEmpty(lbid) && !"0".equals(lbid)) {
            url += "&lbid=" + lbid;
        }

        // bt is appended as given, without encoding; every call in this class passes null, so no
        // bt parameter is sent.
        if (!TextUtils.isEmpty(bt)) {
            url += "&bt=" + bt;
        }
        org.xutils.http.RequestParams mRequestParams=new org.xutils.http.RequestParams(url);
        x.http().get(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json=new JSONObject(s);
                    String code=json.optString("code");
                    // Only code "0" updates the list; other codes keep the articles already shown.
                    if ("0".equals(code)){
                        JSONObject result=  json.optJSONObject("result");
                        JSONArray array=result.optJSONArray("list");
                        Gson gson= new Gson();
                        List<HealthKnowledge> list=new ArrayList<>();
                        for(int i=0;i<array.length();i++  ){
                            String o=array.get(i).toString();
                            HealthKnowledge knowledge= gson.fromJson(o,HealthKnowledge.class);
                            list.add(knowledge);
                        }
                        resultData.setData(list);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("TTTG", "getList-error:"+throwable.getMessage());
                dialog.dismissProgress();
            }
            @Override
            public void onCancelled(CancelledException e) {
                dialog.dismissProgress();
            }
            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog is always dismissed and a
                // pending pull refresh is always closed.
                dialog.dismissProgress();
                // Skips scheduling if the success callback or an earlier load already queued the
                // close message, so one refresh gets one close.
                if (contentListView.isRefreshing() && !mHandler.hasMessages(0)) {
                    mHandler.sendEmptyMessageDelayed(0, 1500);
                }
            }
        });
    }


    /**
     * Holds the articles shown in the right pane; rows show the bt text and an image loaded from
     * the server's resource path.
     */
    public class ContentAdapter extends BaseAdapter<HealthKnowledge> {
        private List<HealthKnowledge> list = new ArrayList<>();

        /**
         * A null list keeps the current items but still redraws; a non-null list replaces them
         * with the very list object passed in.
         */
        private void setData(List<HealthKnowledge> l) {
            if (l != null) {
                list = l;
            }
            super.notifyDataSetChanged();
        }

        @Override
        protected View getLayout(int itemViewType, int position) {
            return inflate(R.layout.health_guidance_content_item);
        }

        @Override
        public List<HealthKnowledge> getItems() {
            return list;
        }

        @Override
        protected void initView(int position, int itemViewType, View view, ViewGroup viewGroup, HealthKnowledge healthKnowledge) {
            TextView tvName = (TextView) view.findViewById(R.id.name);
            ImageView imageView = (ImageView) view.findViewById(R.id.img);
            tvName.setText(healthKnowledge.getBt());
            // Uses the placeholder image both while loading and when loading fails, and crops the
            // image to fill the view.
            ImageOptions.Builder builder= new ImageOptions.Builder();
            builder.setFailureDrawableId(R.drawable.health_education_detail_temp_image).setLoadingDrawableId(R.drawable.health_education_detail_temp_image)
                .setFadeIn(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            // The image path is the server base URL plus "common/resource/" plus the article's
            // bttb value.
            String url = App.getUrl()+"common/resource/"+healthKnowledge.getBttb();
            x.image().bind(imageView,url,builder.build());
        }
    }

    /**
     * Holds the categories shown in the left pane and marks the row at titleIndex as selected.
     */
    public class TitleAdapter extends BaseAdapter<HealthKnowType> {
        private List<HealthKnowType> list = new ArrayList<>();

        /**
         * Unlike ContentAdapter.setData, this stores the given list without a null check.
         */
        public void updateList(List<HealthKnowType> l) {
            this.list = l;
            super.notifyDataSetChanged();
        }

        @Override
        protected View getLayout(int itemViewType, int position) {
            return inflate(R.layout.health_guidance_title_item);
        }

        @Override
        public List<HealthKnowType> getItems() {
            return list;
        }

        @Override
        protected void initView(int position, int itemViewType, View view, ViewGroup viewGroup, HealthKnowType healthKnowType) {
            TextView tvTitleName = (TextView) view.findViewById(R.id.title_name);
            LinearLayout layout= (LinearLayout) view.findViewById(R.id.title_layout);
            TextView title_name= (TextView) view.findViewById(R.id.title_name);
            ImageView title_select= (ImageView) view.findViewById(R.id.title_select);
            //设置标题被点击颜色
            if (position==titleIndex ){
                title_name.setBackgroundColor(Color.rgb(255,255,255));
                title_select.setVisibility(View.VISIBLE);
            }else{
                title_name.setBackgroundColor(Color.rgb(247,247,247));
                title_select.setVisibility(View.GONE);
            }
            tvTitleName.setText(healthKnowType.getLbmc());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must implement PushmessageListener, because the search key handler
        // calls it; any other activity makes attaching fail with an exception.
        if (activity instanceof PushmessageListener) {
            listener = (PushmessageListener) activity;
        } else {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so the fragment keeps no reference to an activity it has left.
        listener = null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    // Clears any queued close-refresh message, so handleMessage does not run on this fragment's
    // views after it is destroyed.
    mHandler.removeCallbacks(null);
    mHandler.removeCallbacksAndMessages(null);
}
}
