package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.fragment.BaseFragment;
import com.obmevo.palmhealth.fragment.SettingModifyPwdFragment;

/**
 * Change-password screen; hosts SettingModifyPwdFragment, which finishes this activity on success.
 */
public class SettingModifyPwdActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment getFragment() {
        return new SettingModifyPwdFragment();
    }
}
