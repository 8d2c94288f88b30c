/*
 * Wraps ClassMethodDao to save and read method records and to mark records black or white in bulk
 * by id. Each bulk update writes the database first and then evicts the same ids through
 * IClassMethodCacheService, so a later getFromCache reloads the new status from the database. The
 * DAO is fetched once in a static block and shared by every instance.
 */
package com.dormetia.pms.platform.serviceBreak.service.support;

import com.dormetia.hussar.core.base72.Const;
import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.pms.platform.serviceBreak.dao.ClassMethodDao;
import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;
import com.dormetia.pms.platform.serviceBreak.service.IClassMethodCacheService;
import com.dormetia.pms.platform.serviceBreak.service.IClassMethodService;

import org.apache.log4j.Logger;

/**
 * 业务变更 数据库操作models层（数据库读写）
 *
 */
public class ClassMethodService implements
		IClassMethodService {
	private static final Logger log = Logger.getLogger(ClassMethodService.class);
	private static ClassMethodDao dao;
	static{
		try {
			dao = Factory.getDao(ClassMethodDao.class);
		} catch (Exception e) {
			log.error("属性：ClassMethodDao dao 初始化异常！");
			e.printStackTrace();
		}
	}

	/**
	 * 保存类方法对象到数据库中
	 * @param po
	 * @return true表示保存成功。否则失败。
	 * @throws Exception
	 */
	@Override
	public boolean save(ClassMethodPo po) throws Exception {
		// 添加到数据库中
		return dao.save(po);
		}

	/**
	 * 根据类名和方法名从数据库中查询该方法对象。
	 * 
	 * @param className
	 * @param methodName
	 * @return
	 */
	@Override
	public ClassMethodPo getByName(String className, String methodName)
			throws Exception {
		return dao.getByName(className, methodName);
	}

	/**
	 * 批量更新n条业务变更配置为 黑名单 服务，并将这些配置从缓存中删除。
	 * 
	 * @param sheetIds
	 *            要更新的记录的Guid值
	 * @throws Exception
	 * */

	@Override
	public boolean updateToBlack( String[] sheetIds) throws Exception {
		// An empty id array returns true without touching the database or the cache.
		if (sheetIds.length > 0) {
			// 先从数据库中将这条记录更新为黑名单
			boolean result = dao.updateToBlack(sheetIds);
			// 再删除缓存中的对应记录
			try {
				// A failure while evicting is logged and swallowed, so the caller still gets the
				// database result, but the old entry stays in the cache.
				IClassMethodCacheService cacheService = Factory.getService(
						Const.LAYER.CORE, IClassMethodCacheService.class);
					cacheService.delFromCache(sheetIds);
			} catch (Exception e) {
				log.warn("黑白名单缓存删除失败！");
				// 删除缓存异常不影响其他操作
				e.printStackTrace();
			}
			return result;
		}
		return true;
	}

	/**
	 * 批量更新n条业务变更配置为 白名单 服务，并将这些配置从缓存中删除。
	 * 
	 * @param sheetIds
	 *            要更新的记录的Guid值
	 * @throws Exception
	 */

	@Override
	public boolean updateToWhite( String[] sheetIds) throws Exception {
		// Same order as updateToBlack: the database is updated first, then the cache is evicted,
		// and an empty array returns true.
		if (sheetIds.length > 0) {
			// 先从数据库中更新为白名单
			boolean result = dao.updateToWhite(sheetIds);
			// 再删除缓存中的对应记录
			try {
				IClassMethodCacheService cache = Factory.getService(Const.LAYER.CORE, IClassMethodCacheService.class);
				cache.delFromCache(sheetIds);
			} catch (Exception e) {
				log.warn("黑白名单缓存删除失败！");
				//删除缓存异常不影响其他操作
				e.printStackTrace();
			}
			return result;
		}
		return true;
	}
}
