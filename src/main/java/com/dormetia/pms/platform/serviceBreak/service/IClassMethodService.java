/*
 * Declares the class-method list service: saving an entry, looking one up by names, and moving
 * entries to the black or white list.
 */
package com.dormetia.pms.platform.serviceBreak.service;

import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;

public interface IClassMethodService
{
	boolean save(ClassMethodPo po) throws Exception;

	ClassMethodPo getByName(String className, String methodName) throws Exception;

	boolean updateToBlack(String[] sheetIds) throws Exception;

	boolean updateToWhite(String[] sheetIds) throws Exception;
}
