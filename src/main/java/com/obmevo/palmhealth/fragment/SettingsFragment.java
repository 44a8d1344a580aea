/*
 * Builds the settings page: it sets up the title bar, routes back and change-password clicks
 * through onClick, and confirms logout in a dialog. Change password is started with
 * startActivityForResult, and onActivityResult then reads the "newpwd" extra and stores it as
 * SettingInfo.loginPwd. It inserts a row when no SettingInfo exists and updates the table
 * otherwise. Logout calls LoginService.logout through DataLoader, opens LoginActivity and finishes
 * the host activity.
 */
package com.obmevo.palmhealth.fragment;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.LoginActivity;
import com.obmevo.palmhealth.activity.SettingModifyPwdActivity;
import com.obmevo.palmhealth.bean.SettingInfo;
import com.obmevo.palmhealth.util.DataLoader;

/**
 * 设置
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	
	private String TAG = "SettingsActivity";
	private ImageButton ib_back;
	private TextView tv_title;
	private ImageView iv_right;
	private LinearLayout mModifyPwd;
	private LinearLayout mContactUs;
	private TextView mExitLogin;
	
	private final static int dormancy_requestCode = 0x1;
	private final static int draw_set_requestCode = 0x2;
	/**
	 * This code links the change-password launch in onClick to its branch in onActivityResult.
	 */
	private final static int pwd_login_requestCode = 0x3;
	private final static int pwd_set_requsetCode = 0x4;

	private final String[] times = {"10  秒", 
			"30  秒", 
			"1  分钟", 
			"3  分钟", 
			"10  分钟", 
			"30  分钟", 
			"1  小时"};
	
	/**
	 * Holds seconds matching times entry by entry, e.g. index 3 is 60 * 3 = 180 seconds for "3
	 * 分钟"; both arrays must keep the same length and order.
	 */
	private final int[] dormancys = {10, 30, 60, 60 * 3, 60 * 10, 60 * 30, 60 * 60};
	
	/**
	 * This index into times and dormancys stays 2 (60 seconds) when no SettingInfo exists or its
	 * dormancy matches no entry.
	 */
	private int mSelectIndex = 2;
	
	@Override
	protected int getLayout() {
		return R.layout.mine_settings;
	}
	@Override
	protected void initView(View view) {
	
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("设置");
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		ib_back = (ImageButton) view.findViewById(R.id.ib_back);
		mModifyPwd = (LinearLayout) view.findViewById(R.id.modify_pwd);
		// Only back and change-password go through this fragment's onClick; logout gets its own
		// listener further down.
		ib_back.setOnClickListener(this);
		mModifyPwd.setOnClickListener(this);
		mContactUs = (LinearLayout) view.findViewById(R.id.contact_us);
		mExitLogin = (TextView) view.findViewById(R.id.logout);
		SettingInfo info = SettingInfo.getSettingInfo();
		if (info != null) {
			int dormancy = info.dormancy;
			// A linear search: a stored dormancy of 600 stops at i = 4, while a value not in the
			// list, such as 45, leaves mSelectIndex at 2.
			for (int i = 0; i < dormancys.length; i++) {
				if (dormancys[i] == dormancy) {
					this.mSelectIndex = i;
					break;
				}
			}
			String selectedTime = times[mSelectIndex];
		}
		
		mExitLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
				ad.setTitle("退出登录");
				ad.setMessage("是否确认退出？");
				
				ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No success listener is set, so the reply to the logout call is not
						// examined before switching screens.
						new DataLoader(getActivity())
								.setService("LoginService")
								.setMethod("logout")
								.load();

						Intent intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("isLogin", "isLogin");
						getActivity().startActivity(intent);
						// Finishing the host activity removes the settings screen from the back
						// stack.
						getActivity().finish();
					}
				});
				ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
					}
				});
				ad.create().show();
			}
		});

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			getActivity().finish();
			break;
		case R.id.modify_pwd:
			Intent intent = new Intent(getActivity(), SettingModifyPwdActivity.class);
			// The result comes back in onActivityResult under pwd_login_requestCode.
			startActivityForResult(intent, pwd_login_requestCode);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an Intent or without extras are ignored, and resultCode is not looked
		// at.
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				SettingInfo info = SettingInfo.getSettingInfo();
				switch (requestCode) {
				case pwd_login_requestCode:
					String newpwd = bundle.getString("newpwd");
					if (info == null) {
						info = new SettingInfo();
						info.loginPwd = newpwd;
						// With no stored SettingInfo, a new row is inserted that holds only the
						// password.
						DatabaseUtil.insert(getUserDatabase(), info);
					} else {
						ContentValues contentValues = new ContentValues();
						contentValues.put("loginPwd", newpwd);
						// Passing null as the where clause updates every row of the table named by
						// the class's simple name.
						getUserDatabase().update(info.getClass().getSimpleName(), contentValues, null, null);
					}
					break;
					
				}
			}
		} 
		
	}
}
