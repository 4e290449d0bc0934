/*
 * Stub of the notice server, a WebSocket server over TLS on /mall/im/notice at m.mall.example, port
 * 443 of the address stubs/hosts gives it; its key is the one the build makes, which the tests'
 * JVM trusts. A client's handshake names its uid and the times of the last public (time1) and
 * private (time2) notices it has; on connecting it is sent the held notices that are newer and for
 * it, and later each notice pushed that is for it. A notice is the JSON that NoticeClient reads: a
 * private one lists the uids it is for, a public one none. The JDK's TLS server socket takes each
 * connection and passes its plain bytes to the WebSocket server behind it, on a free loopback port,
 * as the library's own TLS channel can drop a request sent right behind the handshake.
 */
package stubs;

import com.rennolix.entity.Notice;
import com.rennolix.util.JSON;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class NoticeServer extends WebSocketServer {
	private final List<String> notices = new CopyOnWriteArrayList<String>();
	private final Map<WebSocket, Long> clientUids = new ConcurrentHashMap<WebSocket, Long>();
	private final CountDownLatch started = new CountDownLatch(1);
	private Exception failure;
	private final ServerSocket tlsSocket;

	private NoticeServer(List<String> notices) throws Exception {
		super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		this.notices.addAll(notices);
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		tlsSocket = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("m.mall.example"));
	}

	/** Takes each TLS connection and joins it to a plain one to the WebSocket server. */
	private void acceptTls() {
		while (!tlsSocket.isClosed()) {
			try {
				Socket client = tlsSocket.accept();
				Socket plain = new Socket(InetAddress.getLoopbackAddress(), getPort());
				copy(client, plain);
				copy(plain, client);
			} catch (IOException e) {
				// the TLS socket is closed
			}
		}
	}

	/** Copies what the one socket reads to the other, on a thread of its own; at its end, closes both. */
	private static void copy(Socket from, Socket to) {
		new Thread(() -> {
			try (Socket in = from; Socket out = to) {
				in.getInputStream().transferTo(out.getOutputStream());
			} catch (IOException e) {
				// the other direction closed the sockets
			}
		}).start();
	}

	/** Starts a server holding the notices, once it listens. */
	public static NoticeServer open(List<String> notices) throws Exception {
		NoticeServer server = new NoticeServer(notices);
		server.start();
		if (!server.started.await(10, TimeUnit.SECONDS) || server.failure != null)
			throw new IllegalStateException("notice server did not start", server.failure);
		new Thread(server::acceptTls).start();
		return server;
	}

	/**
	 * Stops accepting, then closes each client's connection and waits until it is closed, so that a
	 * client that reconnects at once finds no server.
	 */
	@Override
	public void stop() throws IOException, InterruptedException {
		tlsSocket.close();
		for (WebSocket connection : connections())
			connection.close(CloseFrame.GOING_AWAY);
		for (int i = 0; i < 500 && !connections().isEmpty(); i++)
			Thread.sleep(10);
		super.stop();
	}

	/** Holds the notice and sends it to each connected client it is for. */
	public void push(String json) {
		notices.add(json);
		Notice notice = JSON.parse(json, Notice.class);
		for (Map.Entry<WebSocket, Long> client : clientUids.entrySet())
			if (isFor(notice, client.getValue()))
				client.getKey().send(json);
	}

	private static boolean isPrivate(Notice notice) {
		return notice.getUids() != null && !notice.getUids().isEmpty();
	}

	private static boolean isFor(Notice notice, long uid) {
		return !isPrivate(notice) || notice.getUids().contains(uid);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		if (!"/mall/im/notice".equals(handshake.getResourceDescriptor())) {
			conn.close(1008, "no such endpoint");
			return;
		}
		long uid = Long.parseLong(handshake.getFieldValue("uid"));
		long lastPublic = Long.parseLong(handshake.getFieldValue("time1"));
		long lastPrivate = Long.parseLong(handshake.getFieldValue("time2"));
		for (String json : notices) {
			Notice notice = JSON.parse(json, Notice.class);
			long since = isPrivate(notice) ? lastPrivate : lastPublic;
			if (isFor(notice, uid) && notice.getTime() > since)
				conn.send(json);
		}
		clientUids.put(conn, uid);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		clientUids.remove(conn);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			failure = ex;
			started.countDown();
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}
}
