/*
 * Result holder with a success flag, a value, and a message that grows line by line.
 */
package com.dormetia.pms.platform.serviceBreak;

/**
 * Invoke 的返回结果：{success, value, msg}
 */
public class JsTransObject
{
	private boolean success;
	private Object value;
	private String msg;

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public String getMsg()
	{
		return msg;
	}

	public void addMsg(String message)
	{
		// addMsg("a") then addMsg("b") gives "a\nb".
		msg = (msg == null) ? message : msg + "\n" + message;
	}
}
