/*
 * Declares a cache of class-method entries: lookup by class and method name, removal by sheet ids
 * or by entry, and insertion.
 */
package com.dormetia.pms.platform.serviceBreak.service;

import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;

public interface IClassMethodCacheService
{
	ClassMethodPo getFromCache(String className, String methodName) throws Exception;

	boolean delFromCache(String[] sheetids) throws Exception;

	boolean delFromCache(ClassMethodPo po);

	boolean addToCache(ClassMethodPo po);
}
