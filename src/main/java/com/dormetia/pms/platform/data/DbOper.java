/*
 * Runs SQL against the data sources configured in the global parameters, opening a new
 * DriverManager connection for each call and closing it before returning. Queries return a
 * CachedRowSet that is filled while the connection is open, so the results stay readable
 * afterwards. Updates always go to defaultds, and the list form runs all of its statements in one
 * transaction.
 */
package com.dormetia.pms.platform.data;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.RowSet;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * 数据库操作：数据源 ds 的连接参数为全局参数 ds.url、ds.user、ds.password，SQL中的 [S]. 替换为 ds.schema 指定的前缀
 */
public class DbOper
{
	public static RowSet executeQuery(String sql) throws SQLException
	{
		return executeQuery("defaultds", sql);
	}

	public static RowSet executeQuery(String dataSource, String sql) throws SQLException
	{
		return executeQuery(dataSource, sql, new Object[0]);
	}

	/**
	 * 执行带参数的查询，结果离线缓存，返回前已关闭连接
	 */
	public static RowSet executeQuery(String dataSource, String sql, Object[] params) throws SQLException
	{
		Connection conn = getConnection(dataSource);
		try
		{
			PreparedStatement ps = prepare(conn, dataSource, sql, params);
			CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
			// populate copies every row into memory, so the caller holds the whole result.
			rowSet.populate(ps.executeQuery());
			return rowSet;
		} finally
		{
			conn.close();
		}
	}

	public static int executeNonQuery(String sql) throws SQLException
	{
		return executeNonQuery(sql, new Object[0]);
	}

	/**
	 * 执行带参数的更新语句
	 * @return 影响的行数
	 */
	public static int executeNonQuery(String sql, Object[] params) throws SQLException
	{
		Connection conn = getConnection("defaultds");
		try
		{
			return prepare(conn, "defaultds", sql, params).executeUpdate();
		} finally
		{
			conn.close();
		}
	}

	/**
	 * 在一个事务中执行多条更新语句
	 */
	public static void executeNonQuery(List<String> sqls) throws SQLException
	{
		Connection conn = getConnection("defaultds");
		try
		{
			conn.setAutoCommit(false);
			try
			{
				for (String sql : sqls)
				{
					prepare(conn, "defaultds", sql, new Object[0]).executeUpdate();
				}
				conn.commit();
			} catch (SQLException e)
			{
				// A failing statement rolls back the earlier statements in the list before the
				// exception is rethrown.
				conn.rollback();
				throw e;
			}
		} finally
		{
			conn.close();
		}
	}

	private static Connection getConnection(String dataSource) throws SQLException
	{
		// A missing parameter is passed to DriverManager as null.
		return DriverManager.getConnection(Global.getConfig(dataSource + ".url"),
				Global.getConfig(dataSource + ".user"), Global.getConfig(dataSource + ".password"));
	}

	private static PreparedStatement prepare(Connection conn, String dataSource, String sql, Object[] params)
			throws SQLException
	{
		String schema = Global.getConfig(dataSource + ".schema");
		String prefix = StringTool.isEmpty(schema) ? "" : schema + ".";
		// Every [S]. is replaced: schema PM turns [S].JXD7_XT_LIMIT into PM.JXD7_XT_LIMIT, and an
		// empty schema removes the marker.
		PreparedStatement ps = conn.prepareStatement(sql.replace("[S].", prefix));
		for (int i = 0; i < params.length; i++)
		{
			// JDBC parameters are 1-based, so params[0] binds the first ?.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
