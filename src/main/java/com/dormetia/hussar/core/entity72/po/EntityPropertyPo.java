/*
 * Plain definition of an entity property: its access name, which keys the values in an entity
 * instance, and its length.
 */
package com.dormetia.hussar.core.entity72.po;

/**
 * 
 * 实体属性定义
 * 
 */
public class EntityPropertyPo {

	// 属性的存取名
	private String byName;
	// 长度
	private int length;

	public String getByName() {
		return byName;
	}

	public void setByName(String byName) {
		this.byName = byName;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
