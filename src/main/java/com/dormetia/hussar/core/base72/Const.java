/*
 * Holds shared enums; LAYER names the layer a service belongs to and has only CORE.
 */
package com.dormetia.hussar.core.base72;

public class Const
{
	/**
	 * 服务所在的层
	 */
	public enum LAYER
	{
		CORE
	}
}
