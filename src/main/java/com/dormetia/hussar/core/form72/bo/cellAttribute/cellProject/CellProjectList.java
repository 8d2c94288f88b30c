/*
 * Specializes the tree project as a list; its row count is the number of root nodes returned by
 * the inherited getRootNodeArray.
 */
package com.dormetia.hussar.core.form72.bo.cellAttribute.cellProject;

import com.dormetia.hussar.core.form72.po.FormCellAttributePo;

import java.sql.SQLException;

/**
 * 列表单元格：显示其应用主表在过滤条件及数据权限下的各行
 */
public class CellProjectList extends CellProjectTree
{
	public CellProjectList(FormCellAttributePo cellProjectPo) throws Exception
	{
		super(cellProjectPo);
	}

	/**
	 * @return 列表显示的行数
	 */
	public int getRowCount() throws SQLException
	{
		return getRootNodeArray().size();
	}
}
