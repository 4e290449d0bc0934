/*
 * Stand-in for JPush's Android client, a native push service that can't run here: the calls the
 * app makes are accepted and do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
