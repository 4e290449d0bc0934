/*
 * Static JSON helpers that share one Gson instance, which Gson allows across threads; malformed
 * text makes parse throw Gson's syntax exception.
 */
package com.rennolix.util;

import com.google.gson.Gson;

/**
 * JSON text to and from objects, through Gson.
 */
public class JSON {
	private static final Gson GSON = new Gson();

	public static String stringify(Object object) {
		return GSON.toJson(object);
	}

	public static <T> T parse(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}
}
