/*
 * Lets JavaScript read and write the lock-screen settings that FunctionConfig keeps in its
 * SHARE_NAME preferences file. "get" returns the six settings as a JSON object. "set" takes such
 * an object as the first argument and needs all six keys; otherwise the exception is sent as the
 * error. Any other action is rejected and returns false.
 */
package com.renvovia.plugins.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennolix.suoping.entity.FunctionConfig;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;

/**
 * 客户配置项
 */
public class FunctionSetting extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext cbc) {
		boolean result = true;
		try {
			if("get".equals(action)){
				SharedPreferences sp = cordova.getActivity().getSharedPreferences(FunctionConfig.SHARE_NAME, Context.MODE_PRIVATE);
				cbc.success(FunctionConfig.getFunctionSetting(sp));
			}else if("set".equals(action)){
				FunctionConfig.setting(args.getJSONObject(0),cordova.getActivity().getSharedPreferences(FunctionConfig.SHARE_NAME, Context.MODE_PRIVATE).edit());
				cbc.success("success");
			}
			else{
				cbc.error("unknow action.");
				result=false;
			}
		} catch (Exception e) {
			cbc.error(e.toString());
			result = false;
		}
		return result;
	}
}
