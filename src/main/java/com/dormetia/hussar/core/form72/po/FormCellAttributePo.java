/*
 * Plain bean for one row of JXD7_PM_CELLATTRIBUTE: the attribute id, the project type that selects
 * list or tree, and the application id that the project shows.
 */
package com.dormetia.hussar.core.form72.po;

/**
 * 表单单元格属性（JXD7_PM_CELLATTRIBUTE）
 */
public class FormCellAttributePo
{
	private String attributeId;
	/**
	 * 项目类型：list 列表，tree 树
	 */
	private String projectType;
	/**
	 * 项目id（应用id）
	 */
	private String projectId;

	public String getAttributeId()
	{
		return attributeId;
	}

	public void setAttributeId(String attributeId)
	{
		this.attributeId = attributeId;
	}

	public String getProjectType()
	{
		return projectType;
	}

	public void setProjectType(String projectType)
	{
		this.projectType = projectType;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}
}
