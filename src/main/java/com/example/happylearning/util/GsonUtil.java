package com.example.happylearning.util;

import com.google.gson.Gson;

public class GsonUtil {
	private static Gson gson = new Gson();

	/**
	 * 把json字符串解析成对象
	 */
	public static <T> T jsonParse(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
