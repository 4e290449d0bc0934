/*
 * Launches an ACTION_SEND intent carrying a plain-text subject and body from the first argument,
 * whatever the action name. Success is sent right after the launch, not after the user picks a
 * target. Only a JSONException from missing arguments is reported as an error.
 */
package com.renvovia.plugins.share;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext cbc) {
		boolean result = false;
		try {
			Log.i("Plugin Log", "[Share] executed.");
			JSONObject data = args.getJSONObject(0);
			doSendIntent(data.getString("subject"), data.getString("text"));
			cbc.success("");
			result = true;
		} catch (JSONException jsonException) {
			cbc.error(jsonException.toString());
		}
		return result;
	}

	private void doSendIntent(String subject, String text) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		this.cordova.startActivityForResult(this, sendIntent, 0);
	}
}
