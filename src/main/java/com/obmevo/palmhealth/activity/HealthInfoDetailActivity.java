/*
 * Shows one health article's detail screen with a list of comments below it. onCreate sets the
 * layout, then initView binds the views, registers click handling and attaches a ListViewAdapter
 * to the comment list. initData then fills that adapter with three fixed Comment objects, so
 * initView must run first because initData uses the adapter it creates. getInfoDetail fetches an
 * article by id through DataLoader and parses the bt, nr, fbsj and bttb fields of its result, but
 * only logs bt.
 */
package com.obmevo.palmhealth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Comment;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.widget.ListViewUtils;
import com.wn.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthInfoDetailActivity extends Activity implements View.OnClickListener {
    private ImageButton back;
    private ImageButton share;
    private ImageView big_image,mid_image;
    private TextView title,time,content,
            like_title,like_time,//推荐标题,时间
            commentCount,//评论
    send;//发送
    private ListViewUtils listView;
    private ListViewAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_info_detail);
        initView();
        initData();
    }

    private void initView() {
        // Keeps the soft keyboard hidden when the screen opens instead of letting a focused field
        // raise it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        back = (ImageButton) findViewById(R.id.btn_back);
        share = (ImageButton) findViewById(R.id.btn_share);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        big_image = (ImageView) findViewById(R.id.bigimage);
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        content = (TextView) findViewById(R.id.content);

        mid_image = (ImageView) findViewById(R.id.midimage);
        like_title = (TextView) findViewById(R.id.like_title);
        like_time = (TextView) findViewById(R.id.like_time);

        commentCount = (TextView) findViewById(R.id.hf);
        send = (TextView) findViewById(R.id.comment_send);
        send.setOnClickListener(this);

        listView = (ListViewUtils) findViewById(R.id.listview);

        // The adapter inflates health_infodetail_comment_item for each row; it is kept in a field
        // so initData can hand it data later.
        listAdapter = new ListViewAdapter(this, R.layout.health_infodetail_comment_item);

        listView.setAdapter(listAdapter);
    }

    private void initData() {
        List<Comment> data = new ArrayList<>();
        Comment com1 = new Comment("张三", "2015-05-19", "333", "333");
        Comment com2 = new Comment("112", "333", "333", "333");
        Comment com3 = new Comment("112", "333", "333", "333");
        data.add(com1);
        data.add(com2);
        data.add(com3);

        // setList replaces the adapter's data with the three entries built above: the first has a
        // name and a date, and the other two have repeated values.
        listAdapter.setList(data);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has a case; clicks on share and send, which also reach this
        // listener, do nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    public void getInfoDetail(String id){
        // The id is appended right after "/jkzx/zx" with no separator, so id 12 gives the base URL
        // plus "/jkzx/zx12".
        String detailurl = App.getApp().getUrl()+"/jkzx/zx"+id;
        new DataLoader(this)
                .setUrl(detailurl)
                .setMessage("加载中...")
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    @Override
                    public void onSuccess(DataLoader loader, String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            // getJSONObject throws if "result" is missing, which lands in the
                            // catch below; each optString read gives an empty string for an absent
                            // field.
                            JSONObject jresult = jo.getJSONObject("result");
                            String bt = jresult.optString("bt");
                            String nr = jresult.optString("nr");
                            String fbsj = jresult.optString("fbsj");
                            String bttb = jresult.optString("bttb");
                            Log.e("TTTG","Detail-bt:"+bt);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setOnFailure(new DataLoader.onFailureListener() {
                    @Override
                    public void onFailure(DataLoader loader, HttpException e, String result) {
                        // Failure is only logged, and the screen keeps its current contents.
                        Log.e("TTTG","Error:"+result);
                    }
                })
                .loadGET();
    }

}
