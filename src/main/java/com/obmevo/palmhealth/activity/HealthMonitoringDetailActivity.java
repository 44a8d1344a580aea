/*
 * Shows one resident's chart for one indicator type. It reads measurements from the user database
 * newest first, and redraws when the period radio button changes or the screen resumes. The
 * resident id and type come in through initParams and are saved back under the same keys. They are
 * passed unchanged to the history, measure and manual-input screens.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.framework.util.DateUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Physiology;
import com.obmevo.palmhealth.widget.HealthChartView;

import java.util.Date;

/**
 * One indicator ("type": 1 blood pressure, 2 blood glucose) of resident "resident id": its chart
 * by week, month or year, with entries to the history list, a measurement and manual input.
 */
public class HealthMonitoringDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static final String INTENT_RESIDENT_ID = "resident id";
    public static final String INTENT_TYPE = "type";

    private String residentId;
    private int type;
    /**
     * Chart period code as in HealthChartView: 2 week, 3 month, 4 year.
     */
    private int cycle = Physiology.WEEK;
    private HealthChartView chartView;

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        // A missing type reads as 0 from the bundle.
        residentId = params.getString(INTENT_RESIDENT_ID);
        type = params.getInt(INTENT_TYPE);
        // An empty id instead of null, since it is bound as a query argument and put into every
        // outgoing intent.
        if (residentId == null) {
            residentId = "";
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys initParams reads, so a recreated screen gets the same
        // resident and type.
        outState.putString(INTENT_RESIDENT_ID, residentId);
        outState.putInt(INTENT_TYPE, type);
    }

    @Override
    protected int getLayout() {
        return R.layout.health_monitoring_detail;
    }

    @Override
    protected void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_title)).setText(Physiology.getName(type));
        chartView = (HealthChartView) findViewById(R.id.health_monitoring_detail_chart);
        ((RadioGroup) findViewById(R.id.health_monitoring_detail_cycle)).setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn on every return, e.g. after a measurement or manual input.
        draw();
    }

    private void draw() {
        // Every row for this resident and type, newest first, goes to the chart together with the
        // period code.
        chartView.setPhysiology(type, cycle, residentId, DatabaseUtil.query(getUserDatabase(), Physiology.class,
                "residentId = ? and type = ?", new String[]{residentId, String.valueOf(type)}, "monitoringTime desc"));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that matches no case leaves the period unchanged, but the chart is still redrawn.
        switch (checkedId) {
            case R.id.health_monitoring_detail_week:
                cycle = Physiology.WEEK;
                break;
            case R.id.health_monitoring_detail_month:
                cycle = Physiology.MONTH;
                break;
            case R.id.health_monitoring_detail_year:
                cycle = Physiology.YEAR;
                break;
        }
        draw();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.health_monitoring_detail_history:
                startActivity(intentFor(PhysiologyHistoryListActivity.class));
                break;
            case R.id.health_monitoring_detail_measure:
                startActivity(intentFor(MeasureActivity.class));
                break;
            case R.id.health_monitoring_detail_input:
                Intent intent = intentFor(ManualInputActivity.class);
                // Manual input opens on today's date, formatted as year-month-day.
                intent.putExtra(ManualInputActivity.INTENT_TIME, DateUtil.getDateString(new Date(), "yyyy-MM-dd"));
                startActivity(intent);
                break;
        }
    }

    /**
     * An intent for screen carrying this screen's resident id and type.
     */
    private Intent intentFor(Class<?> screen) {
        // Every screen opened from here gets both extras under the keys this screen itself reads.
        Intent intent = new Intent(this, screen);
        intent.putExtra(INTENT_RESIDENT_ID, residentId);
        intent.putExtra(INTENT_TYPE, type);
        return intent;
    }
}
