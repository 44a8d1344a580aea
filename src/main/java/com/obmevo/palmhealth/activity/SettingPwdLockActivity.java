package com.obmevo.palmhealth.activity;

import android.view.KeyEvent;

import com.obmevo.palmhealth.fragment.BaseFragment;
import com.obmevo.palmhealth.fragment.SettingPwdLockFragment;

/**
 * Screen-lock PIN entry; hosts SettingPwdLockFragment. The "intent_start" extra tells the fragment
 * which action to run (close, update, switch type, login). The fragment returns result 0 with
 * extra "pwdlock".
 */
public class SettingPwdLockActivity extends BaseFragmentActivity {

    private SettingPwdLockFragment fragment;

    @Override
    protected BaseFragment getFragment() {
        fragment = new SettingPwdLockFragment();
        // Set before the fragment view is built: the fragment reads it in initData.
        fragment.setStartType(getIntent().getStringExtra("intent_start"));
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // The PIN EditText is emptied after every digit, so a delete key reaches the activity.
            fragment.ondelete();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        fragment.closeKeyBoard();
        super.onBackPressed();
    }
}
