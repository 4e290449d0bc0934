/*
 * Holds the lock-screen settings and moves them between a JSON object and the SharedPreferences
 * file named by SHARE_NAME. setting writes a JSON object into the file, getFunctionConfig reads
 * the file back into an instance, and getFunctionSetting turns that instance into a JSON object
 * with the same six keys. What setting accepts is therefore the same shape that getFunctionSetting
 * returns.
 */
package com.rennolix.suoping.entity;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户配置项
 */
public class FunctionConfig {
	
	public static final String SHARE_NAME="Setting";
	/**
	 * 锁屏功能是否开启
	 */
	public boolean enable=true;
	/**
	 * 一键锁屏是否开启
	 */
	public boolean oneKeyLock;
	/**
	 * 自动全屏是否开启
	 */
	public boolean fullScreen=true;
	/**
	 * 显示系统时间是否开启
	 */
	public boolean showDate=true;
	/**
	 * WIFI环境下更新控制
	 */
	public boolean wifiAutoUpdate=true;
	/**
	 * 背景图片
	 */
	public String lockView;
	
	/**
	 * 设置锁屏配置项
	 */
	public static void setting(JSONObject jsonObject,SharedPreferences.Editor sp) throws JSONException{
		// All six keys must be present. A missing one makes getBoolean or getString throw before
		// commit, so no value from this call is saved.
		sp.putBoolean("enable",jsonObject.getBoolean("enable"));
		sp.putBoolean("oneKeyLock",jsonObject.getBoolean("oneKeyLock"));
		sp.putBoolean("fullScreen",jsonObject.getBoolean("fullScreen"));
		sp.putBoolean("showDate",jsonObject.getBoolean("showDate"));
		sp.putBoolean("wifiAutoUpdate",jsonObject.getBoolean("wifiAutoUpdate"));
		sp.putString("lockView",jsonObject.getString("lockView"));
		sp.commit();
	}

	/**
	 * 获取客户配置信息实体对象
	 */
	public static FunctionConfig getFunctionConfig(SharedPreferences sp){
		FunctionConfig configEntity=new FunctionConfig();
		// With a null sp the instance keeps its field initializers, so lockView stays null.
		if(sp!=null){
			// Keys never written fall back to these defaults. For example, an empty file yields
			// enable true, oneKeyLock false, wifiAutoUpdate false and lockView empty.
			configEntity.enable=sp.getBoolean("enable",true);
			configEntity.oneKeyLock=sp.getBoolean("oneKeyLock",false);
			configEntity.fullScreen=sp.getBoolean("fullScreen",true);
			configEntity.showDate=sp.getBoolean("showDate",true);
			configEntity.wifiAutoUpdate=sp.getBoolean("wifiAutoUpdate",false);
			configEntity.lockView=sp.getString("lockView","");
		}
		return configEntity;
	}
	
	/**
	 * 获取保存的客户配置项
	 */
	public static JSONObject getFunctionSetting(SharedPreferences sp) throws JSONException {
		FunctionConfig configEntity=getFunctionConfig(sp);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("enable",configEntity.enable);
		jsonObject.put("oneKeyLock",configEntity.oneKeyLock);
		jsonObject.put("fullScreen",configEntity.fullScreen);
		jsonObject.put("showDate",configEntity.showDate);
		jsonObject.put("wifiAutoUpdate",configEntity.wifiAutoUpdate);
		jsonObject.put("lockView",configEntity.lockView);
		return jsonObject;
	}
}
