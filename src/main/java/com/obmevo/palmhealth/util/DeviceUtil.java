package com.obmevo.palmhealth.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DeviceUtil extends com.obmevo.framework.util.DeviceUtil {
	/**
	 * 返回设备id
	 */
	public static String getDeviceId(ContextWrapper contextWrapper) {
		String udid;
		TelephonyManager telephonyManager = (TelephonyManager) contextWrapper
				.getSystemService(Context.TELEPHONY_SERVICE);
		udid = telephonyManager.getDeviceId();
		if (TextUtils.isEmpty(udid)) {
			WifiManager wifiManager = (WifiManager) contextWrapper
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			udid = wifiInfo.getMacAddress();
		}
		// Current platforms hand every app the same placeholder MAC, which identifies no device.
		if (TextUtils.isEmpty(udid) || "02:00:00:00:00:00".equals(udid)) {
			File sd = FileUtils.getSDRootDirectory();
			File file = null;
			if (sd != null)
				file = new File(sd, "ydsf_uuid");
			// no storage available to keep a generated id
			if (file == null)
				return udid;
			// The stored id is read with a single read of at most 1024 bytes. An empty file, left
			// by a failed write, is written again with a new id.
			if (file.length() > 0) {
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int offset = fileInputStream.read(buffer);
					udid = new String(buffer, 0, offset);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(file);
					// If the write fails, this UUID is still returned but not stored, so the next
					// call creates a different one.
					udid = UUID.randomUUID().toString();
					fileOutputStream.write(udid.getBytes());
					fileOutputStream.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// May still be null or empty when there is no external storage.
		return udid;
	}
}
