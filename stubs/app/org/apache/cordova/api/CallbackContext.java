/*
 * Stand-in for Cordova 2.x's CallbackContext (not served): it keeps the status and message a
 * plug-in answers with, for the bridge's caller to read.
 */
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {
	public static final String OK = "OK";
	public static final String ERROR = "ERROR";

	private String status;
	private String message;

	public void success(String message) {
		send(OK, message);
	}

	public void success(JSONObject message) {
		send(OK, message.toString());
	}

	public void success(JSONArray message) {
		send(OK, message.toString());
	}

	public void error(String message) {
		send(ERROR, message);
	}

	private void send(String status, String message) {
		// A later answer overwrites an earlier one, whereas Cordova ignores results sent after a
		// final one.
		this.status = status;
		this.message = message;
	}

	/** OK, ERROR, or null when the plug-in gave no result. */
	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
