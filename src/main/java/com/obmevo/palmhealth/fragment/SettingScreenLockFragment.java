/*
 * Lets the user pick a screen-lock kind: one row opens the numeric code setup activity, the other
 * opens the pattern drawing activity. Each tap closes the hosting activity.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.SettingDrawLockActivity;
import com.obmevo.palmhealth.activity.SettingPwdLockActivity;

public class SettingScreenLockFragment extends BaseFragment{
	private LinearLayout pwd_unlock;
	private LinearLayout draw_unlock;
	@Override
	protected int getLayout() {
		return R.layout.mine_settings_screen_lock;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		pwd_unlock = (LinearLayout)v.findViewById(R.id.pwd_unlock);
		draw_unlock = (LinearLayout)v.findViewById(R.id.draw_unlock);
		
		pwd_unlock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SettingPwdLockActivity.class);
				startActivity(intent);
				// Finishing removes this chooser from the back stack, so leaving the setup screen
				// does not return here.
				getActivity().finish();
			}
		});
		
		draw_unlock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SettingDrawLockActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}

}
