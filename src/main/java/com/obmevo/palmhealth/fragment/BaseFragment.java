/*
 * Base for the app's fragments that adds access to the App object and its user database, plus a
 * login and binding gate. Subclasses override isNeedLogin or isNeedBind. verify then starts the
 * login or bind screen for result with request code 4097 and returns false, while isVerify only
 * reports whether the flags are met.
 */
package com.obmevo.palmhealth.fragment;

import android.content.Intent;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.activity.BindActivity;
import com.obmevo.palmhealth.activity.LoginActivity;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseFragment extends com.obmevo.framework.fragment.BaseFragment {

	protected SQLiteDatabase getUserDatabase() {
		return App.getUserDatabase();
	}

	protected App getApp() {
		// Needs an attached activity; getActivity returns null otherwise.
		return (App) getActivity().getApplication();
	}

	/**
	 * 是否需要登录
	 * 
	 * @return false:不需要登录，true:需要登录
	 */
	protected boolean isNeedLogin() {
		return false;
	}

	/**
	 * 是否需要绑定
	 * 
	 * @return false:不需要绑定，true:需要绑定
	 */
	protected boolean isNeedBind() {
		return false;
	}

	/**
	 * 账户授权
	 * 
	 * @return false:未授权，true:已授权
	 */
	public boolean verify() {
		// Needing binding also requires login, which is checked first, so a logged-out user sees
		// the login screen before the bind screen.
		if (isNeedBind()) {
			if (!getApp().isLogin()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);

				getActivity().startActivityForResult(intent, 4097);

				return false;
			}

			if (!getApp().isBind()) {
				Intent intent = new Intent(getActivity(), BindActivity.class);

				getActivity().startActivityForResult(intent, 4097);

				return false;
			}
		} else if (isNeedLogin()) {
			if (!getApp().isLogin()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);

				getActivity().startActivityForResult(intent, 4097);

				return false;
			}
		}

		return true;
	}

	/**
	 * 是否授权
	 * 
	 * @return false:未授权，true:已授权
	 */
	public boolean isVerify() {
		return (!isNeedBind() || getApp().isBind()) && (!isNeedLogin() || getApp().isLogin());
	}
}
