/*
 * Opens the health indicator summary screen for a resident from either of two entries in the list
 * layout, both passing the same resident id extra.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Intent;
import android.view.View;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.HealthIndicatorSummaryActivity;
import com.obmevo.palmhealth.util.ResidentRequired;

public class HealthIndicatorListFragment extends BaseFragment {

    /**
     * Read once from the host activity. This class does not implement ResidentRequired, so a
     * parent's resident change does not reach it.
     */
    private String residentId;

    @Override
    protected void initParams() {
        super.initParams();
        residentId = ((ResidentRequired) getActivity()).getResidentId();
    }

    @Override
    protected int getLayout() {
        return R.layout.health_indicator_list;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.health_indicator_list_physiology:
                Intent intent = new Intent(getActivity(), HealthIndicatorSummaryActivity.class);
                intent.putExtra("resident id", residentId);
                startActivity(intent);
                break;
            case R.id.health_indicator_list_all:
                Intent intent1 = new Intent(getActivity(), HealthIndicatorSummaryActivity.class);
                intent1.putExtra("resident id", residentId);
                startActivity(intent1);
                break;
        }
    }
}
