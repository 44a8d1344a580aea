/*
 * Lists health tips with pull-to-refresh, above a header showing the tip that was passed in.
 * initParams reads that optional tip, and initView adds the header layout and hands the tip to the
 * header fragment. initData wraps Adapter in an ImageLoaderAdapter and starts the first refresh.
 * Each refresh requests the first page from "getTips", replaces healthTips with the parsed array
 * and redraws. Tapping a row, or the header's tip view, opens HealthTipsActivity for that tip.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.HealthTip;
import com.obmevo.palmhealth.fragment.HealthTipsFragment;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.HttpUtil;
import com.obmevo.palmhealth.widget.BaseAdapter;

import edu.mit.mobile.android.imagecache.ImageCache;
import edu.mit.mobile.android.imagecache.ImageLoaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthTipsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String INTENT_HEALTH_TIP = "health tip";

    private HealthTip healthTip;

    private SwipeRefreshLayout srlRefresh;
    private ListView lvList;

    private List<HealthTip> healthTips;
    private ImageLoaderAdapter adapter;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The tip is optional here, so it is saved only when one was received.
        if (healthTip != null) {
            outState.putSerializable(INTENT_HEALTH_TIP, healthTip);
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        healthTip = (HealthTip) bundle.getSerializable(INTENT_HEALTH_TIP);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_health_tips_list;
    }

    @Override
    protected void initView() {
        super.initView();

        srlRefresh = (SwipeRefreshLayout) findViewById(R.id.common_swipe_refresh);
        lvList = (ListView) findViewById(R.id.health_tips_list_list);

        // The header takes list position 0, so tip positions are shifted by one; see onItemClick.
        View v = inflate(R.layout.health_tips_list_header);
        lvList.addHeaderView(v);

        // The fragment comes from the header layout and receives the tip, which may be null.
        HealthTipsFragment healthTipsFragment = (HealthTipsFragment) getSupportFragmentManager().findFragmentById(R.id.health_tips_list_header);
        healthTipsFragment.setHealthTip(healthTip);

        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        lvList.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        healthTips = new ArrayList<>();

        // Adapter supplies the rows; the wrapper fills image views with the listed id, and
        // initView puts each image URI into that view's tag.
        adapter = new ImageLoaderAdapter(this, new Adapter(), ImageCache.getInstance(this), new int[] {R.id.health_tips_list_item_image}, 100, 100, 1);
        lvList.setAdapter(adapter);

        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.health_tips:
                // The header tip opens only when one was passed in.
                if (healthTip != null) {
                    Intent intent = new Intent(this, HealthTipsActivity.class);
                    intent.putExtra(INTENT_HEALTH_TIP, healthTip);
                    startActivity(intent);
                }
                break;
        }
    }

    private void refresh() {
        Map<String, Object> params = new HashMap<>();
        // Only page 0 is requested, so every refresh shows the same first page in place of the
        // previous contents.
        params.put("rp", 15);
        params.put("page", 0);
        new DataLoader(this)
                .setService("HealthService")
                .setMethod("getTips")
                .setParams(params)
                .setOnEndListener(new DataLoader.onEndListener() {
                    @Override
                    public void onEnd(DataLoader dataLoader) {
                        // Clears the spinner started by the swipe gesture or shown during the
                        // first load.
                        srlRefresh.setRefreshing(false);
                    }
                })
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    @Override
                    public void onSuccess(DataLoader dataLoader, String result) {
                        try {
                            // Cleared before parsing, so each refresh replaces the list rather
                            // than adding to it.
                            healthTips.clear();

                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = new JSONArray(jsonObject.optString("msg"));
                            // Starts at index 1, so the array's first element is not listed; each
                            // other element is mapped to a HealthTip by Gson.
                            for (int i = 1; i < jsonArray.length(); ++i) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                HealthTip healthTip = new Gson().fromJson(item.toString(), HealthTip.class);
                                healthTips.add(healthTip);
                            }

                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error still refreshes the adapter, which then shows whatever
                            // tips were added before the failure.
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .load();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, HealthTipsActivity.class);
        // Subtracts one for the header view: tapping the first tip arrives as position 1 and opens
        // healthTips.get(0).
        intent.putExtra(INTENT_HEALTH_TIP, healthTips.get(position - 1));
        startActivity(intent);
    }

    private class Adapter extends BaseAdapter<View, HealthTip> {
        @Override
        public List<HealthTip> getItems() {
            // Returns the live list, so the rows follow refresh after each notifyDataSetChanged.
            return healthTips;
        }

        @Override
        protected View getLayout() {
            return inflate(R.layout.health_tips_list_item);
        }

        @Override
        protected void initView(int position, View v, ViewGroup parent, HealthTip healthTip) {
            ImageView ivImage = (ImageView) v.findViewById(R.id.health_tips_list_item_image);
            TextView tvTitle = (TextView) v.findViewById(R.id.health_tips_list_item_title);

            // The tag carries the thumbnail URI that the wrapping ImageLoaderAdapter uses to fill
            // this view.
            ivImage.setTag(HttpUtil.getImageUri(healthTip.thumbnail));
            tvTitle.setText(healthTip.title);
        }
    }
}
