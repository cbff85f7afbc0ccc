/*
 * Reads the running package's version name and code through PackageManager, returning an empty
 * string or zero when the package lookup fails.
 */
package com.allador.update;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * The installed app's version, read from the PackageManager.
 */
public class AppVersion {
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Callers get a non-null empty name rather than an exception.
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
