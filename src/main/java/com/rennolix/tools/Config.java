/*
 * Reads this app's own PackageInfo with no extra flags and returns its version code or name,
 * turning a missing package into a fixed fallback instead of an exception.
 */
package com.rennolix.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed package's version, as the manifest gives it.
 */
public class Config {
	/** versionCode, or -1 when the package can't be read. */
	public static int getVerCode(Context context) {
		try {
			// The lookup uses the running app's own package name, so it fails only if that package
			// cannot be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/** versionName, or "" when the package can't be read. */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
