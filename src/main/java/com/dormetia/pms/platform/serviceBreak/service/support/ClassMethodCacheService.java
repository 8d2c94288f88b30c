/*
 * Keeps ClassMethodPo records in a shared, synchronized map keyed by class name joined to method
 * name, capped at 1000 entries, and loads misses from ClassMethodDao. getFromCache and addToCache
 * fill the map, while both delFromCache methods remove entries, either by record or by ids
 * resolved through the DAO. No method here writes to the database.
 */
package com.dormetia.pms.platform.serviceBreak.service.support;

import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.pms.platform.serviceBreak.dao.ClassMethodDao;
import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;
import com.dormetia.pms.platform.serviceBreak.service.IClassMethodCacheService;
import com.dormetia.pms.platform.tool.LRUCache;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 业务变更 缓存（最多1000条记录）
 *
 */
public class ClassMethodCacheService implements
		IClassMethodCacheService {
	private static final Logger log = Logger.getLogger(ClassMethodCacheService.class);
	private static ClassMethodDao classMethodDao;
	private static final int maxSize = 1000;
	/**
	 * Collections.synchronizedMap uses the wrapper itself as its lock, which addToCache relies on
	 * to make its size check, eviction and put a single step.
	 */
	private static final Map<String, ClassMethodPo> cacheMap;
	static{

		try {
			classMethodDao = Factory.getDao(ClassMethodDao.class);
		} catch (Exception e) {
			log.error("属性：ClassMethodDao classMethodDao 初始化异常！");
			e.printStackTrace();
		}

		cacheMap = Collections.synchronizedMap(new LRUCache<String,ClassMethodPo>(maxSize));
	}

	/**
	 * 根据类名和方法名在缓存中获取该方法对象。若不存在，则在数据库中查询。
	 * 
	 * @param className
	 * @param methodName
	 * @return
	 */
	@Override
	public ClassMethodPo getFromCache(String className, String methodName)
			throws Exception {
		String key = className  +methodName;
		// 从缓存中获取
		ClassMethodPo po = cacheMap.get(key);
		// Only found records are cached, so a method that is not in the database is queried again
		// on every call.
		if (po == null) {
			// 缓存中不存在该方法，则从数据库中获取
			po = classMethodDao.getByName(className, methodName);
			if (po != null) {
				this.addToCache(po);
			}
		}
		return po;
	}

	/**
	 * 根据id将方法对象从缓存中删除。注意：不会将对象从数据库中删除。若不存在，则放弃删除
	 * 
	 * @param sheetids
	 * @return
	 */
	@Override
	public boolean delFromCache(String[] sheetids) throws Exception {
		for( String sheetid:sheetids){
			// Each id is looked up in the database because the cache key is built from class and
			// method name, not from the id; the method returns true whatever happens.
			ClassMethodPo po = classMethodDao.getById(sheetid);
			delFromCache(po);
		}
		return true;
	}

	/**
	 * 将方法对象从缓存中删除。注意：不会将对象从数据库中删除。若不存在，则放弃删除
	 * 
	 * @param po
	 * @return
	 */
	@Override
	public boolean delFromCache(ClassMethodPo po) {
		String key = po.getClassName() + po.getMethodName();
		// 从缓存中删除。
		cacheMap.remove(key);// 若找不到不会抛异常
		return true;
	}
	
	/**
	 * 添加到缓存中。
	 * 缓存最多存1000条数据，若达到1000则先移除集合内第一条数据。
	 * @param po
	 * @return
	 */
	@Override
	public boolean addToCache(ClassMethodPo po) {
		String key = po.getClassName() + po.getMethodName();
		// Holding the map's own lock keeps other threads out between the size check and the put,
		// and iterating keySet needs this lock.
		synchronized (cacheMap) {
			int thisSize = cacheMap.size();
			if (thisSize >= maxSize) {
				// 集合中已存满1000条数据，移除第一条
				Set<String> keys = cacheMap.keySet();
				// 得到迭代获取第一条记录
				Iterator<String> it = keys.iterator();
				if (it.hasNext()) {
					String temp = it.next();
					cacheMap.remove(temp);
				}
			}
			// 添加到集合中。
			cacheMap.put(key, po);
		}
		return true;
	}
}
