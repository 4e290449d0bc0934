/*
 * Runs the whole start instead of asserting on it. It stands up the update and notice stub servers
 * and a Wi-Fi network, then launches MainActivity from the launcher intent. It builds whatever
 * service and activity that launch asked for and prints what happened at each step. The finally
 * block tears down the network and the servers whether the run succeeds or not.
 */
package com.rennolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.NoticeServer;
import stubs.UpdateServer;

/**
 * Starts the app under Robolectric, its host here (README: mvn -q test -Dtest=Launch): the stub
 * servers, a Wi-Fi network, the launcher intent as the home screen sends it, and what then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The versions list names verCode 1, the installed version, the answer that UpdateTest
		// finds opens no dialog; the notice server is opened with an empty list.
		UpdateServer update = new UpdateServer("[{\"verCode\":\"1\",\"verName\":\"1.0\",\"newVerDesc\":\"\"}]",
				new File("target/resources.ap_"));
		NoticeServer notices = NoticeServer.open(Collections.<String>emptyList());
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		try {
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
			System.out.println("launched: " + launcher.getComponent().getClassName()
					+ (main.isFinishing() ? " (finished)" : "") + ", page " + shadowOf(main.appView).getLastLoadedUrl());

			// Robolectric only records services the launch started, so the first one is built and
			// started here by class name.
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null) {
				Robolectric.buildService(Class.forName(started.getComponent().getClassName())
						.asSubclass(Service.class), started).create().startCommand(0, 1);
				// Polls up to 300 times at 10 ms, about three seconds, for the service to open a
				// notice connection.
				for (int i = 0; i < 300 && notices.connections().isEmpty(); i++)
					Thread.sleep(10);
				System.out.println("service started: " + started.getComponent().getClassName()
						+ ", notice connection " + (notices.connections().isEmpty() ? "not open" : "open"));
			}

			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				System.out.println("on screen: " + shown.getClass().getName());
			}

			// The update check answers from another thread, so the main looper is idled for up to
			// about two seconds until a dialog shows up.
			for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
		} finally {
			// Runs even when a step throws, so the stub servers never outlive the test.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			notices.stop();
			update.stop();
		}
	}
}
