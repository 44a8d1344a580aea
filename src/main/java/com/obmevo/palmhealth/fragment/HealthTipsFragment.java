/*
 * Shows one health tip, an image and a title, fetched from the HealthService getTips call or
 * supplied by the caller. initData always prepares the DataLoader but starts it only when the
 * fragment was built with load set to true. setHealthTip either shows a given tip directly or,
 * given null, starts that loader, so it must run after initData.
 */
package com.obmevo.palmhealth.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.HealthTip;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HealthTipsFragment extends BaseFragment {

    private ImageView ivImage;
    private TextView tvTitle;
    private HealthTip healthTip;

    private DataLoader dataLoader;
    /**
     * False when built with the no-argument constructor, so in that case nothing loads
     * automatically.
     */
    private boolean load;

    public HealthTipsFragment() {
    }

    public HealthTipsFragment(boolean load) {
        this.load = load;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_health_tips;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        ivImage = (ImageView) v.findViewById(R.id.health_tips_image);
        tvTitle = (TextView) v.findViewById(R.id.health_tips_title);
    }

    @Override
    protected void initData() {
        Map<String, Object> params = new HashMap<>();
        // Asks for the first page with one record, and only the first array element is used.
        params.put("rp", 1);
        params.put("page", 0);
        dataLoader = new DataLoader(this)
                .setService("HealthService")
                .setMethod("getTips")
                .setParams(params)
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    @Override
                    public void onSuccess(DataLoader dataLoader, String result) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            // The msg field holds the tip array as a JSON string, so it is parsed
                            // a second time. An empty array makes getJSONObject(0) throw; the
                            // exception is caught and the views stay unchanged.
                            JSONArray jsonArray = new JSONArray(jsonObject.optString("msg"));
                            JSONObject item = jsonArray.getJSONObject(0);
                            healthTip = new Gson().fromJson(item.toString(), HealthTip.class);
                            HttpUtil.loadImage(getActivity(), healthTip.image, ivImage);
                            tvTitle.setText(healthTip.title);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        if (load) {
            dataLoader.load();
        }
    }

    /**
     * Null until a load succeeds or a tip is set.
     */
    public HealthTip getHealthTip() {
        return healthTip;
    }

    /**
     * A null tip means fetch from the server; otherwise the given tip is shown with no network
     * call.
     */
    public void setHealthTip(HealthTip healthTip) {
        if (healthTip == null) {
            dataLoader.load();
        }else {
            this.healthTip = healthTip;
            HttpUtil.loadImage(getActivity(), healthTip.image, ivImage);
            tvTitle.setText(healthTip.title);
        }
    }
}
