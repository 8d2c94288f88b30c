/*
 * Gives code one shared mobile response per request, stored as a request attribute keyed by
 * MobileResponseBo's class name.
 */
package com.dormetia.hussar.mobile.base;

import com.dormetia.hussar.core.base72.Global;
import com.dormetia.hussar.core.base72.bo.Context;
import com.dormetia.hussar.mobile.base.bo.MobileResponseBo;

public class AppConfig
{
	/**
	 * @return 当前请求的移动端返回对象，首次获取时创建
	 */
	public static MobileResponseBo getMobileResponse()
	{
		// Needs a bound context; outside a request this is null and the next line throws
		// NullPointerException.
		Context context = Global.getContext();
		MobileResponseBo response = (MobileResponseBo) context.getRequest(MobileResponseBo.class.getName());
		if (response == null)
		{
			response = new MobileResponseBo();
			context.setRequest(MobileResponseBo.class.getName(), response);
		}
		return response;
	}
}
