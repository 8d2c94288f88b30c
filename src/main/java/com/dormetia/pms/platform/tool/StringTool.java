/*
 * Static string helpers used across the platform: an emptiness test, strict parsing of JSON text
 * into Java arrays, maps and boxed values, substitution of the signed-in user's code for
 * [USERCODE], URL encoding of file names with spaces as %20, and escaping of the five HTML markup
 * characters.
 */
package com.dormetia.pms.platform.tool;

import com.dormetia.pms.platform.organize.User;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class StringTool
{
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	/**
	 * 把JSON数组文本转换为Java数组：各项均为字符串时为String[]，否则为Object[]；嵌套数组同样转换，对象转换为Map
	 * @param str JSON文本
	 * @return 转换结果，null或空串时返回null
	 * @throws JsonParseException 不是JSON时
	 */
	public static Object strToArray(String str)
	{
		if (isEmpty(str))
		{
			return null;
		}
		try
		{
			// 严格解析：[USERCODE] 之类不是JSON
			return toJava(new Gson().getAdapter(JsonElement.class).fromJson(str));
		} catch (IOException e)
		{
			// The reader's IOException is rethrown as the unchecked JsonParseException, so callers
			// see the one failure type the javadoc names.
			throw new JsonParseException(e);
		}
	}

	private static Object toJava(JsonElement element)
	{
		if (element.isJsonArray())
		{
			JsonArray array = element.getAsJsonArray();
			// A first pass fixes the array type: one item that is not a JSON string (a number,
			// null, nested array or object) makes the result Object[], so ["a","b"] gives String[]
			// and ["a",1] gives Object[]; an empty array stays String[0].
			boolean allString = true;
			for (JsonElement item : array)
			{
				allString = allString && item.isJsonPrimitive() && item.getAsJsonPrimitive().isString();
			}
			Object[] result = allString ? new String[array.size()] : new Object[array.size()];
			for (int i = 0; i < array.size(); i++)
			{
				result[i] = toJava(array.get(i));
			}
			return result;
		}
		if (element.isJsonObject())
		{
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
			{
				map.put(entry.getKey(), toJava(entry.getValue()));
			}
			return map;
		}
		if (element.isJsonNull())
		{
			return null;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean())
		{
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber())
		{
			// A number that fits an int exactly becomes Integer, so 5.0 gives 5; 5.5 or 3000000000
			// makes intValueExact throw and falls back to Double.
			BigDecimal number = primitive.getAsBigDecimal();
			try
			{
				return number.intValueExact();
			} catch (ArithmeticException e)
			{
				return number.doubleValue();
			}
		}
		// Only string primitives are left at this point.
		return primitive.getAsString();
	}

	/**
	 * 替换平台关键字（当前登录用户的[USERCODE]），其余[..]保持不变
	 */
	public static String replaceKeyWord(String str)
	{
		User user = User.getCurrentUser();
		// With no signed-in user the text comes back unchanged, marker included; otherwise every
		// occurrence of the exact token is replaced.
		if (str == null || user == null)
		{
			return str;
		}
		return str.replace("[USERCODE]", user.getCode());
	}

	/**
	 * 文件名按UTF-8进行URL编码（IE下载用）
	 */
	public static String toUtf8String(String str)
	{
		try
		{
			// URLEncoder uses form encoding with + for spaces; swapping it for %20 turns "a b"
			// into a%20b, as a file name needs.
			return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e)
		{
			return str;
		}
	}

	public static String escapeHtml(String str)
	{
		if (str == null)
		{
			return null;
		}
		// & is replaced first so the & of entities added afterwards is not escaped again; it's
		// becomes it&#39;s.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
