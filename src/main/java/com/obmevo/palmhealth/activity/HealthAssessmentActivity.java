/*
 * Shows an AttrainsWeightMonitorFragment through BaseFragmentActivity, which takes its content
 * from getFragment.
 */
package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.fragment.AttrainsWeightMonitorFragment;
import com.obmevo.palmhealth.fragment.BaseFragment;

public class HealthAssessmentActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment getFragment() {
        return new AttrainsWeightMonitorFragment();
    }
}
