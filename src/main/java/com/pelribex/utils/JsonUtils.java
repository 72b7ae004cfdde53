/*
 * Parses JSON text with Gson into the type a TypeToken names, generics included.
 */
package com.pelribex.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {

	public static <T> T fromJson(String json, TypeToken<T> type) {
		return new Gson().fromJson(json, type.getType());
	}
}
