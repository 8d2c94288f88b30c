/*
 * Holds the message of a mobile response.
 */
package com.dormetia.hussar.mobile.base.bo;

/**
 * 移动端请求的返回对象，由请求过滤器输出为JSON
 */
public class MobileResponseBo
{
	private String msg;

	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}
}
