/*
 * Converts request text into call arguments, invokes methods by name through reflection, and
 * serializes objects to JSON with null fields kept.
 */
package com.dormetia.pms.platform.tool;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class BeanTool
{
	/**
	 * 把请求参数转换为调用参数：JSON数组同 StringTool.strToArray，JSON对象为Map，JSON字符串为该字符串，其他为原文本
	 */
	public static Object parse(String param)
	{
		if (param == null)
		{
			return null;
		}
		String text = param.trim();
		try
		{
			// Only the trimmed text is inspected; if parsing fails, the original untrimmed
			// parameter is returned.
			if (text.startsWith("[") || text.startsWith("{"))
			{
				return StringTool.strToArray(text);
			}
			if (text.startsWith("\""))
			{
				// A quoted JSON string is unescaped, so the text "abc" in quotes yields abc.
				return JsonParser.parseString(text).getAsString();
			}
		} catch (JsonParseException e)
		{
			// 不是JSON，按原文本
		}
		return param;
	}

	/**
	 * 调用类中与方法名及参数个数一致的公共方法：静态方法直接调用，否则在新实例上调用
	 */
	public static Object invokeMethod(String className, String methodName, Object[] args) throws Exception
	{
		Class<?> cls = Class.forName(className);
		Method method = null;
		// getMethods includes inherited public methods in no fixed order, so among overloads with
		// the same parameter count any one may be chosen.
		for (Method m : cls.getMethods())
		{
			if (m.getName().equals(methodName) && m.getParameterTypes().length == args.length)
			{
				method = m;
				break;
			}
		}
		if (method == null)
		{
			throw new NoSuchMethodException("找不到方法：" + className + "." + methodName + "，参数个数：" + args.length);
		}
		Class<?>[] types = method.getParameterTypes();
		for (int i = 0; i < args.length; i++)
		{
			// 字符串参数传入的是数组或对象时，按JSON文本传入
			if (types[i] == String.class && args[i] != null && !(args[i] instanceof String))
			{
				// This changes the caller's args array in place.
				args[i] = toJsonObject(args[i]);
			}
		}
		// Instance methods need a public no-argument constructor.
		Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.newInstance();
		try
		{
			return method.invoke(target, args);
		} catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			// Unwraps the target's exception so that callers see it directly; an Error stays
			// wrapped.
			throw cause instanceof Exception ? (Exception) cause : e;
		}
	}

	public static String toJsonObject(Object obj)
	{
		// serializeNulls writes null fields as null instead of dropping them.
		return new GsonBuilder().serializeNulls().create().toJson(obj);
	}
}
