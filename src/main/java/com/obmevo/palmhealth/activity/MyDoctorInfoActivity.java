/*
 * Chat-style screen showing one doctor's details in MyDoctorInfoFragment. initParams copies the
 * doctor fields from the launching Intent, and initView passes them to the fragment and uses the
 * name as the title. This only works when initParams runs before initView.
 */
package com.obmevo.palmhealth.activity;

import android.os.Bundle;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.fragment.MyDoctorInfoFragment;

/**
 * 这是我的医生的详细信息界面
 */
public class MyDoctorInfoActivity extends BaseActivity {
    private MyDoctorInfoFragment fragment;

    private int unreadMsg = 0;

    private String doctorHxid, name, sc, zw, jg, txtbid, userid;


    @Override
    protected int getLayout() {
        return R.layout.em_activity_chat;

    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        name = getIntent().getStringExtra("name");
        sc = getIntent().getStringExtra("sc");
        doctorHxid = getIntent().getStringExtra("hxid");
        zw = getIntent().getStringExtra("zw");
        jg = getIntent().getStringExtra("jg");
        txtbid = getIntent().getStringExtra("txtbid");
    }

    @Override
    protected void initView() {
        super.initView();
        // After the activity is recreated, the fragment manager still holds the earlier fragment
        // in the container. Reusing it avoids adding a second copy on top.
        boolean restored = getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyDoctorInfoFragment;
        fragment = restored ? (MyDoctorInfoFragment) getSupportFragmentManager().findFragmentById(R.id.container)
                : new MyDoctorInfoFragment();
        // The setters run for both new and restored fragments, so a restored one gets the values
        // from the current Intent.
        fragment.setDoctorName(name);
        fragment.setHxId(doctorHxid);
        fragment.setDuty(zw);
        fragment.setSc(sc);
        fragment.setTxtbid(txtbid);
        fragment.setJg(jg);
        setTitle(name);

        // A commit happens only for a new fragment, because a restored one is already attached to
        // R.id.container.
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the options menu each time the screen returns to the foreground.
        invalidateOptionsMenu();
    }

}
