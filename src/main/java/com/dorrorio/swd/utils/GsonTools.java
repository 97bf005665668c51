/*
 * Wraps Gson to turn a JSON object string into one instance of a class, or a JSON array string
 * into an ArrayList of that class.
 */
package com.dorrorio.swd.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Json 解析工具
 */
public class GsonTools {

	/**
	 * 把 json 对象解析成实体
	 */
	public static <T> T getClass(String json, Class<T> cls) {
		Gson gson = new Gson();
		return gson.fromJson(json, cls);
	}

	/**
	 * 把 json 数组解析成实体集合
	 */
	public static <T> ArrayList<T> getClasses(String jsonArray, Class<T> cls) {
		Gson gson = new Gson();
		// getParameterized builds the runtime type ArrayList<cls>, so Gson reads each element as
		// cls rather than as a generic map.
		return gson.fromJson(jsonArray, TypeToken.getParameterized(ArrayList.class, cls).getType());
	}
}
