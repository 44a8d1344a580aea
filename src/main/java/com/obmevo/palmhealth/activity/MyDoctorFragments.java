/*
 * Fragment that shows the doctor layout. It implements the swipe-refresh callback with an empty
 * body.
 */
package com.obmevo.palmhealth.activity;

import android.support.v4.widget.SwipeRefreshLayout;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.fragment.BaseFragment;

public class MyDoctorFragments extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @Override
    public void onRefresh() {

    }
    @Override
    protected int getLayout() {
        return R.layout.doctor;
    }

}
