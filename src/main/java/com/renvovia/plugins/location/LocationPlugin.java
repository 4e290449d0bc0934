/*
 * Returns the current longitude and latitude for any action name. It reads them from the listener
 * held by the application object, which must be a Location instance. It starts the location
 * client, then polls the listener's bdLocation field.
 */
package com.renvovia.plugins.location;

import android.util.Log;

import com.baidu.locTest.Location;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationPlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext cbc) {
		boolean result = false;
		try {

			Location data = (Location)this.cordova.getActivity().getApplication();
			LocationClient mLocClient = data.mLocationClient;
			mLocClient.start();
			BDLocation loc=null;
			// poll the listener, waiting up to 6 x 200ms for a fix
			for (int i = 0; i <= 6; i++) {
				loc=data.myListener.bdLocation;
				// This allows at most seven reads and six sleeps. If bdLocation is still null
				// afterwards, the next lines throw and the catch sends the exception through
				// cbc.error.
				if(loc==null && i < 6){
					Thread.sleep(200);
				}else{
					break;
				}
			}
			JSONObject position = new JSONObject();
			position.put("lng", loc.getLongitude());
			position.put("lat", loc.getLatitude());
			cbc.success(position);
			result = true;
		} catch (Exception e) {
			Log.e("Plugin Log", e.toString());
			cbc.error(e.toString());
		}
		return result;
	}
}
