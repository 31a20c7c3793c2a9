package com.zenlelin.opp.frame.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Json工具，解析失败或内容为空时返回 null
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		return fromJson(json, (Type) cls);
	}

	public static <T> T fromJson(String json, TypeToken<T> token) {
		return fromJson(json, token.getType());
	}

	public static <T> T fromJson(String json, Type type) {
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			LogUtil.i("msg", "JsonUtil---" + e.toString());
			return null;
		}
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
