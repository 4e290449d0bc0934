/*
 * Receives notices as JSON over a WebSocket and shows each one as a system notification. It also
 * caches the notice's time so the next handshake headers carry it. getInstance returns a single
 * static client, and newInstance drops that client to force a new one. When a connection closes
 * and the network type is nonzero, onClose starts one background thread. That thread rebuilds the
 * headers, creates a new client and connects it, retrying every 30 seconds until one opens.
 */
package websocket.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rennolix.MainActivity;
import com.rennolix.R;
import com.rennolix.entity.Notice;
import com.rennolix.util.JSON;

import config.Configuration;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class NoticeClient extends WebSocketClient {
	/**
	 * Set by onClose; only this client's reconnect loop clears it, after a new client is open.
	 */
	boolean isClosed;
	private NotificationManager mNotificationManager;
	private Context context;
	private static NoticeClient _instance = null;
	/** Set while a reconnect thread runs, so a failed attempt's client does not start another. */
	private static final AtomicBoolean reconnecting = new AtomicBoolean();

	public static NoticeClient newInstance(URI serverUri, Draft draft,
			Map<String, String> httpHeaders, int connectTimeout, Context context) throws IOException {
		// Clearing the cached client makes getInstance always construct a new one.
		_instance = null;
		return getInstance(serverUri, draft, httpHeaders, connectTimeout,
				context);
	}

	public static NoticeClient getInstance(URI serverUri, Draft draft,
			Map<String, String> httpHeaders, int connectTimeout, Context context) throws IOException {
		if (_instance == null) {
			_instance = new NoticeClient(serverUri, draft, httpHeaders,
					connectTimeout, context);
		}
		return _instance;
	}

	private NoticeClient(URI serverURI) {
		super(serverURI);
	}

	private NoticeClient(URI serverUri, Draft draft,
			Map<String, String> httpHeaders, int connectTimeout, Context context) throws IOException {
		super(serverUri, draft, httpHeaders, connectTimeout);
		this.context = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// wss: the handshake's headers (device and user ids) and the notices go over TLS
		if ("wss".equals(serverUri.getScheme()))
			setSocket(SSLSocketFactory.getDefault().createSocket());
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		isClosed = true;
		// compareAndSet lets only the first close start a loop while the flag is false.
		if (MainActivity.getNetworkType(context) != 0 && reconnecting.compareAndSet(false, true)) {
			// keep reconnecting every 30 seconds until the connection is open again
			new Thread(new Runnable() {
				@Override
				public void run() {

					while (isClosed) {
						try {
							// Rebuilding the headers puts the newest cached notice times into
							// time1 and time2 before each attempt.
							Configuration.initHttpHeader(context);
							NoticeClient noticeClient = NoticeClient
									.newInstance(
											new URI(Configuration.WEBSOCKET_URI),
											new Draft_17(),
											Configuration.HTTPHEADER,
											Configuration.WEBSOCKET_CONNECTTIMEOUT,
											context);
							// connectBlocking waits until the handshake succeeds or fails, and
							// isOpen then tells which one happened.
							noticeClient.connectBlocking();
							if (noticeClient.isOpen()) {
								isClosed = false;
							} else {
								try {
									Thread.sleep(1000 * 30);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							try {
								Thread.sleep(1000 * 30);
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						}
					}
					// Clearing the flag lets a later close start a new loop.
					reconnecting.set(false);
				}
			}).start();
		}
	}

	@Override
	public void onError(Exception ex) {
	}

	@Override
	public void onMessage(String msg) {
		try {
			// Any exception, such as malformed JSON or a null title, is printed and the message is
			// dropped.
			Notice notice = JSON.parse(msg, Notice.class);

			// 如果Uids属性不为空则是私有消息
			if (notice.getUids() != null && !notice.getUids().isEmpty()) {
				// A notice with a non-empty uids list updates the time sent as time2; any other
				// notice updates time1.
				Configuration.cacheLastPNoticeTime(context, notice.getTime());
			} else {
				Configuration.cacheLastNoticeTime(context, notice.getTime());
			}

			Notification mNotification = new Notification(R.drawable.ic_launcher,notice.getTitle(), System.currentTimeMillis());
			
			// A notice with time 1500 opens NOTICE_WEBPAGE + "?id=1500".
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(Configuration.NOTICE_WEBPAGE + "?id=" + notice.getTime()));
			
			// 下面主要需要传入通知，进行下一步的指定操作
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,intent, 0);
			// A positive fromUid selects the message icon; otherwise sys_message replaces the
			// launcher icon set in the constructor.
			if (notice.getFromUid() != null && notice.getFromUid() > 0) {
				mNotification.icon = R.drawable.message;
			} else {
				mNotification.icon = R.drawable.sys_message;
			}
			mNotification.setLatestEventInfo(context, notice.getTitle(),notice.getContent(), contentIntent);
			mNotification.defaults = Notification.DEFAULT_SOUND;
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			// The notification id is the title's hashCode, so a later notice with the same title
			// replaces the earlier one.
			mNotificationManager.notify(notice.getTitle().hashCode(),mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}
}
