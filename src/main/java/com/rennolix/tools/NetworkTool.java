/*
 * Runs one blocking HTTP GET through a new Apache client on each call, so callers must run it off
 * the main thread, where Android forbids network access.
 */
package com.rennolix.tools;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkTool {
	/**
	 * The body of an HTTP GET of url, read as UTF-8. Throws when the server can't be reached or
	 * answers with another status than 200.
	 */
	public static String getContent(String url) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		// The exception message carries the URL and the status line, for example "HTTP/1.1 404 Not
		// Found".
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			throw new IOException(url + ": " + response.getStatusLine());
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
