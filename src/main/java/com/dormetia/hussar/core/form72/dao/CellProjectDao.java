/*
 * Reads an application's tree setup from the JXD7_PM configuration tables and turns data rows into
 * TreeNodeBo nodes. Callers load the app info, its links and its child tables once, then pass
 * those lists to the root and expand calls, which match rows by TABLEID and LINKID. Root nodes
 * come from the main table under its filter and data-permission filter. Expanding a node lists the
 * child rows under a single link or, when the table has several links, returns one group node per
 * link.
 */
package com.dormetia.hussar.core.form72.dao;

import com.dormetia.hussar.core.form72.bo.cellAttribute.cellProject.CellProjectTree;
import com.dormetia.hussar.core.form72.bo.cellData.TreeNodeBo;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.RowSet;

/**
 * 应用（主表及其连接的子表）的配置及树节点数据
 */
public class CellProjectDao
{
	/**
	 * Captures the name inside each bracket pair that contains no nested brackets, e.g. CODE and
	 * NAME in "[CODE]-[NAME]".
	 */
	private static final Pattern FIELD = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/**
	 * 应用及其主表的配置，键为大写列名
	 */
	public HashMap<String, String> getAppInfo(String appId) throws SQLException
	{
		ArrayList<HashMap<String, String>> rows = query("select A.APPNAME, A.TABLEID, T.TABLENAME, A.DATASOURCENAME,"
				+ " T.DATAUSERNAME, A.ATTCOLUMN, A.ATTTABLE, A.FILTER, A.ORDERBY, T.SHOWNAMECOL, T.PKCOL, T.PICPATH,"
				+ " A.LIMITINFO from [S].JXD7_PM_APP A inner join [S].JXD7_PM_TABLE T on A.TABLEID = T.TABLEID"
				+ " where A.APPID = ?", appId);
		// An unknown appId gives an empty map rather than null, so every key then reads as null.
		return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
	}

	/**
	 * 应用的连接：上级表 PTABLEID、下级表 CTABLEID、下级表中存上级主键的列 CCOLUMN
	 */
	public ArrayList<HashMap<String, String>> getAppLinksInfo(String appId) throws SQLException
	{
		return query("select LINKID, LINKNAME, PTABLEID, CTABLEID, CCOLUMN from [S].JXD7_PM_APPLINK"
				+ " where APPID = ? order by LINKID", appId);
	}

	/**
	 * 应用连接的下级表
	 */
	public ArrayList<HashMap<String, String>> getAppLinkTablesInfo(String appId) throws SQLException
	{
		return query("select TABLEID, TABLENAME, DATAUSERNAME, PKCOL, SHOWNAMECOL, PICPATH from [S].JXD7_PM_TABLE"
				+ " where TABLEID in (select CTABLEID from [S].JXD7_PM_APPLINK where APPID = ?)", appId);
	}

	/**
	 * 主表在过滤条件及数据权限下的各行，按排序设置排列
	 */
	public ArrayList<TreeNodeBo> getLinkAppRootNodeArray(String appId, CellProjectTree.Table topTable,
			ArrayList<HashMap<String, String>> links, ArrayList<HashMap<String, String>> tables) throws SQLException
	{
		// Each condition is added as " and (...)", and substring(5) later strips the first " and
		// ": filter A=1 and limit B=2 give " where (A=1) and (B=2)".
		String where = "";
		if (!StringTool.isEmpty(topTable.getFilter()))
		{
			where += " and (" + topTable.getFilter() + ")";
		}
		if (!StringTool.isEmpty(topTable.getFilterOfLimit()))
		{
			where += " and (" + topTable.getFilterOfLimit() + ")";
		}
		// The data user name is concatenated directly before the table name, so it must already
		// end with a dot or be empty; an attached table is joined with a comma.
		String sql = "select T." + topTable.getKeyColumn() + "," + topTable.getAttField() + " from "
				+ topTable.getDataUserName() + topTable.getTableName() + " T"
				+ (StringTool.isEmpty(topTable.getAttTable()) ? "" : "," + topTable.getAttTable())
				+ (where.length() == 0 ? "" : " where " + where.substring(5))
				+ (StringTool.isEmpty(topTable.getOrderBy()) ? "" : " order by " + topTable.getOrderBy());
		RowSet rs = DbOper.executeQuery(topTable.getDataSourceName(), sql);
		return rowNodes(appId, rs, topTable.getTableId(), topTable.getKeyColumn(), topTable.getNameColumn(),
				topTable.getPicPath(), "", links);
	}

	/**
	 * 展开节点：分组节点展开为其连接下的行；行节点的表只有一个连接时展开为该连接下的行，有多个连接时每个连接一个分组节点
	 */
	public ArrayList<TreeNodeBo> getLinkAppTableNodeArray(String appId, String dataSource, String tableId,
			String linkId, String sheetId, String isGroup, String gId, String parentNodeGuid,
			ArrayList<HashMap<String, String>> links, ArrayList<HashMap<String, String>> tables) throws SQLException
	{
		// A group node expands through its gId and a row node through the single link stored in
		// its linkId; only when neither is set are group nodes built.
		String expandLinkId = "1".equals(isGroup) ? gId : linkId;
		if (!StringTool.isEmpty(expandLinkId))
		{
			// find throws IllegalArgumentException when the link id is not among the loaded links.
			return linkRowNodes(appId, dataSource, find(links, "LINKID", expandLinkId), sheetId, parentNodeGuid, links,
					tables);
		}
		ArrayList<TreeNodeBo> nodes = new ArrayList<TreeNodeBo>();
		// Each group node keeps the row's tableId and sheetId, so expanding it later lists that
		// row's children under the link. A table without child links yields an empty list.
		for (HashMap<String, String> link : getChildLinks(tableId, links))
		{
			HashMap<String, String> table = find(tables, "TABLEID", link.get("CTABLEID"));
			nodes.add(new TreeNodeBo(appId, UUID.randomUUID().toString(), parentNodeGuid, link.get("LINKNAME"),
					table.get("PICPATH"), tableId, link.get("LINKID"), sheetId, "1", link.get("LINKID")));
		}
		return nodes;
	}

	/**
	 * 连接的下级表中属于上级行 sheetId 的各行
	 */
	private ArrayList<TreeNodeBo> linkRowNodes(String appId, String dataSource, HashMap<String, String> link,
			String sheetId, String parentNodeGuid, ArrayList<HashMap<String, String>> links,
			ArrayList<HashMap<String, String>> tables) throws SQLException
	{
		HashMap<String, String> table = find(tables, "TABLEID", link.get("CTABLEID"));
		// A null DATAUSERNAME falls back to [S]., which DbOper replaces with the configured schema
		// prefix.
		String dataUserName = table.get("DATAUSERNAME") == null ? "[S]." : table.get("DATAUSERNAME");
		// Child rows are those whose CCOLUMN equals the parent's key; sheetId is bound as a
		// parameter, not concatenated into the SQL.
		String sql = "select C.* from " + dataUserName + table.get("TABLENAME") + " C where C." + link.get("CCOLUMN")
				+ " = ? order by C." + table.get("PKCOL");
		RowSet rs = DbOper.executeQuery(dataSource, sql, new Object[] { sheetId });
		return rowNodes(appId, rs, table.get("TABLEID"), table.get("PKCOL"), table.get("SHOWNAMECOL"),
				table.get("PICPATH"), parentNodeGuid, links);
	}

	private ArrayList<TreeNodeBo> rowNodes(String appId, RowSet rs, String tableId, String keyColumn,
			String nameColumn, String picPath, String parentNodeGuid, ArrayList<HashMap<String, String>> links)
			throws SQLException
	{
		// 表只有一个下级连接时，行节点经该连接展开
		ArrayList<HashMap<String, String>> childLinks = getChildLinks(tableId, links);
		// With zero or several child links, linkId stays empty, so expanding the row takes the
		// group-node branch instead.
		String linkId = childLinks.size() == 1 ? childLinks.get(0).get("LINKID") : "";
		ArrayList<TreeNodeBo> nodes = new ArrayList<TreeNodeBo>();
		while (rs.next())
		{
			nodes.add(new TreeNodeBo(appId, UUID.randomUUID().toString(), parentNodeGuid, getNodeName(nameColumn, rs),
					picPath, tableId, linkId, rs.getString(keyColumn), "0", ""));
		}
		return nodes;
	}

	/**
	 * 上级表为 tableId 的连接
	 */
	private ArrayList<HashMap<String, String>> getChildLinks(String tableId, ArrayList<HashMap<String, String>> links)
	{
		ArrayList<HashMap<String, String>> childLinks = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> link : links)
		{
			if (link.get("PTABLEID").equals(tableId))
			{
				childLinks.add(link);
			}
		}
		return childLinks;
	}

	/**
	 * 节点名称：名称列中的[字段]替换为该行的值；没有[字段]时为名称列的值
	 */
	private String getNodeName(String nameColumn, RowSet rs) throws SQLException
	{
		Matcher matcher = FIELD.matcher(nameColumn);
		// Without any [field], the whole nameColumn is a column name. With fields, "[CODE]-[NAME]"
		// and CODE=A1, NAME=Pump give "A1-Pump".
		if (!matcher.find())
		{
			return rs.getString(nameColumn);
		}
		StringBuffer name = new StringBuffer();
		do
		{
			String value = rs.getString(matcher.group(1));
			// quoteReplacement keeps $ and \ in values literal, and a null column value becomes an
			// empty string.
			matcher.appendReplacement(name, Matcher.quoteReplacement(value == null ? "" : value));
		} while (matcher.find());
		matcher.appendTail(name);
		return name.toString();
	}

	private HashMap<String, String> find(ArrayList<HashMap<String, String>> rows, String key, String value)
	{
		for (HashMap<String, String> row : rows)
		{
			if (row.get(key).equals(value))
			{
				return row;
			}
		}
		throw new IllegalArgumentException("未找到" + key + "：" + value);
	}

	private ArrayList<HashMap<String, String>> query(String sql, String appId) throws SQLException
	{
		// Always uses the default data source, with appId as the only parameter.
		RowSet rs = DbOper.executeQuery("defaultds", sql, new Object[] { appId });
		ResultSetMetaData meta = rs.getMetaData();
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		while (rs.next())
		{
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 1; i <= meta.getColumnCount(); i++)
			{
				// Column labels are upper-cased so that lookups such as TABLEID work whatever case
				// the driver reports; every value is read as a string.
				row.put(meta.getColumnLabel(i).toUpperCase(), rs.getString(i));
			}
			rows.add(row);
		}
		return rows;
	}
}
