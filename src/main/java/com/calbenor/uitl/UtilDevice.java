/*
 * Reads the installed app's version code from the package manager, and returns 0 if the lookup of
 * its own package name fails.
 */
package com.calbenor.uitl;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备与应用信息
 */
public class UtilDevice {

	/** 应用的版本号（versionCode） */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
