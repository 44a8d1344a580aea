package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.fragment.BaseFragment;
import com.obmevo.palmhealth.fragment.SettingsFragment;

/**
 * Settings screen (change password, log out); hosts SettingsFragment.
 */
public class SettingActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment getFragment() {
        return new SettingsFragment();
    }
}
