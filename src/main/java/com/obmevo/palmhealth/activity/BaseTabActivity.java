/*
 * Base for tabbed screens. It inflates base_tab, ties the FragmentTabHost to the support fragment
 * manager and lets subclasses add one Fragment class per tab. The indicator can be text, text with
 * an icon, or a custom view.
 */
package com.obmevo.palmhealth.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.obmevo.palmhealth.R;

public abstract class BaseTabActivity extends BaseActivity implements TabHost.OnTabChangeListener {
    protected FragmentTabHost tabHost;
    protected TabWidget tabWidget;

    @Override
    protected int getLayout() {
        return R.layout.base_tab;
    }

    @Override
    protected void initView() {
        super.initView();
        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        tabWidget = (TabWidget)findViewById(android.R.id.tabs);

        tabHost.setOnTabChangedListener(this);
        // setup must run before any addTab call, so subclasses add tabs only after
        // super.initView(). The activity itself is the tab-change listener, so subclasses supply
        // onTabChanged.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
    }

    protected void addTab(Class<? extends Fragment> clss, CharSequence title, Drawable drawable) {
        // The tab tag is the fragment's class name, and onTabChanged receives it as tabId. No
        // arguments Bundle is passed to the fragment.
        tabHost.addTab(
                tabHost.newTabSpec(clss.getName()).setIndicator(title, drawable),
                clss,
                null
        );
    }

    protected void addTab(Class<? extends Fragment> clss, View view) {
        tabHost.addTab(
                tabHost.newTabSpec(clss.getName()).setIndicator(view),
                clss,
                null
        );
    }

    protected void addTab(Class<? extends Fragment> clss, CharSequence title) {
        tabHost.addTab(
                tabHost.newTabSpec(clss.getName()).setIndicator(title),
                clss,
                null
        );
    }
}
