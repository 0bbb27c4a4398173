/*
 * Stand-in for the Weibo SDK's WeiboParameters: not the real SDK. The request parameters, in the
 * order they were added; a null value is sent as an empty one.
 */
package com.weibo.net;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WeiboParameters {
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value == null ? "" : value);
	}

	void addAll(WeiboParameters other) {
		if (other != null) {
			values.putAll(other.values);
		}
	}

	String get(String key) {
		return values.get(key);
	}

	Set<Map.Entry<String, String>> entries() {
		return values.entrySet();
	}
}
