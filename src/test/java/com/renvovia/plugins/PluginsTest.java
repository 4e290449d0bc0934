/*
 * Drives each plug-in through the activity's exec bridge, which finds the service in config.xml
 * and runs the action on the calling thread. Each test then reads the status and message kept by
 * the returned CallbackContext, or checks the Android state the action changed through
 * SharedPreferences, Configuration or a Robolectric shadow. A fresh MainActivity is built before
 * every test, so plug-in instances that exec made do not carry over. Arguments are always passed
 * as a JSON array string, the same shape a page's cordova.exec sends.
 */
package com.renvovia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;

import com.rennolix.MainActivity;

import config.Configuration;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each plug-in called through the Cordova bridge by its config.xml name, as a page calls it. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	private MainActivity page;

	@Before
	public void openPage() {
		// Set before the activity is built, so it is already in place when setup() runs the
		// activity's lifecycle.
		MainActivity.show = false;
		// setup() takes the activity through create, start and resume, so the web view exists
		// before any exec.
		page = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns once the plug-in has run; the status is still null if the action never answered.
	 */
	private CallbackContext exec(String service, String action, String args) throws Exception {
		return page.exec(service, action, args);
	}

	/**
	 * Mode 0 is MODE_PRIVATE, so this opens the same store a plug-in opens under this name.
	 */
	private SharedPreferences prefs(String name) {
		return page.getSharedPreferences(name, 0);
	}

	/**
	 * Builds the one-argument shape that the CacheData actions take. keyValues alternate key and
	 * value, so an odd count throws at the last key. For example, pairs("Shop", "city", "杭州")
	 * gives an array with one object whose name is "Shop" and whose value is [{key "city", value
	 * "杭州"}].
	 */
	private static String pairs(String name, String... keyValues) throws Exception {
		JSONArray value = new JSONArray();
		for (int i = 0; i < keyValues.length; i += 2)
			value.put(new JSONObject().put("key", keyValues[i]).put("value", keyValues[i + 1]));
		return new JSONArray().put(new JSONObject().put("name", name).put("value", value)).toString();
	}

	@Test
	public void cacheData() throws Exception {
		// Set writes each pair into the SharedPreferences file that the name picks.
		assertEquals(CallbackContext.OK, exec("CacheData", "Set", pairs("Shop", "city", "杭州", "cart", "3")).getStatus());
		assertEquals("杭州", prefs("Shop").getString("city", null));
		assertEquals("3", prefs("Shop").getString("cart", null));

		assertEquals(CallbackContext.OK, exec("CacheData", "UserLogin", pairs("UserInfo", "UserId", "42", "UserName", "li")).getStatus());
		// GetUserInfo is given an empty object and answers with the pairs UserLogin stored, as a
		// JSON object string.
		JSONObject user = new JSONObject(exec("CacheData", "GetUserInfo", "[{}]").getMessage());
		assertEquals("42", user.getString("UserId"));
		assertEquals("li", user.getString("UserName"));

		// A UserId that is not a number gets no answer at all, so the status stays null rather
		// than ERROR, and the earlier login is kept.
		CallbackContext refused = exec("CacheData", "UserLogin", pairs("UserInfo", "UserId", "abc"));
		assertNull(refused.getStatus());
		assertEquals("42", prefs("UserInfo").getString("UserId", null));

		// Non-zero times are cached first, so the zero checks below show that Remove cleared them.
		Configuration.cacheLastNoticeTime(page, 100);
		Configuration.cacheLastPNoticeTime(page, 200);
		// Removing the UserInfo keys also resets both notice times and the uid and time2 headers,
		// as the asserts after it show.
		assertEquals(CallbackContext.OK, exec("CacheData", "Remove", pairs("UserInfo", "UserId", "", "UserName", "")).getStatus());
		assertFalse(prefs("UserInfo").contains("UserId"));
		assertEquals(0, Configuration.getLastNoticeTime(page));
		assertEquals(0, Configuration.getLastPNoticeTime(page));
		assertEquals("0", Configuration.HTTPHEADER.get("uid"));
		assertEquals("0", Configuration.HTTPHEADER.get("time2"));
	}

	@Test
	public void locationPlugin() throws Exception {
		// no fix: the page gets an error, not silence
		assertEquals(CallbackContext.ERROR, exec("LocationPlugin", "get", "[]").getStatus());

		// Only the network provider gets a fix, and it has no GPS fix alongside it.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.16);
		// Robolectric's shadow returns this fix from getLastKnownLocation for the network
		// provider.
		shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		JSONObject at = new JSONObject(exec("LocationPlugin", "get", "[]").getMessage());
		// The answer is a JSON object with lat and lng; the tolerance covers the double's round
		// trip through JSON text.
		assertEquals(120.16, at.getDouble("lng"), 1e-9);
		assertEquals(30.25, at.getDouble("lat"), 1e-9);
	}

	/**
	 * Makes an empty file and then sets its modified time; only the relative order of the times
	 * matters.
	 */
	private static void picture(File dir, String name, long modified) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		new FileOutputStream(file).close();
		file.setLastModified(modified);
	}

	@Test
	public void localPicture() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		assertFalse(dcim.exists());
		// With no DCIM folder at all, the answer is an empty array, not an error.
		assertEquals("[]", exec("LocalPicture", "get", "[{\"pidx\":1,\"pageSize\":2}]").getMessage());
		picture(dcim, "old.jpg", 1_000_000L);
		picture(new File(dcim, "Camera"), "new.jpg", 3_000_000L);
		// The modified times give the order new.jpg (3,000,000), mid.jpg (2,000,000), old.jpg
		// (1,000,000). new.jpg sits in a subfolder, so the scan must reach below DCIM.
		picture(dcim, "mid.jpg", 2_000_000L);
		// note.png is the newest but never appears in either page, so only the .jpg files are
		// listed.
		picture(dcim, "note.png", 4_000_000L);
		// pidx counts from 1 and the newest comes first: page 1 of size 2 holds new.jpg then
		// mid.jpg, and page 2 holds the one file left, old.jpg.
		JSONArray first = new JSONArray(exec("LocalPicture", "get", "[{\"pidx\":1,\"pageSize\":2}]").getMessage());
		assertEquals(2, first.length());
		assertEquals("new.jpg", first.getJSONObject(0).getString("name"));
		assertEquals("mid.jpg", first.getJSONObject(1).getString("name"));
		JSONArray second = new JSONArray(exec("LocalPicture", "get", "[{\"pidx\":2,\"pageSize\":2}]").getMessage());
		assertEquals(1, second.length());
		assertEquals("old.jpg", second.getJSONObject(0).getString("name"));
	}

	@Test
	public void share() throws Exception {
		exec("Share", "share", "[{\"subject\":\"好店\",\"text\":\"http://m.mall.example/shop\"}]");
		// The started intent is ACTION_SEND itself, so Share starts it without wrapping it in a
		// chooser.
		Intent send = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("好店", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://m.mall.example/shop", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void functionSetting() throws Exception {
		// Before any set, get reports enable and showDate as true.
		JSONObject defaults = new JSONObject(exec("FunctionSetting", "get", "[]").getMessage());
		assertTrue(defaults.getBoolean("enable"));
		assertTrue(defaults.getBoolean("showDate"));

		// set takes one object holding all six settings; lockView is kept as a plain string.
		String set = "[{\"enable\":false,\"oneKeyLock\":true,\"fullScreen\":false,\"showDate\":false,\"wifiAutoUpdate\":true,\"lockView\":\"file:///sdcard/a.jpg\"}]";
		assertEquals(CallbackContext.OK, exec("FunctionSetting", "set", set).getStatus());
		JSONObject stored = new JSONObject(exec("FunctionSetting", "get", "[]").getMessage());
		assertFalse(stored.getBoolean("enable"));
		assertTrue(stored.getBoolean("oneKeyLock"));
		assertEquals("file:///sdcard/a.jpg", stored.getString("lockView"));
		// The values land in the Setting preferences; the default of true shows that false was
		// really written.
		assertFalse(prefs("Setting").getBoolean("enable", true));

		// An action the plug-in does not handle answers ERROR; the same holds for PlatformInfo
		// below.
		assertEquals(CallbackContext.ERROR, exec("FunctionSetting", "reset", "[]").getStatus());
	}

	@Test
	public void platformInfo() throws Exception {
		DisplayMetrics metrics = page.getResources().getDisplayMetrics();
		JSONObject screen = new JSONObject(exec("PlatformInfo", "get", "[]").getMessage());
		// Width and height are the display's pixel size as DisplayMetrics reports it.
		assertEquals(metrics.widthPixels, screen.getInt("width"));
		assertEquals(metrics.heightPixels, screen.getInt("height"));
		assertEquals(CallbackContext.ERROR, exec("PlatformInfo", "set", "[]").getStatus());
	}

	@Test
	public void wallPaper() throws Exception {
		File image = new File(page.getFilesDir(), "wall.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// An 8 by 6 PNG; the width check below ties the wallpaper to this file.
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		CallbackContext set = exec("WallPaper", "set", new JSONArray().put(new JSONObject().put("path", "file://" + image.getPath())).toString());
		assertEquals(CallbackContext.OK, set.getStatus());
		// Robolectric's shadow keeps the bitmap last set for the system wallpaper.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(page)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(wallpaper);
		assertEquals(8, wallpaper.getWidth());
	}

	@Test
	public void clipboard() throws Exception {
		// copy takes a bare string as its first argument, not an object.
		assertEquals(CallbackContext.OK, exec("ClipboardManagerPlugin", "copy", "[\"订单 1024\"]").getStatus());
		assertEquals("订单 1024", exec("ClipboardManagerPlugin", "paste", "[]").getMessage());
		// styled text copied in another app pastes as its plain text
		SpannableString styled = new SpannableString("粗体");
		styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
		((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", styled));
		assertEquals("粗体", exec("ClipboardManagerPlugin", "paste", "[]").getMessage());
	}
}
