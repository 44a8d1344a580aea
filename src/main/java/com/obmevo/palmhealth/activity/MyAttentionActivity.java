/*
 * Hosts MyAttentionFragment with the action bar hidden and the title taken from the launching
 * Intent. The back key is redirected to MainActivity.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.view.KeyEvent;

import com.obmevo.palmhealth.fragment.BaseFragment;
import com.obmevo.palmhealth.fragment.MyAttentionFragment;

public class MyAttentionActivity extends BaseFragmentActivity {

    public static String LIST_SWIPE = "list_swipe";
    public static String ACTIVITY_NAME = "activity_name";

    private MyAttentionFragment fragment;

    @Override
    protected void initView() {
        super.initView();
        getSupportActionBar().hide();

        String title = getIntent().getStringExtra(MyAttentionActivity.ACTIVITY_NAME);
        setTitle(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean click;
        // Back starts MainActivity and returns false without calling super. Every other key goes
        // through the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            click = false;
        } else {
            click = super.onKeyDown(keyCode,event);
        }

        return click;
    }


    @Override
    protected BaseFragment getFragment() {
        // Keeps a reference to the fragment it hands to the base class.
        fragment = new MyAttentionFragment();
        return fragment;
    }
}
