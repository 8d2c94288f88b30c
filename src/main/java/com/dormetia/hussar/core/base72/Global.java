/*
 * Keeps process-wide state for the web application: the normalized web root, the parameters read
 * from WEB-INF/global.properties, and a request context for each thread. config starts empty, so
 * getConfig returns null for every key until setPath has run. setContext binds the context to the
 * calling thread or unbinds it.
 */
package com.dormetia.hussar.core.base72;

import com.dormetia.hussar.core.base72.bo.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 平台全局对象：web根路径、全局参数（WEB-INF/global.properties）及当前请求的上下文
 */
public class Global
{
	private static final Logger log = Logger.getLogger(Global.class);

	/**
	 * 当前线程正在处理的请求的上下文
	 */
	private static final ThreadLocal<Context> context = new ThreadLocal<Context>();

	private static String path;

	private static Properties config = new Properties();

	/**
	 * 设置web根路径并加载全局参数
	 * @param webRoot web根路径
	 */
	public static void setPath(String webRoot)
	{
		// Backslashes become slashes and a trailing slash is added, so C:\app becomes C:/app/ and
		// relative file paths can be appended directly.
		path = webRoot.replace('\\', '/');
		if (!path.endsWith("/"))
		{
			path += "/";
		}
		Properties properties = new Properties();
		try
		{
			InputStream in = new FileInputStream(path + "WEB-INF/global.properties");
			try
			{
				properties.load(in);
			} finally
			{
				in.close();
			}
		} catch (IOException e)
		{
			log.error("加载全局参数失败：" + e.getMessage());
		}
		// Assigned even after a failed load, so a failed reload leaves no parameters rather than
		// the old ones.
		config = properties;
	}

	/**
	 * @return web根路径，以'/'结尾
	 */
	public static String getPath()
	{
		return path;
	}

	/**
	 * 根据参数名获取全局参数
	 * @param key 参数名
	 * @return 参数值，未配置时返回null
	 */
	public static String getConfig(String key)
	{
		return config.getProperty(key);
	}

	public static Context getContext()
	{
		return context.get();
	}

	public static void setContext(Context ctx)
	{
		if (ctx == null)
		{
			// remove drops the thread's entry entirely instead of keeping a null value.
			context.remove();
		} else
		{
			context.set(ctx);
		}
	}
}
