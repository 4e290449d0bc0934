/*
 * Robolectric tests of the lock-screen side. They cover StarLockService's reaction to screen
 * broadcasts, calls and the enable switch, and the lock screen's response to settings, clock and
 * music broadcasts and keys. They also check what each dial target does once the ring is dragged
 * onto it. Unqualified MainActivity here resolves to this package's lock-screen activity;
 * com.rennolix.MainActivity is the app's main screen. Drags are built with the same geometry
 * StarLockView uses, so the target positions follow its layout.
 */
package com.rennolix.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rennolix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		// no network: the service's notice client, finding no server, leaves no reconnect thread behind
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * The preferences file that holds the switches read here: enable, fullScreen, lockView and
	 * showDate.
	 */
	private SharedPreferences settings() {
		return app.getSharedPreferences("Setting", Context.MODE_PRIVATE);
	}

	private static void idle() {
		// Runs the broadcasts and posted tasks queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Screen events bring up the lock screen while enabled and the phone idle. */
	@Test
	public void serviceBringsUpLockScreen() {
		// Created and started the way the system starts it, so its screen receivers are live
		// before the broadcasts.
		ServiceController<StarLockService> service = Robolectric.buildService(StarLockService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), lock.getComponent().getClassName());
		// A service has no task of its own, so an activity started from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// The system keyguard is disabled through a keyguard lock.
		assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call holds the lock screen back, even when the screen turns on.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// the call ends: the lock screen opens once, not once for each screen event before it
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		// With enable false no lock screen starts, although the service still receives screen
		// events.
		settings().edit().putBoolean("enable", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Destroying the service makes it start itself again, as the next started service shows.
		service.destroy();
		assertEquals(StarLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** The lock screen follows fullScreen, lockView and showDate, shows the music playing and blocks keys. */
	@Test
	public void lockScreenFollowsSettings() throws Exception {
		// A 4 × 4 PNG in app storage becomes the custom background that lockView names as a file
		// URI.
		File image = new File(app.getFilesDir(), "lock.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		settings().edit().putBoolean("fullScreen", true).putString("lockView", "file://" + image.getPath()).commit();
		MainActivity lock = Robolectric.buildActivity(MainActivity.class).setup().get();
		// fullScreen true sets FLAG_FULLSCREEN on the window.
		assertTrue((lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(lock.findViewById(R.id.lockview).getBackground() instanceof BitmapDrawable);
		TextView time = (TextView) lock.findViewById(R.id.time);
		TextView date = (TextView) lock.findViewById(R.id.date);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals(DateFormat.format(lock.getString(R.string.month_day_year), new Date()).toString(), date.getText().toString());
		String before = time.getText().toString();
		TimeZone zone = TimeZone.getDefault();
		try {
			// Picks GMT+05:30 when the current zone's raw offset is zero and GMT otherwise, so the
			// new default always has another raw offset.
			TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 0 ? "GMT+05:30" : "GMT"));
			// ACTION_TIMEZONE_CHANGED is one of the clock actions StatusViewManager registers, so
			// this broadcast runs refreshTime in the new zone.
			app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			idle();
			assertNotEquals(before, time.getText().toString());
			assertEquals(DateFormat.format("h:mm", new Date()).toString(), time.getText().toString());
		} finally {
			// The default zone is JVM-wide, so it is put back even if an assertion fails.
			TimeZone.setDefault(zone);
		}

		// Only the artist and track extras are read, and the action must be one of the two
		// registered music actions.
		Intent playing = new Intent("com.android.music.metachanged").putExtra("artist", "Faye").putExtra("track", "Red Bean");
		app.sendBroadcast(playing);
		idle();
		assertEquals("Faye", ((TextView) lock.findViewById(R.id.artist)).getText().toString());
		assertEquals("Red Bean", ((TextView) lock.findViewById(R.id.music)).getText().toString());

		// Back, Home and both volume keys are consumed: onKeyDown returns true for each of them.
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN })
			assertTrue(lock.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		// Other keys are not consumed.
		assertFalse(lock.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		// showDate off hides the time, AM/PM and date views, and fullScreen off leaves the flag
		// clear.
		settings().edit().putBoolean("fullScreen", false).putBoolean("showDate", false).commit();
		MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, plain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		for (int id : new int[] { R.id.time, R.id.am_pm, R.id.date })
			assertEquals(View.GONE, plain.findViewById(id).getVisibility());
	}

	/** Drags the ring from the centre onto target i (0 home, 1 dial, 2 sms, 3 camera, 4 qiandao, 5 jiesuan) of a new lock screen. */
	private MainActivity dragTo(int target) {
		MainActivity lock = Robolectric.buildActivity(MainActivity.class).setup().get();
		View view = lock.findViewById(R.id.FxView);
		int w = view.getWidth(), h = view.getHeight();
		// The same radius as StarLockView.onSizeChanged, which sizes it from target 0, the home
		// drawable; the integer arithmetic matches as well.
		float radius = Math.min(w, h) / 2 - app.getResources().getDrawable(R.drawable.home).getIntrinsicWidth() / 2;
		// Target i sits i × 60 degrees clockwise from the top; target 3, at 90 degrees, is
		// straight below the centre because screen y grows downward.
		double angle = Math.toRadians(target * 60 - 90);
		drag(view, w / 2 + (float) (radius * Math.cos(angle)), h / 2 + (float) (radius * Math.sin(angle)));
		return lock;
	}

	private static void drag(View view, float x, float y) {
		// Starts on the ring at the centre, since a DOWN anywhere else is refused and the rest of
		// the gesture never arrives.
		float cx = view.getWidth() / 2, cy = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
		// Two MOVEs, halfway and at the end, carry the ring along; the UP at the end point is what
		// picks the target.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (cx + x) / 2, (cy + y) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y, 0));
		// The target's message is handled on the main looper, so it is run before returning.
		idle();
	}

	/** Home unlocks; a ring let go off the targets stays locked. */
	@Test
	public void dragHomeUnlocks() {
		MainActivity lock = Robolectric.buildActivity(MainActivity.class).setup().get();
		View view = lock.findViewById(R.id.FxView);
		// A point 5 px right of and below the centre lies on no target, so the ring returns and
		// the lock screen stays.
		drag(view, view.getWidth() / 2 + 5, view.getHeight() / 2 + 5);
		assertFalse(lock.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Target 0 is home, which finishes the lock screen.
		assertTrue(dragTo(0).isFinishing());
	}

	/**
	 * Registers a package with a launcher activity, so the package counts as installed and has an
	 * entry to open.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/** Dial, sms and jiesuan open their app when installed, else the download dialog, whose buttons do what they say. */
	@Test
	public void appTargetsOpenAppOrDownloadDialog() throws Exception {
		// The two packages that targets 2 and 5 look for.
		install("com.tencent.mm");
		install("com.UCMobile");
		assertTrue(dragTo(2).isFinishing());
		assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		// Target 5 opens a named activity in its package with a shop page as data, not the
		// package's launcher.
		assertTrue(dragTo(5).isFinishing());
		Intent uc = shadowOf(app).getNextStartedActivity();
		assertEquals("com.UCMobile.main.UCMobile", uc.getComponent().getClassName());
		assertEquals("http://wap.shop.example/user/dialog/facepayadd.html", uc.getDataString());

		// Removing both makes targets 1, 2 and 5 open the download dialog instead.
		shadowOf(app.getPackageManager()).deletePackage("com.tencent.mm");
		shadowOf(app.getPackageManager()).deletePackage("com.UCMobile");
		// Each row holds a target, a button, and what the next started activity opens: its data
		// string, else its action, or null when nothing starts.
		Object[][] cases = {
				{ 1, AlertDialog.BUTTON_POSITIVE, "http://m.vhua.com/download.php?platform=android" },
				{ 1, AlertDialog.BUTTON_NEGATIVE, "android.intent.action.DIAL" },
				{ 2, AlertDialog.BUTTON_POSITIVE, "http://weixin.qq.com/m" },
				{ 2, AlertDialog.BUTTON_NEGATIVE, null },
				{ 5, AlertDialog.BUTTON_POSITIVE, "http://wap.shop.example/wapuc.asp" },
				{ 5, AlertDialog.BUTTON_NEGATIVE, "http://wap.shop.example/user/dialog/facepayadd.html" } };
		for (Object[] c : cases) {
			ShadowAlertDialog.reset();
			MainActivity lock = dragTo((Integer) c[0]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog keeps the lock screen open until a button is pressed; either button then
			// finishes it.
			assertFalse(lock.isFinishing());
			dialog.getButton((Integer) c[1]).performClick();
			idle();
			assertTrue(lock.isFinishing());
			Intent next = shadowOf(app).getNextStartedActivity();
			// For example, the dial row's negative button starts an intent with no data, so its
			// action, android.intent.action.DIAL, is compared.
			String opened = next == null ? null : next.getData() != null ? next.getDataString() : next.getAction();
			assertEquals(c[2], opened);
		}
	}

	/** Camera and qiandao store the page to show and open this app. */
	@Test
	public void cameraAndQiandaoOpenThisApp() {
		// Target 3 stores default and target 4 stores shangxun under "to" in the TO preferences,
		// the value the app's MainActivity reads on create.
		Object[][] cases = { { 3, "default" }, { 4, "shangxun" } };
		for (Object[] c : cases) {
			assertTrue(dragTo((Integer) c[0]).isFinishing());
			assertEquals(c[1], app.getSharedPreferences("TO", Context.MODE_PRIVATE).getString("to", null));
			Intent next = shadowOf(app).getNextStartedActivity();
			// Fully qualified because, in this package, unqualified MainActivity is the lock
			// screen.
			assertEquals(com.rennolix.MainActivity.class.getName(), next.getComponent().getClassName());
		}
	}
}
