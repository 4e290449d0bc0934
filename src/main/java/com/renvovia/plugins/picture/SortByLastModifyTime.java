/*
 * Orders file records by lastModifyTime, ascending. If either record lacks a numeric
 * lastModifyTime, the exception is printed and the two records count as equal.
 */
package com.renvovia.plugins.picture;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

class SortByLastModifyTime implements Comparator<JSONObject> {

	@Override
	public int compare(JSONObject o1, JSONObject o2) {
		try {
			if (o1.getLong("lastModifyTime") > o2.getLong("lastModifyTime")) {
				return 1;
			} else {
				return o1.getLong("lastModifyTime") < o2.getLong("lastModifyTime") ? -1 : 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
