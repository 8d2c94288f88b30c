/*
 * Forwards the emptiness check to StringTool.isEmpty.
 */
package com.dormetia.hussar.core.utils;

import com.dormetia.pms.platform.tool.StringTool;

public class HussarString
{
	public static boolean isEmpty(String str)
	{
		return StringTool.isEmpty(str);
	}
}
