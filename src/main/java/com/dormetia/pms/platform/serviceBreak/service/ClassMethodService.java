package com.dormetia.pms.platform.serviceBreak.service;

import com.dormetia.hussar.core.base72.Const;
import com.dormetia.hussar.core.base72.Factory;

import org.apache.log4j.Logger;

public class ClassMethodService {

	private static Logger log = Logger.getLogger(ClassMethodService.class);
	private static IClassMethodService methodService;
	static{
		try {
			methodService = Factory.getService(Const.LAYER.CORE, IClassMethodService.class);
		} catch (Exception e) {
			log.warn("IClassMethodService methodService 初始化异常！");
			e.printStackTrace();
		}
	}
	/**
	 * 批量更新 n 条业务变更配置为 黑名单 服务
	 * 
	 * @param sheetIds
	 * @return
	 * @throws Exception
	 */
	public static boolean updateToBlack(String[] sheetIds) throws Exception{
		return methodService.updateToBlack(sheetIds);
	}
	/**
	 * 批量更新 n 条业务变更配置为 白名单 服务
	 * 
	 * @param sheetIds
	 * @return
	 * @throws Exception
	 */
	public static boolean updateToWhite(String[] sheetIds) throws Exception{
		return methodService.updateToWhite(sheetIds);
	}
}
