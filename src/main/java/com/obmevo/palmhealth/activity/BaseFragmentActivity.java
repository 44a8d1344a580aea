package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.fragment.BaseFragment;

/**
 * Screen that hosts the one fragment from getFragment() in R.layout.fragment_container.
 * getFragment() runs inside initView, so a subclass's initView can use its fragment right after
 * super.initView(). A null fragment leaves the screen empty.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.fragment_container;
    }

    @Override
    protected void initView() {
        super.initView();
        BaseFragment fragment = getFragment();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    protected abstract BaseFragment getFragment();
}
