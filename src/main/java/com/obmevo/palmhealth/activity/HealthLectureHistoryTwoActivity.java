/*
 * Shows a read-only detail page for one health lecture record, fetched by id. initParams reads the
 * record id and status from the bundle. initView binds the text views and the photo grid, and
 * initData must run after it because it attaches the grid adapter to photosGrid. initData then
 * calls getDeatil, whose callback fills the text fields and turns the attachment field into
 * download URLs for the grid. Tapping a photo opens a full-screen image screen with that photo's
 * URL and position.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.framework.widget.InternalGridView;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Jkhd;
import com.obmevo.palmhealth.interFace.ResultBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HealthLectureHistoryTwoActivity extends BaseActivity{
    private TextView tv_title,signNumTV,lookforDetailTV,startTimeTV,endTimeTV;
    private ImageView iv_right;
    private ImageButton ib_back;
    private TextView planeNameTV,subjectNameTV,planStartTimeTV,planEndTimeTV,addressTV,contentTV,zxrTV,dzrTV,dzrqTV,lrrTV,lrrqTV;
    private InternalGridView photosGrid;
    private MyGridAdapter adapter;
    private List<Map<String, Object>> imgList;
    private static final int IMAGE_TAKE=11;
    private static final int IMAGE_OPEN=12;
    public static final String JHZT="jhzt";
    private static final int IMAGE=1;
    public static final String JJJHID="jjjhid";
    private int mediaType=-1;
    private String jhzt,jhid,pathImage;
    private BitmapDrawable add_bm,image_temp_bm;
    @Override
    protected int getLayout() {
        return R.layout.activity_health_lecture_history_two;
    }

    @Override
    protected void initParams(Bundle parms) {
        super.initParams(parms);
        // The id becomes the last path segment of the detail request URL built in getDeatil.
        jhid=parms.getString(JJJHID);
        jhzt=parms.getString(JHZT);
        Log.e("TTTG","jhid:"+jhid);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones initParams reads, so id and status are stored under the names
        // used to load them.
        outState.putString(JJJHID,jhid);
        outState.putString(JHZT,jhzt);
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle();
        signNumTV=(TextView) findViewById(R.id.health_education_plan_detail_num_of_people);
        lookforDetailTV = (TextView) findViewById(R.id.health_education_plan_detail_check);
        startTimeTV=(TextView) findViewById(R.id.starttm);
        endTimeTV=(TextView) findViewById(R.id.endtm);
        photosGrid=(InternalGridView)findViewById(R.id.health_education_plan_detail_photo_grid);
        planeNameTV=(TextView) findViewById(R.id.plane_name);
        subjectNameTV=(TextView) findViewById(R.id.subject_name);
        planStartTimeTV=(TextView) findViewById(R.id.plan_start_date);
        planEndTimeTV=(TextView) findViewById(R.id.plan_end_date);
        addressTV=(TextView) findViewById(R.id.address);
        contentTV=(TextView) findViewById(R.id.content);
        zxrTV=(TextView) findViewById(R.id.zxrmc);
        dzrTV=(TextView) findViewById(R.id.zdrxm);
        dzrqTV=(TextView) findViewById(R.id.zdrq);
        lrrTV=(TextView) findViewById(R.id.lrrxm);
        lrrqTV=(TextView) findViewById(R.id.lrsj);

    }

    @Override
    protected void initData() {
        super.initData();
        imgList = new ArrayList<>();
        // Type 1 is the only value the photo click handler acts on, so this is what makes grid
        // photos open full screen.
        adapter = new MyGridAdapter(1);
        photosGrid.setAdapter(adapter);
        // The callback runs only from onSuccess after the response parses, so on a network error
        // or malformed JSON the fields keep their layout defaults.
        getDeatil(jhid, new ResultBean<Jkhd>() {
            @Override
            public void setData(Jkhd data) {
                if (data != null) {
                    image_temp_bm = new BitmapDrawable(getResources().getSystem(), BitmapFactory.decodeResource(getResources(), R.drawable.health_education_detail_temp_image));
                    // judgeEmpty writes an empty string for null or empty values, so any text set
                    // in the layout is cleared instead of shown.
                    judgeEmpty(planeNameTV,data.getJhmc());
                    judgeEmpty(subjectNameTV,data.getZtmc());
                    judgeEmpty(zxrTV,data.getZxrmc());
                    judgeEmpty(dzrTV,data.getZdrxm());
                    judgeEmpty(lrrTV,data.getLrrxm());
                    judgeEmpty(dzrqTV,data.getZdrq());
                    judgeEmpty(addressTV,data.getJjdd());
                    judgeEmpty(planStartTimeTV,data.getJhkssj());
                    judgeEmpty(planEndTimeTV,data.getJhjssj());
                    // The content arrives as HTML and is rendered through Html.fromHtml; when it
                    // is empty the view is left untouched.
                    if(!TextUtils.isEmpty(data.getJhnr())){
                        contentTV.setText(Html.fromHtml(data.getJhnr()));
                    }
                    // The count appears only when both parts are present, as checked-in over
                    // registered; for example qds "12" and bms "30" show "12/30".
                    if(!TextUtils.isEmpty(data.getBms())&&!TextUtils.isEmpty(data.getQds())){
                    signNumTV.setText(data.getQds()+"/"+data.getBms());
                    }
                    // fj holds one file name or several names joined by '|', and each name is
                    // turned into a download URL for the grid.
                    if(!TextUtils.isEmpty(data.getFj())){
                        List<String> imageList=new ArrayList<String>();
                    if(data.getFj().contains("|")){
                        // The bar is escaped because split takes a regex. "a.jpg|b.jpg" gives two
                        // URLs ending in fjname=a.jpg and fjname=b.jpg. Trailing empty pieces are
                        // dropped, so "a.jpg|" yields one URL.
                        String[] urls=data.getFj().split("\\|");
                        for(int i=0;i<urls.length;i++) {
                            String urlImage = App.getUrl() + "jkzsk/filedownload?fjname=" + urls[i];
                            Log.e("TTTG", "Url:" + urlImage);
                            imageList.add(urlImage);
                        }
                    }else{
                        String urlImage=App.getUrl() + "jkzsk/filedownload?fjname=" + data.getFj();
                        imageList.add(urlImage);
                    }
                        // This replaces the adapter's list and refreshes the grid.
                        adapter.setData(imageList);
                    }

                }
            }
        });
    }

    /**
     * Null and empty strings both end up as blank text, so callers need no separate null check.
     */
    private void judgeEmpty(TextView tv ,String msg) {
        if(TextUtils.isEmpty(msg)){
            tv.setText("");
        }else{
            tv.setText(msg);
        }
    }

    private void initTitle() {
        tv_title = (TextView)findViewById(R.id.tv_title);
        // The title is blank and the right icon is INVISIBLE rather than GONE, so it still takes
        // up its space in the header layout.
        tv_title.setText("");
        iv_right = (ImageView)findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        ib_back=(ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getDeatil(String jkhdId, final ResultBean<Jkhd> resultBean) {
        showProgress("网络加载中...");
        // The request path takes the form jkzsk/jkhd/<id> under the server base URL from App.
        String url = App.getUrl() + "jkzsk/jkhd"+"/"+jkhdId;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //result为服务器返回结果
                try {
                    JSONObject json = new JSONObject(result);
                    // optString returns an empty string when "result" is missing. Gson turns empty
                    // input into null, so setData receives null and its null check skips filling
                    // the page.
                    String json1 = json.optString("result");
                    Gson gson = new Gson();
                    Jkhd jkhd = gson.fromJson(json1, Jkhd.class);
                    resultBean.setData(jkhd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "LoadActivityDetailError:" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation alike, so the
                // progress dialog shown before the request is dismissed in every case.
                dismissProgress();
            }
        });
    }
    /**
     * The target screen receives a single image URL plus that image's index in the grid.
     */
    private void clickPhoto(String data, int position) {
        Intent intent = new Intent(HealthLectureHistoryTwoActivity.this, HealthlectureImagesActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("data", data);
        startActivity(intent);
    }
    /**
     * The adapter holds image URL strings for the photo grid. Its type field decides whether a tap
     * opens the photo.
     */
    class MyGridAdapter extends BaseAdapter<String> {
        private List<String> data;
        private int type;

        public MyGridAdapter(int type) {
            this.type = type;
            data = new ArrayList<>();
        }
        /**
         * A null list is ignored and the previous one kept, but the grid is refreshed either way.
         * A non-null list is stored as the same object, not copied.
         */
        public void setData(List<String> data){
            if(data != null){
                this.data = data;
            }
            notifyDataSetChanged();
        }
        @Override
        public List<String> getItems() {
            return data;
        }

        @Override
        protected View getLayout(int type, int positon) {
            return inflate(R.layout.item_health_education_plan_detail_photo);
        }

        @Override
        protected void initView( final int position, int type, View v, ViewGroup parent, final String item) {

            ImageView photo = (ImageView)v.findViewById(R.id.health_education_plan_detail_photo_select_iv);
            ImageButton delete =(ImageButton)v.findViewById(R.id.health_education_plan_detail_photo_select_ib);
            // The page is view-only, so each cell's delete button is hidden.
            delete.setVisibility(View.GONE);

            ImageOptions.Builder options = new ImageOptions.Builder();
            options.setFailureDrawableId(R.drawable.health_education_detail_temp_image)
                    .setLoadingDrawableId(R.drawable.health_education_detail_temp_image)
                    .setFadeIn(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            // Each cell loads its URL asynchronously, showing the placeholder image while loading
            // and if loading fails, then fading in the result, center-cropped.
            x.image().bind(photo, item, options.build());

            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only type 1 responds to taps, and an empty URL is skipped so no full-screen
                    // screen opens without an image.
                    switch (MyGridAdapter.this.type) {
                        case 1://真实数据，点击全屏显示
                            ImageView iv = (ImageView)v;
                            if(!TextUtils.isEmpty(item)){
                                clickPhoto(item, position);
                            }
                    }
                }
            });
        }
    }
    @Override
    protected void onResume() {
        // Only delegates to the base class; the page does not reload its data when resumed.
        super.onResume();
    }
}
