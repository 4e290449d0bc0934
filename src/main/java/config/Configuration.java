/*
 * Holds the notice endpoints and a static header map for the WebSocket handshake. The map is built
 * from the Android ID, the stored user id and two cached notice timestamps, all kept in
 * SharedPreferences. initHttpHeader must run before HTTPHEADER is read, because the map stays null
 * until the first setHttpHeader. The cache methods store the times that the next initHttpHeader
 * sends.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class Configuration {
	/**
	 * Shared mutable map that is only merged into and never cleared, so a key stays in it once
	 * set.
	 */
	public static Map<String, String> HTTPHEADER;
	public static final String WEBSOCKET_URI = "wss://m.mall.example/mall/im/notice";
	public static final String NOTICE_WEBPAGE = "http://m.mall.example/Mall/message/notice.html";
	/**
	 * Passed as the connectTimeout argument of the WebSocketClient constructor in NoticeClient.
	 */
	public static final int WEBSOCKET_CONNECTTIMEOUT = 120000;

	public static void initHttpHeader(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("guid", getAndroidID(context));
		headers.put("uid", getUserId(context));
		// Concatenating with "" turns the long into decimal text. If nothing was cached it sends
		// "0".
		headers.put("time1", getLastNoticeTime(context) + "");
		headers.put("time2", getLastPNoticeTime(context) + "");
		setHttpHeader(headers);
	}
	
	
	public static void setHttpHeader(Map<String, String> headers) {
		if (HTTPHEADER == null) {
			HTTPHEADER = new HashMap<String, String>();
		}
		// putAll replaces values for keys that already exist, so calling initHttpHeader again
		// refreshes all four headers.
		HTTPHEADER.putAll(headers);
	}

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getUserId(Context context) {
		SharedPreferences pre = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Returns "0" when no user id has been stored yet.
		return pre.getString("UserId", "0");
	}

	public static void setUserId(Context context ,Long userId) {
		SharedPreferences pre = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		// stored as a string so that getUserId can read it back
		editor.putString("UserId", String.valueOf(userId));
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	public static long getLastNoticeTime(Context context) {
		SharedPreferences pre = context.getSharedPreferences("LastNTime", Context.MODE_PRIVATE);
		// Returns 0 until cacheLastNoticeTime has run once.
		return pre.getLong("LastNLongTime",0);
	}

	public static void cacheLastNoticeTime(Context context ,long lastNoticeTime) {
		SharedPreferences pre = context.getSharedPreferences("LastNTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putLong("LastNLongTime", lastNoticeTime);
		editor.commit();
	}

	public static long getLastPNoticeTime(Context context) {
		SharedPreferences pre = context.getSharedPreferences("LastPNTime", Context.MODE_PRIVATE);
		return pre.getLong("LastPNLongTime",0);
	}

	public static void cacheLastPNoticeTime(Context context ,long lastPNoticeTime) {
		SharedPreferences pre = context.getSharedPreferences("LastPNTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putLong("LastPNLongTime", lastPNoticeTime);
		editor.commit();
	}
}
