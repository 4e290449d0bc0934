/*
 * Stand-in for Cordova 2.x's DroidGap, which no registry serves: the Activity whose content is the
 * page's WebView, and the host side of the bridge that a page's cordova.exec reaches.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class DroidGap extends Activity implements CordovaInterface {
	public WebView appView;
	private final Bundle properties = new Bundle();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		setContentView(appView);
	}

	/** Loads the page into the web view; the splash time is not used. */
	public void loadUrl(String url, int time) {
		appView.loadUrl(url);
	}

	public void setIntegerProperty(String name, int value) {
		properties.putInt(name, value);
	}

	public Activity getActivity() {
		return this;
	}

	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// The plug-in is dropped, so no result comes back to it, unlike Cordova's DroidGap, which
		// keeps it for onActivityResult.
		startActivityForResult(intent, requestCode);
	}

	/**
	 * What a page's cordova.exec(service, action, args) reaches: the plug-in that res/xml/config.xml
	 * names for the service, made once, runs the action on the JSON arguments.
	 */
	public CallbackContext exec(String service, String action, String rawArgs) throws Exception {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null) {
			plugin = (CordovaPlugin) Class.forName(pluginClass(service)).newInstance();
			plugin.cordova = this;
			plugins.put(service, plugin);
		}
		CallbackContext callbackContext = new CallbackContext();
		// The boolean from execute is ignored; Cordova answers false with an invalid-action error.
		plugin.execute(action, new JSONArray(rawArgs), callbackContext);
		return callbackContext;
	}

	private String pluginClass(String service) throws Exception {
		XmlResourceParser xml = getResources().getXml(
				getResources().getIdentifier("config", "xml", getPackageName()));
		for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
			if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())
					&& service.equals(xml.getAttributeValue(null, "name")))
				return xml.getAttributeValue(null, "value");
		}
		throw new ClassNotFoundException("No plug-in named " + service + " in config.xml");
	}
}
