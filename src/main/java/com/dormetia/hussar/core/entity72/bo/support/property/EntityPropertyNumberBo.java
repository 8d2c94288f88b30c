/*
 * Numeric entity property whose value is kept as a Double in the instance data under the key from
 * getByName. getValue parses the stored value's string form and treats null, "NULL" and "" as no
 * value. setValue stores 0.0 when given null. init takes the precision from the property record's
 * length and resets scale to 0.
 */
package com.dormetia.hussar.core.entity72.bo.support.property;

import com.dormetia.hussar.core.entity72.bo.support.entity.EntityInstanceBo;
import com.dormetia.hussar.core.entity72.po.EntityPropertyPo;

/**
 * 
 * 数字类型属性，提供按数字方式存取值的实现
 * 
 */
public class EntityPropertyNumberBo extends EntityPropertyPhysicalBo<Double> {

	// 缺省值
	private Double defaultValue;
	// 数据位数
	protected int precision = 10;
	// 小数位数
	protected int scale = 0;

	/**
	 * Private, so instances can be created only from inside this class or through reflection.
	 */
	private EntityPropertyNumberBo() {
	}

	public void init(EntityPropertyPo po) throws Exception {
		this.precision = po.getLength();
		this.scale = 0;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * 获取存于实体实例对象中的值
	 * 
	 * @param instance
	 *            实体实例
	 * @return 属性值
	 */
	@Override
	public Double getValue(EntityInstanceBo instance) {
		Object data = instance.getData(this.getByName());
		String value = data == null ? null : data.toString();
		if (value == null || "NULL".equals(value) || "".equals(value)) {

			return null;
		}
		// "12.5" gives 12.5; non-numeric text throws NumberFormatException.
		return Double.valueOf(value);
	}

	@Override
	public Double createDefault() throws Exception {
		return this.defaultValue;
	}

	/**
	 * 设置属性存取于实体实例对象中的值
	 * 
	 * @param value
	 *            属性值
	 * @param instance
	 *            实例对象
	 */
	@Override
	public Double setValue(Object value, EntityInstanceBo instance) {
		// The cast throws ClassCastException for any value that is not a Double, such as an
		// Integer.
		Double theValue = (Double) value;
		if (theValue == null)
			theValue = 0.0;
		instance.setData(this.getByName(), theValue);
		return theValue;
	}

}
