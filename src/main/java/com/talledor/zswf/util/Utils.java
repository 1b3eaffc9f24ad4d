/*
 * Returns this app's versionCode from its own package info, or 0 when the package manager cannot
 * find the package.
 */
package com.talledor.zswf.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class Utils {
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}
}
