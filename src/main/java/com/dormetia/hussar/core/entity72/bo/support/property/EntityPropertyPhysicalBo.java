/*
 * Base for typed entity properties that read and write their value in an EntityInstanceBo. create
 * builds the subclass through its no-argument constructor, assigns the access name from the
 * definition, and only then calls init.
 */
package com.dormetia.hussar.core.entity72.bo.support.property;

import com.dormetia.hussar.core.entity72.bo.support.entity.EntityInstanceBo;
import com.dormetia.hussar.core.entity72.po.EntityPropertyPo;

import java.lang.reflect.Constructor;

/**
 * 
 * 实体的物理属性，按属性类型存取实体实例中的值
 * 
 */
public abstract class EntityPropertyPhysicalBo<T> {

	// 属性的存取名
	private String byName;

	/**
	 * 按属性定义创建指定类型的属性对象
	 * 
	 * @param propertyClass
	 *            属性类型
	 * @param po
	 *            属性定义
	 * @return 已初始化的属性对象
	 */
	public static <B extends EntityPropertyPhysicalBo<?>> B create(Class<B> propertyClass, EntityPropertyPo po)
			throws Exception {
		// A subclass without a no-argument constructor fails here with NoSuchMethodException;
		// setAccessible lets that constructor be non-public.
		Constructor<B> constructor = propertyClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		B property = constructor.newInstance();
		((EntityPropertyPhysicalBo<?>) property).byName = po.getByName();
		// The access name is set first, so an overriding init can already use getByName.
		property.init(po);
		return property;
	}

	public void init(EntityPropertyPo po) throws Exception {
	}

	public String getByName() {
		return byName;
	}

	public abstract T getValue(EntityInstanceBo instance);

	public abstract T createDefault() throws Exception;

	public abstract T setValue(Object value, EntityInstanceBo instance);
}
