/*
 * Serves JavaScript calls that store, read and remove string values in SharedPreferences files.
 * The first argument names the file in name and lists key/value or key entries in value. Set and
 * UserLogin write those entries, Remove deletes them, and GetUserInfo reads UserId and UserName
 * from the UserInfo file. Any failure is only logged: no callback is sent and execute returns
 * false.
 */
package com.renvovia.plugins.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rennolix.util.JSON;

import config.Configuration;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class CacheData extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext cbc) {
		boolean result = false;
		try {
			// Read before the action is checked, so even GetUserInfo needs an object at index 0 or
			// the call fails.
			JSONObject jsonObject = args.getJSONObject(0);
			if(action.equals("Set")){
				SharedPreferences sp = this.cordova.getActivity().getSharedPreferences(jsonObject.getString("name"), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				JSONArray jsonArray = jsonObject.getJSONArray("value");
				int len = jsonArray.length();
				for(int i = 0;i<len;i++){
					JSONObject jo = jsonArray.getJSONObject(i);
					editor.putString(jo.getString("key"), jo.getString("value"));
				}
				// Commit runs only after every entry is read, so a malformed entry throws first
				// and nothing from this call is kept.
				editor.commit();
			}
			else if(action.equals("GetUserInfo")){
				Map<String,Object> msg = new HashMap<String, Object>();
				SharedPreferences sp = this.cordova.getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				msg.put("UserId", sp.getString("UserId", "0"));
				msg.put("UserName", sp.getString("UserName", ""));
				// Returns early with a JSON string. A user never stored comes back as UserId "0"
				// and an empty UserName.
				cbc.success(JSON.stringify(msg));
				return true;
			}
			else if(action.equals("UserLogin")){
				SharedPreferences sp = this.cordova.getActivity().getSharedPreferences(jsonObject.getString("name"), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				JSONArray jsonArray = jsonObject.getJSONArray("value");
				int len = jsonArray.length();
				for(int i = 0;i<len;i++){
					JSONObject jo = jsonArray.getJSONObject(i);
					if("UserId".equals(jo.getString("key"))){
						// fails the whole call if the UserId is not numeric
						Long.valueOf(jo.getString("value"));
					}
					editor.putString(jo.getString("key"), jo.getString("value"));
				}
				// Because the number check throws before this commit, a bad UserId also discards
				// every other entry in the same call.
				editor.commit();
			}
			else if(action.equals("Remove")){
				SharedPreferences sp = this.cordova.getActivity().getSharedPreferences(jsonObject.getString("name"), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				JSONArray jsonArray = jsonObject.getJSONArray("value");
				boolean userLoginOut=false;
				int len = jsonArray.length();
				for(int i = 0;i<len;i++){
					JSONObject jo = jsonArray.getJSONObject(i);
					editor.remove(jo.getString("key"));
					if("UserId".equals(jo.getString("key"))){
						userLoginOut=true;
					}
				}
				editor.commit();
				
				// Removing UserId also clears LastNLongTime and LastPNLongTime and calls
				// Configuration.initHttpHeader. Errors in this step are only printed, and the call
				// still answers ok.
				if(userLoginOut){
					try {
						editor= this.cordova.getActivity().getSharedPreferences("LastNTime", Context.MODE_PRIVATE).edit();
						editor.remove("LastNLongTime");
						editor.commit();
						editor= this.cordova.getActivity().getSharedPreferences("LastPNTime", Context.MODE_PRIVATE).edit();
						editor.remove("LastPNLongTime");
						editor.commit();
						Configuration.initHttpHeader(this.cordova.getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Reached by Set, UserLogin, Remove and any unknown action, all of which answer ok and
			// return true.
			cbc.success("ok");
			result = true;
		} catch (Exception e) {
			Log.e("Plugin Log", e.toString());
		}
		return result;
	}
}
