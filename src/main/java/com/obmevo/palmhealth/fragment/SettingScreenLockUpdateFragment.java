/*
 * Shows the screen-lock management page: it reads the stored SettingInfo to label the current
 * unlock type, then wires three rows (close lock, change lock, change lock type) to open a lock
 * activity chosen by SettingInfo.lockType. Each click reads SettingInfo again, passes an
 * "intent_start" extra that names the action, and then finishes the host activity. When no
 * SettingInfo is stored, the label and the rows are left untouched.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.SettingDrawLockActivity;
import com.obmevo.palmhealth.activity.SettingPwdLockActivity;
import com.obmevo.palmhealth.bean.SettingInfo;

/**
 * 屏幕锁修改界面
 */
public class SettingScreenLockUpdateFragment extends BaseFragment {

	private LinearLayout close_pwd;
	private LinearLayout update_pwd;
	private LinearLayout update_pwd_type;
	private TextView update_pwd_type_text;

	@Override
	protected int getLayout() {
		return R.layout.mine_settings_screen_lock_update;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		close_pwd = (LinearLayout) v.findViewById(R.id.close_pwd);
		update_pwd = (LinearLayout) v.findViewById(R.id.update_pwd);
		update_pwd_type = (LinearLayout) v.findViewById(R.id.update_pwd_type);
		update_pwd_type_text = (TextView) v.findViewById(R.id.update_pwd_type_text);
		SettingInfo info = SettingInfo.getSettingInfo();
		if (info != null) {
			// Only lockType 1 and 0 set a label; any other value keeps whatever text the layout
			// gives update_pwd_type_text.
			if (info.lockType == 1)
				update_pwd_type_text.setText("使用密码解锁");
			else if (info.lockType == 0)
				update_pwd_type_text.setText("使用图案解锁");
		}
		close_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is read again on each click rather than reused from initView, so the
				// lockType stored at click time decides the target activity.
				SettingInfo settingInfo = SettingInfo.getSettingInfo();
				if (settingInfo != null) {
					Intent intent = null;
					// A lockType of 0 opens SettingPwdLockActivity and 1 opens
					// SettingDrawLockActivity; the "intent_start" value tells that activity which
					// action to carry out.
					if (settingInfo.lockType == 0) {
						intent = new Intent(getActivity(), SettingPwdLockActivity.class);
						intent.putExtra("intent_start", "intent_start_close_lock");
					} else if (settingInfo.lockType == 1) {
						intent = new Intent(getActivity(), SettingDrawLockActivity.class);
						intent.putExtra("intent_start", "intent_start_close_lock");
					}
					startActivity(intent);
					// The host activity is finished right after the launch, so it is removed from
					// the back stack.
					getActivity().finish();
					return;
				}
			}
		});
		// Uses the same routing by lockType as close_pwd; only the extra value
		// "intent_start_update_lock" differs.
		update_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingInfo settingInfo = SettingInfo.getSettingInfo();
				if (settingInfo != null) {
					Intent intent = null;
					if (settingInfo.lockType == 0) {
						intent = new Intent(getActivity(), SettingPwdLockActivity.class);
						intent.putExtra("intent_start", "intent_start_update_lock");
					} else if (settingInfo.lockType == 1) {
						intent = new Intent(getActivity(), SettingDrawLockActivity.class);
						intent.putExtra("intent_start", "intent_start_update_lock");
					}
					startActivity(intent);
					getActivity().finish();
					return;
				}
			}
		});
		// Uses the same routing again, with "intent_start_update_lock_type" as the requested
		// action.
		update_pwd_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingInfo settingInfo = SettingInfo.getSettingInfo();
				if (settingInfo != null) {
					Intent intent = null;
					if (settingInfo.lockType == 0) {
						intent = new Intent(getActivity(), SettingPwdLockActivity.class);
						intent.putExtra("intent_start", "intent_start_update_lock_type");
					} else if (settingInfo.lockType == 1) {
						intent = new Intent(getActivity(), SettingDrawLockActivity.class);
						intent.putExtra("intent_start", "intent_start_update_lock_type");
					}
					startActivity(intent);
					getActivity().finish();
					return;
				}
			}
		});
	}

}
