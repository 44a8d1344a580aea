package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.fragment.BaseFragment;
import com.obmevo.palmhealth.fragment.SettingDrawLockFragment;

/**
 * Screen-lock pattern entry; hosts SettingDrawLockFragment for the "intent_start" action. The
 * fragment returns result 0 with extra "drawresult".
 */
public class SettingDrawLockActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment getFragment() {
        return new SettingDrawLockFragment(getIntent().getStringExtra("intent_start"));
    }
}
