/*
 * Common interface for form cell projects, queried by id and for pattern data.
 */
package com.dormetia.hussar.core.form72.bo.cellAttribute;

/**
 * 表单单元格所属的项目（列表、树等）
 */
public interface IFormCellProjectBo
{
	boolean hasPatternCellData();

	Object getObject(String id);
}
