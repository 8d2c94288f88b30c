/*
 * Adds a debug switch and the message center to the hussar globals. debug is on only when the
 * parameter equals "true" in any case, and the center's setter is package-private.
 */
package com.dormetia.pms.platform.base;

/**
 * 平台全局对象，在 hussar 全局对象之上提供调试开关和消息中心
 */
public class Global extends com.dormetia.hussar.core.base72.Global
{
	private static MessageCenter messageCenter;

	public static boolean isDebug()
	{
		return "true".equalsIgnoreCase(getConfig("debug"));
	}

	public static MessageCenter getMessageCenter()
	{
		return messageCenter;
	}

	static void setMessageCenter(MessageCenter center)
	{
		messageCenter = center;
	}
}
