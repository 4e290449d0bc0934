/*
 * Robolectric tests of the update check and the download. Each test starts MainActivity against a
 * fresh UpdateServer that serves a version list and a 3 MiB file. It then pumps the main looper
 * until the dialog, notification or install intent it expects appears, or a timeout passes. The
 * installed app is version 1.0 with code 1, so the lists name higher, equal or lower codes to
 * choose the outcome. The package manager is primed with signatures that decide whether the
 * download is installed.
 */
package com.rennolix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The signature given to the installed app; a download reported with the same signature is
	 * installed, and any other is deleted.
	 */
	private static final Signature APP_KEY = new Signature(new byte[] { 1, 2, 3 });
	private Application app;
	private UpdateServer server;
	private File served;

	@Before
	public void wifi() throws Exception {
		// Keeps MainActivity off the first-run guide, so each start goes straight to its normal
		// path, update check included.
		MainActivity.show = false;
		app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is a network type for which the check runs; noDialogWithoutNewerVersion clears it
		// later to test the opposite.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		served = File.createTempFile("app", ".apk");
		// 3 × 1024 × 1024 = 3,145,728 bytes, filled from a fixed seed so the served content is the
		// same on every run.
		byte[] bytes = new byte[3 * 1024 * 1024];
		new Random(7).nextBytes(bytes);
		Files.write(served.toPath(), bytes);
	}

	@After
	public void stop() {
		// A test may fail before start ran, which leaves server null.
		if (server != null)
			server.stop();
	}

	/** Starts the app with the server answering versions; the update check runs in the background. */
	private void start(String versions) throws Exception {
		// Clearing the shadow dialog list means getLatestDialog can only return a dialog from this
		// start.
		ShadowAlertDialog.reset();
		// The previous server is stopped before a new one is made, so two never run at once.
		if (server != null)
			server.stop();
		server = new UpdateServer(versions, served);
		// Built without an intent; the check runs in the background and posts its result to the
		// main looper.
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the main looper until done holds, for up to ms milliseconds. */
	private static boolean awaitMainLooper(BooleanSupplier done, long ms) throws InterruptedException {
		// Each pass runs everything queued on the main looper, then sleeps 1 ms so background
		// threads can post more. done is tested once more after the deadline, so the result
		// reflects the final state.
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1);
		}
		return done.getAsBoolean();
	}

	private static AlertDialog awaitDialog(long ms) throws InterruptedException {
		awaitMainLooper(() -> ShadowAlertDialog.getLatestDialog() != null, ms);
		// Null when no dialog appeared within ms.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** A higher verCode opens the dialog with both versions and the description. */
	@Test
	public void newerVersionOpensDialog() throws Exception {
		// verCode 2 is newer than the installed 1; the codes arrive as JSON strings.
		start("[{\"verCode\":\"2\",\"verName\":\"2.0\",\"newVerDesc\":\"修复登录\"}]");
		AlertDialog dialog = awaitDialog(5000);
		assertNotNull(dialog);
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("当前版本:1.0 Code:1"));
		assertTrue(message, message.contains("发现新版本:2.0 Code:2"));
		assertTrue(message, message.endsWith("修复登录"));
	}

	/** The same version, an empty list, bad JSON or no network open no dialog. */
	@Test
	public void noDialogWithoutNewerVersion() throws Exception {
		// The same code, a lower code, an empty array and a non-JSON body each get a 1 s window;
		// start stops the old server and resets dialogs between them.
		for (String versions : new String[] { "[{\"verCode\":\"1\",\"verName\":\"1.0\",\"newVerDesc\":\"\"}]",
				"[{\"verCode\":\"0\",\"verName\":\"0.9\",\"newVerDesc\":\"\"}]", "[]", "<html>busy</html>" }) {
			start(versions);
			assertNull(versions, awaitDialog(1000));
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network getNetworkType gives 0, and then even a newer version opens no
		// dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, MainActivity.getNetworkType(app));
		start("[{\"verCode\":\"2\",\"verName\":\"2.0\",\"newVerDesc\":\"\"}]");
		assertNull(awaitDialog(1000));
	}

	/** The update check runs on Wi-Fi or a mobile APN: "cmnet" in any case, another APN, but not a mobile network without one. */
	@Test
	public void networkType() {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		// A mobile network with no extra info counts as 0, like no network at all.
		assertEquals(0, MainActivity.getNetworkType(app));
		// Upper-case CMNET still maps to NETTYPE_CMNET.
		shadowOf(mobile).setExtraInfo("CMNET");
		assertEquals(MainActivity.NETTYPE_CMNET, MainActivity.getNetworkType(app));
		// Any other APN name maps to NETTYPE_CMWAP.
		shadowOf(mobile).setExtraInfo("3gwap");
		assertEquals(MainActivity.NETTYPE_CMWAP, MainActivity.getNetworkType(app));
	}

	private static File downloaded() {
		// The path the update is expected to download to.
		return new File(Environment.getExternalStorageDirectory(), "rennolix.apk");
	}

	/** The package service reports the downloaded file as signed with key. */
	private void deviceParsesDownloadAs(Signature key) throws Exception {
		// The signature is set on the shadow's own package info for this app, so the app's
		// signature lookup sees APP_KEY.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { APP_KEY };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { key };
		// Registered for the download path, so parsing the archive there yields key whatever bytes
		// the file holds.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(downloaded().getAbsolutePath(), archive);
	}

	/** The update button downloads with progress, then hands a package signed like this app to the installer. */
	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		deviceParsesDownloadAs(APP_KEY);
		start("[{\"verCode\":\"3\",\"verName\":\"3.0\",\"newVerDesc\":\"\"}]");
		AlertDialog dialog = awaitDialog(5000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The positive button starts the download; runOneTask then runs the first queued
		// main-thread task, which must post the progress notification.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		Notification progress = shadowOf(nm).getNotification(1111);
		assertNotNull(progress);

		// Allows up to 20 s for the installer activity; by then the download is over and its
		// notification has been removed.
		assertTrue(awaitMainLooper(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
		assertNull(shadowOf(nm).getNotification(1111));
		FrameLayout parent = new FrameLayout(app);
		// The notification's RemoteViews are applied into a throwaway parent so the TextView and
		// the ProgressBar can be read.
		parent.addView(progress.contentView.apply(app, parent));
		String text = ((TextView) parent.findViewById(R.id.TextView01)).getText().toString();
		// The text is a fixed prefix followed by a percentage, whole or with decimals, such as 42%
		// or 42.5%.
		assertTrue(text, text.matches("已下载\\d+(\\.\\d+)?%"));
		// The bar's maximum equals the file length, 3,145,728, so progress is counted in bytes.
		assertEquals(served.length(), ((ProgressBar) parent.findViewById(R.id.ProgressBar01)).getMax());

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(downloaded().getAbsolutePath(), install.getData().getPath());
		// The saved file must match the served bytes exactly.
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(downloaded().toPath()));

		// The notification opens RemoteView, which has the remote_view menu.
		Intent opens = shadowOf(progress.contentIntent).getSavedIntent();
		// The content intent is read back from the shadow of the PendingIntent.
		assertEquals(RemoteView.class.getName(), opens.getComponent().getClassName());
		RemoteView remoteView = Robolectric.buildActivity(RemoteView.class, opens).setup().get();
		Menu menu = new PopupMenu(remoteView, remoteView.getWindow().getDecorView()).getMenu();
		assertTrue(remoteView.onCreateOptionsMenu(menu));
		assertEquals(remoteView.getString(R.string.action_settings), menu.findItem(R.id.action_settings).getTitle());
	}

	/** A package signed otherwise is deleted and not installed. */
	@Test
	public void otherSignatureIsDeleted() throws Exception {
		deviceParsesDownloadAs(new Signature(new byte[] { 9, 9 }));
		start("[{\"verCode\":\"3\",\"verName\":\"3.0\",\"newVerDesc\":\"\"}]");
		awaitDialog(5000).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Even without a matching signature the notification goes away, which marks the end of the
		// download.
		assertTrue(awaitMainLooper(() -> shadowOf(nm).getNotification(1111) == null, 20000));
		// The mismatched file is removed and no installer is started.
		assertFalse(downloaded().exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
