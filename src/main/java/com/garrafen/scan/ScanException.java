/*
 * Checked exception whose message is the text shown when a scan confirmation is rejected.
 */
package com.garrafen.scan;

/**
 * 扫码登录失败
 */
public class ScanException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ScanException(String message)
	{
		super(message);
	}
}
