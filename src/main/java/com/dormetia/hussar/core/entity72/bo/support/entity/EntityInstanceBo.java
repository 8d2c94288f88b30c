/*
 * Stores an entity instance's attribute values in a map keyed by access name; an unset name reads
 * as null, and setting a name again overwrites its value.
 */
package com.dormetia.hussar.core.entity72.bo.support.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 实体实例，按属性存取名保存各属性的值
 * 
 */
public class EntityInstanceBo {

	private final Map<String, Object> data = new HashMap<String, Object>();

	public Object getData(String byName) {
		return data.get(byName);
	}

	public void setData(String byName, Object value) {
		data.put(byName, value);
	}
}
