/*
 * Shows a titled chart with a banner image that prompts for login or binding when the fragment's
 * flags call for it. A verify listener picks the banner; it is created in onAttach and registered
 * with the App until onDetach. initView calls the listener once directly, so the banner is set
 * before any verify result arrives.
 */
package com.obmevo.palmhealth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.FragmentChartView;

/**
 * The lint check is suppressed for the constructor with an argument; a fragment rebuilt through
 * the no-argument constructor has a null name and an empty title.
 */
@SuppressLint("ValidFragment")
public class ChartFragment extends BaseFragment {
	
	private TextView tvTitle;
	private ImageView ivImage;
	protected FragmentChartView chartView;
	private String name;
	private App.OnVerifyListener onVerifyListener;
	
	public ChartFragment(String name) {
		this.name = name;
	}
	
	public ChartFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		onVerifyListener = new App.OnVerifyListener() {
			
			@Override
			public void onVerifyEnd() {
				ivImage.setVisibility(View.VISIBLE);
				// Login is checked before binding, so a logged-out user sees the login banner even
				// when binding is also missing. INVISIBLE keeps the banner's space in the layout.
				if (isNeedLogin() && !getApp().isLogin()) {
					ivImage.setImageResource(R.drawable.main_banner_login);
				} else if (isNeedBind() && !getApp().isBind()) {
					ivImage.setImageResource(R.drawable.main_banner_bind);
				} else {
					ivImage.setVisibility(View.INVISIBLE);
				}
			}
		};
		
		getApp().addOnVerifyListener(onVerifyListener);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		getApp().removeOnVerifyListener(onVerifyListener);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_chart;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		
		ivImage = (ImageView) v.findViewById(R.id.chart_image);
		chartView = (FragmentChartView) v.findViewById(R.id.chart_chart);
		tvTitle = (TextView) v.findViewById(R.id.chart_title);
		
		onVerifyListener.onVerifyEnd();
	}

	@Override
	protected void initData() {
		tvTitle.setText(name);
	}
	
	public String getName() {
		return name;
	}
	
	public void clickChart() {
		
	}
}
