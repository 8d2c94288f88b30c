/*
 * Loads a form cell attribute by id from JXD7_PM_CELLATTRIBUTE and wraps it in the matching
 * project object.
 */
package com.dormetia.hussar.core.form72.service.support;

import com.dormetia.hussar.core.form72.bo.cellAttribute.IFormCellProjectBo;
import com.dormetia.hussar.core.form72.bo.cellAttribute.cellProject.CellProjectList;
import com.dormetia.hussar.core.form72.bo.cellAttribute.cellProject.CellProjectTree;
import com.dormetia.hussar.core.form72.po.FormCellAttributePo;
import com.dormetia.pms.platform.data.DbOper;

import javax.sql.RowSet;

public class CellAttributeServices
{
	/**
	 * 根据单元格属性id取得其项目对象：列表或树
	 * @return 项目对象，属性不存在时返回null
	 */
	public static IFormCellProjectBo getFormCellAttribute(String id) throws Exception
	{
		RowSet rs = DbOper.executeQuery("defaultds",
				"select ATTRIBUTEID, PROJECTTYPE, PROJECTID from [S].JXD7_PM_CELLATTRIBUTE where ATTRIBUTEID = ?",
				new Object[] { id });
		// Only the first row is used.
		if (!rs.next())
		{
			return null;
		}
		FormCellAttributePo po = new FormCellAttributePo();
		po.setAttributeId(rs.getString("ATTRIBUTEID"));
		po.setProjectType(rs.getString("PROJECTTYPE"));
		po.setProjectId(rs.getString("PROJECTID"));
		// Only the exact string "list" gives a list; any other type, including null, falls through
		// to a tree.
		if ("list".equals(po.getProjectType()))
		{
			return new CellProjectList(po);
		}
		return new CellProjectTree(po);
	}
}
