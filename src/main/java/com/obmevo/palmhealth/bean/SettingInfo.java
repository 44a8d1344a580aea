/*
 * A user settings row from the user database, holding a dormancy time, lock screen and login
 * passwords, the lock type, three message toggles and an exit time. getSettingInfo returns the
 * first stored row, or null when there are no rows, so callers must check for null. lockType
 * starts as PWD_LOCKTYPE_NULL until it is set.
 */
package com.obmevo.palmhealth.bean;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;

import java.util.List;

/**
 * 用户设置信息
 * 
 */
public class SettingInfo {

	public int dormancy; // 休眠时间，分
	public String drawLockScreenPwd;
	public String numLockScreenpwd;
	public String loginPwd;
	public int lockType = SettingInfo.PWD_LOCKTYPE_NULL; // 锁屏类型，数值or手势
	public boolean messagenotify = false;//推送通知
	public boolean messagesound = false;
	public boolean messagevibrate = false;
	/**
	 * Has no accessor, so it is read and written only through the public field.
	 */
	public String exitTime;

	public boolean isMessagenotify() {
		return messagenotify;
	}

	public void setMessagenotify(boolean messagenotify) {
		this.messagenotify = messagenotify;
	}

	public boolean isMessagesound() {
		return messagesound;
	}

	public void setMessagesound(boolean messagesound) {
		this.messagesound = messagesound;
	}

	public boolean isMessagevibrate() {
		return messagevibrate;
	}

	public void setMessagevibrate(boolean messagevibrate) {
		this.messagevibrate = messagevibrate;
	}

	public final static int PWD_LOCKTYPE_NULL = -1; // 无锁屏
	public final static int PWD_LOCKTYPE_NUM = 0; // 数值锁屏
	public final static int PWD_LOCKTYPE_DRAW = 1; // 手势锁屏

	public static SettingInfo getSettingInfo() {
		List<SettingInfo> list = DatabaseUtil.query(App.getUserDatabase(), SettingInfo.class, null, null, null);

		// A null list is treated the same as an empty one.
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	public int getDormancy() {
		return dormancy;
	}

	public void setDormancy(int dormancy) {
		this.dormancy = dormancy;
	}

	/**
	 * These accessor names differ from the field names. getDrawLockPwd and setDrawLockPwd use
	 * drawLockScreenPwd, and getNumLockpwd and setNumLockpwd use numLockScreenpwd.
	 */
	public String getDrawLockPwd() {
		return drawLockScreenPwd;
	}

	public void setDrawLockPwd(String drawLockPwd) {
		this.drawLockScreenPwd = drawLockPwd;
	}

	public String getNumLockpwd() {
		return numLockScreenpwd;
	}

	public void setNumLockpwd(String numLockpwd) {
		this.numLockScreenpwd = numLockpwd;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public int getLockType() {
		return lockType;
	}

	public void setLockType(int lockType) {
		this.lockType = lockType;
	}

}
