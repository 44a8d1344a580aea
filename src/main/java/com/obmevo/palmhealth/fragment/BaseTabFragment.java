/*
 * Hosts child fragments in a FragmentTabHost inside the base_tab layout and lets subclasses add
 * tabs, each keyed by its fragment class name. This fragment also registers itself for tab
 * changes, leaving onTabChanged to subclasses.
 */
package com.obmevo.palmhealth.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.obmevo.palmhealth.R;

public abstract class BaseTabFragment extends BaseFragment implements TabHost.OnTabChangeListener {

	protected FragmentTabHost tabHost;
	protected TabWidget tabWidget;

	@Override
	protected int getLayout() {
		return R.layout.base_tab;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		
		tabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) v.findViewById(android.R.id.tabs);
		
		tabHost.setOnTabChangedListener(this);
		// setup must run before any addTab call, so subclasses should add tabs only after this
		// initView.
		tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
	}
	
	protected void addTab(Class<? extends Fragment> clss, CharSequence label,Drawable icon){
		// The tag is the class name, so one class can back only one distinguishable tab.
		tabHost.addTab(tabHost.newTabSpec(clss.getName()).setIndicator(label, icon), clss, null);
	}

	protected void addTab(Class<? extends Fragment> clss, View view){
		tabHost.addTab(tabHost.newTabSpec(clss.getName()).setIndicator(view), clss, null);
	}

	protected void addTab(Class<? extends Fragment> clss, CharSequence label){
		tabHost.addTab(tabHost.newTabSpec(clss.getName()).setIndicator(label), clss, null);
	}
}
