package com.obmevo.palmhealth.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.fragment.ChartSummaryFragment;
import com.obmevo.palmhealth.fragment.HealthIndicatorFragment;
import com.obmevo.palmhealth.util.LoadMonitorUtil;
import com.obmevo.palmhealth.util.ResidentRequired;

/**
 * Health-monitoring home for one resident: a chart tab (ChartSummaryFragment, with the measure
 * buttons) and an indicator tab (HealthIndicatorFragment, list and calendar). When started with a
 * "from" extra the resident is the one the caller stored in prefs "resident id"/"name"; otherwise
 * it is the user ("sfzh"/"xm"). The latest readings are fetched once on opening.
 */
public class HealthMonitoringActivity extends BaseTabActivity implements ResidentRequired {

    private String residentId;
    private String name;

    @Override
    protected int getLayout() {
        return R.layout.health_monitoring;
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        if (getIntent().hasExtra("from")) {
            residentId = sp.getString("resident id", "");
            name = sp.getString("name", "");
        } else {
            residentId = sp.getString("sfzh", "");
            name = sp.getString("xm", "");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_title)).setText(name + "健康监测");
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addTab(ChartSummaryFragment.class, "图表");
        addTab(HealthIndicatorFragment.class, "指标");
    }

    @Override
    protected void initData() {
        super.initData();
        String token = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("token", "");
        new LoadMonitorUtil().gotoHttp(this, token, residentId);
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    public String getResidentId() {
        return residentId;
    }

    @Override
    public void setResidentId(String residentId) {
        // Only the ResidentRequired contract: nothing calls it, and the tabs read the id through
        // getResidentId when they start.
        this.residentId = residentId;
    }
}
