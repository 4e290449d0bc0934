/*
 * For the "get" action, reports the default display's width and height in pixels. Any other action
 * gets an error and execute returns false, as it also does when reading the display fails.
 */
package com.renvovia.plugins.wallpaper;

import android.view.Display;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformInfo extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext cbc) {
		boolean result = false;
		if("get".equals(action)){
			try
			{
				Display display=cordova.getActivity().getWindowManager().getDefaultDisplay();
				JSONObject json =new JSONObject();
				json.put("width", display.getWidth());
				json.put("height", display.getHeight());
				cbc.success(json);
				result = true;
			}
			catch (Exception e)
			{
				cbc.error(e.toString());
			}
		}
		else{
			cbc.error("unknow action.");
		}
		return result;
	}
}
