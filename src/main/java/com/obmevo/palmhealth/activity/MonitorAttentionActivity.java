/*
 * Hosts MonitorAttentionFragment, hides the action bar and takes the title and swipe setting from
 * the launching Intent.
 */
package com.obmevo.palmhealth.activity;

import com.obmevo.palmhealth.fragment.BaseFragment;
import com.obmevo.palmhealth.fragment.MonitorAttentionFragment;

public class MonitorAttentionActivity extends BaseFragmentActivity {

    public static String LIST_SWIPE = "list_swipe";
    public static String ACTIVITY_NAME = "activity_name";

    private MonitorAttentionFragment fragment;

    @Override
    protected void initView() {
        // fragment is created in getFragment, so getFragment must run before initView, or
        // setListSwipe hits null.
        super.initView();
        getSupportActionBar().hide();
        String title = getIntent().getStringExtra(MonitorAttentionActivity.ACTIVITY_NAME);
        setTitle(title);

        // Swiping stays on when the Intent does not carry LIST_SWIPE.
        boolean ret = getIntent().getBooleanExtra(LIST_SWIPE, true);
        fragment.setListSwipe(ret);
    }

    @Override
    protected BaseFragment getFragment() {
        fragment = new MonitorAttentionFragment();
        return fragment;
    }
}
