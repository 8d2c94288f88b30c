/*
 * Creates DAOs and services by reflection: a DAO directly from its class, and a service by mapping
 * an interface name to its implementation in the support subpackage.
 */
package com.dormetia.hussar.core.base72;

/**
 * 创建DAO及服务对象：服务接口 p.IName 由 p.support.Name 实现
 */
public class Factory
{
	public static <T> T getDao(Class<T> daoClass) throws Exception
	{
		return getDao("defaultds", daoClass);
	}

	public static <T> T getDao(String dataSource, Class<T> daoClass) throws Exception
	{
		return daoClass.newInstance();
	}

	public static <T> T getService(Const.LAYER layer, Class<T> serviceInterface) throws Exception
	{
		String name = serviceInterface.getName();
		int pos = name.lastIndexOf('.');
		// pos + 2 skips both the dot and the first letter of the simple name, so com.a.IUser maps
		// to com.a.support.User.
		String implName = name.substring(0, pos) + ".support." + name.substring(pos + 2);
		return serviceInterface.cast(Class.forName(implName).newInstance());
	}
}
