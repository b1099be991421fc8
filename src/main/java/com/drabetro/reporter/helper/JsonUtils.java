/*
 * Wraps fastjson: toJson serializes any object, and fromJson parses a JSON string into the given
 * class.
 */
package com.drabetro.reporter.helper;

import com.alibaba.fastjson.JSON;

public class JsonUtils {
	
	public static String toJson(final Object object) throws Exception {
		return JSON.toJSONString(object);
	}

	public static <T> T fromJson(final String jsonString, final Class<T> cls) throws Exception {
		return JSON.parseObject(jsonString, cls);
	}
}
