/*
 * Runs StarLockService against the NoticeServer stub over a real socket and checks which received
 * notices become system notifications. It also checks how the last public and private notice times
 * are kept and sent back when the client reconnects. Before each test the device has a connected
 * Wi-Fi network and a fixed ANDROID_ID. After each test the network is removed before the server
 * stops, so the client stops reconnecting. The client works on its own threads, so the tests poll
 * with await instead of asserting at once.
 */
package websocket.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.rennolix.R;
import com.rennolix.sp.StarLockService;

import config.Configuration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.NoticeServer;

/** Notices from the notice server become notifications once StarLockService connects. */
@RunWith(RobolectricTestRunner.class)
public class NoticeClientTest {
	private Application app;
	private ConnectivityManager connectivity;
	private NotificationManager notifications;
	/**
	 * Replaced when a test opens a new server, so stop() only reaches the last one opened.
	 */
	private NoticeServer server;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network; stop() removes it, since without a network the client does
		// not reconnect.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// This ANDROID_ID comes back as the guid header, which is checked after the reconnect.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
	}

	@After
	public void stop() throws Exception {
		// without a network, the client does not try to reconnect once the server is gone
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Null when a test fails before opening a server.
		if (server != null)
			server.stop();
	}

	/**
	 * Builds notice JSON by hand; titles are not escaped, so they must not contain quotes. fromUid
	 * and uids are left out when null or empty. For example, notice("私信", 200, 3L, 7L) gives
	 * {"title":"私信","content":"私信的内容","time":200,"fromUid":3,"uids":[7]}.
	 */
	private static String notice(String title, long time, Long fromUid, Long... uids) {
		return "{\"title\":\"" + title + "\",\"content\":\"" + title + "的内容\",\"time\":" + time
				+ (fromUid == null ? "" : ",\"fromUid\":" + fromUid)
				+ (uids.length == 0 ? "" : ",\"uids\":" + Arrays.toString(uids)) + "}";
	}

	/**
	 * The lookup relies on each notification being posted with its title's hashCode as its id.
	 */
	private Notification shown(String title) {
		return shadowOf(notifications).getNotification(title.hashCode());
	}

	/**
	 * Polls every 10 ms for up to 500 tries, about 5 seconds, then asserts once more so that a
	 * timeout fails the test.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void noticesBecomeNotifications() throws Exception {
		Configuration.setUserId(app, 7L);
		// The server sends only notices newer than the client's time for their kind. 旧公告 at 100 is
		// not above 100, and 给别人 is private to uid 8, so neither is shown.
		Configuration.cacheLastNoticeTime(app, 100);
		server = NoticeServer.open(Arrays.asList(notice("旧公告", 100, null), notice("公告", 150, 0L),
				notice("私信", 200, 3L, 7L), notice("给别人", 300, 3L, 8L)));
		// Starting the service is what opens the connection; the test makes no client itself.
		Robolectric.buildService(StarLockService.class).create().startCommand(0, 1);

		await(() -> shown("公告") != null && shown("私信") != null);
		Notification system = shown("公告");
		// The public notice gets sys_message and the private one gets message. Tapping opens
		// NOTICE_WEBPAGE with the notice's time, 150, as its id.
		assertEquals(R.drawable.sys_message, system.icon);
		assertEquals("公告", system.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("公告的内容", system.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(system.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		assertEquals(Configuration.NOTICE_WEBPAGE + "?id=150", opens.getDataString());
		assertEquals(R.drawable.message, shown("私信").icon);
		assertNull(shown("旧公告"));
		assertNull(shown("给别人"));
		// Each kind's kept time moves to its newest shown notice: public 150 and private 200. 给别人
		// at 300 never reached the client, so it does not count.
		assertEquals(150, Configuration.getLastNoticeTime(app));
		assertEquals(200, Configuration.getLastPNoticeTime(app));

		// the server closes the connection: the client reconnects with the times it has kept
		for (WebSocket connection : server.connections())
			connection.close(1001);
		// Waits until the client's new connection is the only one and is open.
		await(() -> server.connections().size() == 1 && server.connections().iterator().next().isOpen());
		// The reconnect handshake carries the kept times, the user and the device id, so the
		// server resends nothing old.
		assertEquals("150", Configuration.HTTPHEADER.get("time1"));
		assertEquals("200", Configuration.HTTPHEADER.get("time2"));
		assertEquals("7", Configuration.HTTPHEADER.get("uid"));
		assertEquals("a1b2c3", Configuration.HTTPHEADER.get("guid"));
		// A notice pushed after the reconnect arrives live and moves the public time to 400.
		server.push(notice("新公告", 400, null));
		await(() -> shown("新公告") != null);
		assertEquals(400, Configuration.getLastNoticeTime(app));
	}

	/**
	 * Finds live threads with a frame in NoticeClient$1, the class this test takes to be the
	 * reconnect loop. Reordering NoticeClient's anonymous classes can change which class that name
	 * means.
	 */
	private static List<Thread> reconnectThreads() {
		return Thread.getAllStackTraces().entrySet().stream()
				.filter(thread -> Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().equals(NoticeClient.class.getName() + "$1")))
				.map(thread -> thread.getKey()).collect(Collectors.toList());
	}

	@Test
	public void oneReconnectThreadWhileServerIsAway() throws Exception {
		// An empty server lets the first connection succeed; after it stops, every later attempt
		// fails.
		server = NoticeServer.open(Collections.<String>emptyList());
		Robolectric.buildService(StarLockService.class).create().startCommand(0, 1);
		await(() -> server.connections().size() == 1);
		server.stop();
		// each failed attempt's client closes too, and must not start a thread of its own
		await(() -> reconnectThreads().size() == 1);
		// Half a second more, to catch a second thread that starts late.
		Thread.sleep(500);
		assertEquals(1, reconnectThreads().size());

		server = NoticeServer.open(Collections.<String>emptyList());
		for (Thread thread : reconnectThreads())
			thread.interrupt(); // cuts the 30 second wait short
		// The interrupted thread tries again at once; once it connects it ends, leaving no
		// reconnect thread.
		await(() -> server.connections().size() == 1 && reconnectThreads().isEmpty());
	}
}
