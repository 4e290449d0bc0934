/*
 * Robolectric tests of the first-run path and of page selection. The first drives the launcher
 * intent through MainActivity, the guide's swipes and its enter control. The second stores the
 * "to" preference and checks which asset page the web view loads on create and on resume. Started
 * activities and services are read from the shadow application's queues, and each is then built by
 * hand from its intent.
 */
package com.rennolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennolix.sp.StarLockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private Application app;
	private ShadowApplication device;

	@Before
	public void firstStart() {
		// show is a static flag that survives between tests, so each test sets it first; true
		// makes the launch go to the guide.
		MainActivity.show = true;
		app = RuntimeEnvironment.getApplication();
		device = shadowOf(app);
	}

	private Intent launcherIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private static String page(MainActivity activity) {
		return shadowOf(activity.appView).getLastLoadedUrl();
	}

	private SharedPreferences to() {
		return app.getSharedPreferences("TO", Context.MODE_PRIVATE);
	}

	/** The first start opens the guide; its swipes move the dot; enter opens the page. */
	@Test
	public void firstStartGuidesToThePage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
		// With show set, MainActivity finishes at once, clears the flag and starts both the lock
		// service and the guide.
		assertTrue(main.isFinishing());
		assertFalse(MainActivity.show);
		assertEquals(StarLockService.class.getName(), device.getNextStartedService().getComponent().getClassName());
		Intent guideIntent = device.getNextStartedActivity();
		assertEquals(SwitchActivity.class.getName(), guideIntent.getComponent().getClassName());

		SwitchActivity guide = Robolectric.buildActivity(SwitchActivity.class, guideIntent).setup().get();
		SwitchLayout pages = (SwitchLayout) guide.findViewById(R.id.switchLayoutID);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.linerLayoutID);
		// setup has laid the guide out, so the layout has a real width, and the swipes are
		// fractions of it.
		int width = pages.getWidth();
		assertTrue(width > 0);
		// A swipe right on page 0 is refused by the currentPage > 0 check, so dot 0 stays lit.
		swipe(pages, width * 0.2f);          // right on the first page: stays
		assertDots(dots, 0);
		swipe(pages, -width * 0.5f);
		swipe(pages, -width * 0.5f);
		assertDots(dots, 2);
		// Pages sit one width apart, so page 2 is a scroll of two widths.
		assertEquals(2 * width, pages.getScrollX());
		swipe(pages, width * 0.5f);
		assertDots(dots, 1);
		// From page 1, two left swipes reach page 3 and the other two are refused.
		for (int i = 0; i < 4; i++)
			swipe(pages, -width * 0.5f);     // never past the last page
		assertDots(dots, 3);
		assertEquals(3 * width, pages.getScrollX());

		ViewGroup last = (ViewGroup) pages.getChildAt(3);
		// The enter control is the first child of page 3; performClick returns true only when a
		// click handler ran.
		assertTrue(last.getChildAt(0).performClick());
		assertTrue(guide.isFinishing());
		Intent mainIntent = device.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
		MainActivity shown = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		assertFalse(shown.isFinishing());
		// The second start, with show now false, stays open and loads the default asset page.
		assertEquals("file:///android_asset/default.html", page(shown));
	}

	/**
	 * DOWN and UP at the same height and dx apart, with a MOVE halfway; SwitchLayout reads only
	 * DOWN and UP.
	 */
	private static void swipe(SwitchLayout pages, float dx) {
		float x = pages.getWidth() / 2f, y = pages.getHeight() / 2f;
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	private static void assertDots(LinearLayout dots, int current) {
		for (int i = 0; i < dots.getChildCount(); i++)
			assertEquals(i == current ? R.drawable.guide_dot_orange : R.drawable.guide_dot_white,
					shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
	}

	/** "to" picks the page on create and on a later resume, once. */
	@Test
	public void toPicksThePageOnce() {
		// With show off the guide is skipped, so the stored page alone decides what loads.
		MainActivity.show = false;
		to().edit().putString("to", "shangxun").commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
		MainActivity main = controller.get();
		// A stored "to" is read on create, mapped to its page and then removed, so it takes effect
		// once.
		assertEquals("file:///android_asset/shops/shop/index.html", page(main));
		assertFalse(to().contains("to"));

		to().edit().putString("to", "default").commit();
		controller.pause().resume();
		assertEquals("file:///android_asset/default.html", page(main));
		assertFalse(to().contains("to"));

		to().edit().putString("to", "shangxun").commit();
		controller.pause().resume();
		assertEquals("file:///android_asset/shops/shop/index.html", page(main));
		// With no "to" stored, a resume leaves the current page alone, which loading about:blank
		// makes visible.
		main.appView.loadUrl("about:blank");
		controller.pause().resume();
		assertEquals("about:blank", page(main));
	}
}
