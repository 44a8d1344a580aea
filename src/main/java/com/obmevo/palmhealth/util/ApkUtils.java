/*
 * Reads this app's own package metadata through the wrapped Context's PackageManager. Each getter
 * does its own lookup with GET_CONFIGURATIONS. A failed lookup gives a fallback value: a null
 * PackageInfo, version code 0 or a null version name.
 */
package com.obmevo.palmhealth.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public   class ApkUtils {


	/**
	 * Used only for its PackageManager and package name, and held for the instance's lifetime.
	 */
	private  Context context;
	
	public ApkUtils(Context context){
		this.context = context;
	}
	
	/**
	 * 得到一个此应用程序的PackageInfo
	 * @return
	 */
	public  PackageInfo  getPackageInfo(){
		PackageInfo pi = null;
		PackageManager pm = context.getPackageManager();
		String pkName = context.getPackageName();
		try {
			 pi = pm.getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			
		}
		// Null when the lookup fails; the exception is discarded without logging.
		return pi;
	}

	/**
	 * 得到应用程序的versionCode(即：AndroidManifest.xml文件中的android:versionCode的值)
	 * @return
	 */
	public  int getAppVersionCode(){
		int versioncode = 0;
		PackageManager pm = context.getPackageManager();
		String pkName = context.getPackageName();
		try {
			PackageInfo pi = pm.getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS);
			versioncode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 when the lookup failed, after the stack trace is printed.
		return versioncode;
	}
	/**
	 * 得到应用程序的versionName(即：AndroidManifest.xml文件中的android:versionName的值)
	 * @return
	 */
	public  String  getAppVersionName(){
		String versionName = null;
		PackageManager pm = context.getPackageManager();
		String pkName = context.getPackageName();
		try {
			PackageInfo pi = pm.getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the lookup failed, so callers must check before using it.
		return versionName;
	}
	
}
