/*
 * Immutable description of one tree node, built by CellProjectDao both for data rows and for link
 * group nodes.
 */
package com.dormetia.hussar.core.form72.bo.cellData;

/**
 * 树节点：展开时客户端把 tableId、linkId、sheetId、isGroup、gId 及本节点的 guid（作为 parentNodeGuid）传回
 */
public class TreeNodeBo
{
	private String appId;
	/**
	 * A new random UUID each time a node is built, so the same row gets a different guid on every
	 * query.
	 */
	private String guid;
	/**
	 * Empty for top-level rows; otherwise the guid of the node that was expanded.
	 */
	private String parentNodeGuid;
	private String name;
	private String picPath;
	/**
	 * 节点所在的表
	 */
	private String tableId;
	/**
	 * 展开节点所经的连接：表只有一个下级连接时为该连接，否则为空
	 */
	private String linkId;
	/**
	 * 节点行的主键
	 */
	private String sheetId;
	/**
	 * "1" 表示分组节点（一个连接一组）
	 */
	private String isGroup;
	/**
	 * 分组节点的连接
	 */
	private String gId;

	/**
	 * Row nodes pass isGroup "0" and an empty gId; group nodes pass "1" and the link id as both
	 * linkId and gId.
	 */
	public TreeNodeBo(String appId, String guid, String parentNodeGuid, String name, String picPath, String tableId,
			String linkId, String sheetId, String isGroup, String gId)
	{
		this.appId = appId;
		this.guid = guid;
		this.parentNodeGuid = parentNodeGuid;
		this.name = name;
		this.picPath = picPath;
		this.tableId = tableId;
		this.linkId = linkId;
		this.sheetId = sheetId;
		this.isGroup = isGroup;
		this.gId = gId;
	}

	public String getAppId()
	{
		return appId;
	}

	public String getGuid()
	{
		return guid;
	}

	public String getParentNodeGuid()
	{
		return parentNodeGuid;
	}

	public String getName()
	{
		return name;
	}

	public String getPicPath()
	{
		return picPath;
	}

	public String getTableId()
	{
		return tableId;
	}

	public String getLinkId()
	{
		return linkId;
	}

	public String getSheetId()
	{
		return sheetId;
	}

	public String getIsGroup()
	{
		return isGroup;
	}

	public String getGId()
	{
		return gId;
	}
}
