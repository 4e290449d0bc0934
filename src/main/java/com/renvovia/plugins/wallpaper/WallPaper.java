/*
 * Sets the device wallpaper from an image file whose path comes in the first argument's "path"
 * field, then reports success, or the exception text on failure, through the callback.
 */
package com.renvovia.plugins.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;

public class WallPaper extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext cbc) {
		boolean result = false;
		try
		{
			WallpaperManager wpm = WallpaperManager.getInstance(cordova.getActivity().getApplicationContext());
			String filePath = args.getJSONObject(0).getString("path");
			if(filePath.startsWith("file://")){
				filePath = filePath.replaceFirst("file://", "");
			}
			// decodeFile returns null for an unreadable file, so the getWidth call below throws
			// and the catch reports it.
			Bitmap bmp = BitmapFactory.decodeFile(filePath);
			
			Log.i("width", ""+bmp.getWidth());
			Log.i("height", ""+bmp.getHeight());
			
			wpm.setBitmap(bmp);
			cbc.success("set wall paper success.");
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace(); 
			// A missing "path" also lands here, and result stays false.
			cbc.error(e.toString());
		}
		return result;
	}
}
