/*
 * Builds the combined data-permission SQL condition for a set of permission ids from
 * JXD7_XT_LIMIT.
 */
package com.dormetia.pms.platform.Limit.service;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;

import javax.sql.RowSet;

/**
 * 数据权限
 */
public class Limit
{
	/**
	 * 取得数据权限的过滤条件（JXD7_XT_LIMIT），关键字已替换，以 and 连接
	 * @param limitIds 数据权限id
	 * @param param 未使用
	 */
	public static String getLimitSql(String[] limitIds, Object param)
	{
		// One placeholder per id, e.g. three ids give "?,?,?", so the ids are bound rather than
		// concatenated.
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < limitIds.length; i++)
		{
			marks.append(i == 0 ? "?" : ",?");
		}
		StringBuilder limitSql = new StringBuilder();
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds",
					"select LIMITSQL from [S].JXD7_XT_LIMIT where LIMITID in (" + marks + ") order by LIMITID",
					limitIds);
			while (rs.next())
			{
				// Conditions follow LIMITID order and are joined with " and "; when no rows match,
				// the result is an empty string.
				if (limitSql.length() > 0)
				{
					limitSql.append(" and ");
				}
				limitSql.append(StringTool.replaceKeyWord(rs.getString("LIMITSQL")));
			}
		} catch (SQLException e)
		{
			throw new RuntimeException("获取数据权限失败：" + e.getMessage(), e);
		}
		return limitSql.toString();
	}
}
