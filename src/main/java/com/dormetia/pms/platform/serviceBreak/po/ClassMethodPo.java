/*
 * Bean for one class-method list entry. Status 1 marks the pair as blacklisted, 2 as whitelisted,
 * and any other value as neither.
 */
package com.dormetia.pms.platform.serviceBreak.po;

/**
 * 类方法的黑白名单配置
 */
public class ClassMethodPo
{
	public static final int STATUS_NONE = 0;
	public static final int STATUS_BLACK = 1;
	public static final int STATUS_WHITE = 2;

	private String sheetId;
	private String className;
	private String methodName;
	/**
	 * 0 不在黑白名单中，1 黑名单，2 白名单
	 */
	private int status;

	public String getSheetId()
	{
		return sheetId;
	}

	public void setSheetId(String sheetId)
	{
		this.sheetId = sheetId;
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public boolean isBlack()
	{
		return status == STATUS_BLACK;
	}

	public boolean isWhite()
	{
		return status == STATUS_WHITE;
	}
}
