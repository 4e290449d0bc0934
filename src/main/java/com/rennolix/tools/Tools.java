/*
 * Static helpers that round a double and ask the package manager whether a package is installed.
 */
package com.rennolix.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Tools {
	/** value rounded half up to scale decimal places. */
	public static double scaleDouble(double value, int scale) {
		// valueOf goes through the double's shortest decimal text, so 2.345 at scale 2 gives 2.35,
		// whereas the exact binary value would round to 2.34.
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** Whether the package is installed on the device. */
	public static boolean containsApp(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
