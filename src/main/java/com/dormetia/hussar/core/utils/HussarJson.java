/*
 * Thin helpers that forward to StringTool.strToArray, and to a new Gson instance for each fromJson
 * call.
 */
package com.dormetia.hussar.core.utils;

import com.dormetia.pms.platform.tool.StringTool;

import com.google.gson.Gson;

public class HussarJson
{
	/**
	 * @see StringTool#strToArray(String)
	 */
	public static Object strToArray(String str)
	{
		return StringTool.strToArray(str);
	}

	public static <T> T gson_fromJson(String json, Class<T> type)
	{
		return new Gson().fromJson(json, type);
	}
}
