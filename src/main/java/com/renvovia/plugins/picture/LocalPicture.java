/*
 * Answers any action with one page of .jpg files found under the DCIM folder of external storage,
 * newest first. The folder is rescanned on every call before pidx and pageSize are read, so a bad
 * argument still costs a full scan.
 */
package com.renvovia.plugins.picture;

import android.os.Environment;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalPicture extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext cbc) {
		boolean result = false;
		FileSearcher fileSearcher = new FileSearcher();
		
		fileSearcher.searchPath = Environment.getExternalStorageDirectory().getPath()+"/DCIM/";
		
		fileSearcher.fileExt = ".jpg";
		fileSearcher.search();
		try {
			JSONObject data = args.getJSONObject(0);
			int pidx = data.getInt("pidx");
			int pageSize = data.getInt("pageSize");
			cbc.success(fileSearcher.getResult(pidx,pageSize));
			 result = true;
		} catch (Exception e) {
			cbc.error("Exception:"+e);
		}		
		return result;
	}
}
