/*
 * Wraps a Context to read telephony identifiers, show or hide the soft keyboard and check external
 * storage, plus static helpers for screen pixel size. Instance methods use the context given at
 * construction, except getPhoneNumber, which uses its own argument.
 */
package com.obmevo.palmhealth.util;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtils {
	private Context context;

	public DeviceUtils(Context context) {
		this.context = context;
	}

	// 判断手机中是否插入了sdcard
	public boolean hasStorageCard() {
		// Only the fully mounted state counts, so read-only storage reports false.
		boolean status = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return status;
	}

	public String getIMSI() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}

	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * 获取手机号码
	 */
	public String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	public void showIME(View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks the keyboard to stay up until explicitly hidden, e.g. by hideIME.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public void hideIME(View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides only while an input method is active, using the given view's window token, so that
		// view must be attached to a window.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Returns pixels from the default display's metrics, which follow the current orientation, so
	 * width and height swap on rotation.
	 */
	public static int getWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}

	public static int getHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		return height;
	}
}
