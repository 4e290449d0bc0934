/*
 * Stub of the update server app.example, on port 80 of the address stubs/hosts gives it: it serves
 * /Mall/service/androidupdate.jsp, the version list that MainActivity reads, as the text it is
 * started with, and /Mall/apk/app.apk as the bytes of the package file it is given.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
	private final HttpServer server;

	public UpdateServer(String versions, File apk) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("app.example"), 80), 0);
		server.createContext("/Mall/service/androidupdate.jsp",
				exchange -> send(exchange, versions.getBytes(StandardCharsets.UTF_8)));
		server.createContext("/Mall/apk/app.apk", exchange -> send(exchange, Files.readAllBytes(apk.toPath())));
		server.start();
	}

	/** The body goes with its Content-Length. */
	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
