/*
 * Reads and writes class-method list rows through DbOper. Lookups return the first matching row or
 * null, save inserts a row with a new id, and status updates change many rows in one statement.
 */
package com.dormetia.pms.platform.serviceBreak.dao;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;

import java.sql.SQLException;
import java.util.UUID;

import javax.sql.RowSet;

/**
 * 类方法黑白名单表 JXD7_XT_CLASSMETHOD 的读写
 */
public class ClassMethodDao
{
	/**
	 * Ends with "where " so each lookup appends only its condition.
	 */
	private static final String SELECT = "select SHEETID, CLASSNAME, METHODNAME, STATUS from [S].JXD7_XT_CLASSMETHOD where ";

	public ClassMethodPo getByName(String className, String methodName) throws SQLException
	{
		return getOne(SELECT + "CLASSNAME = ? and METHODNAME = ?", new Object[] { className, methodName });
	}

	public ClassMethodPo getById(String sheetId) throws SQLException
	{
		return getOne(SELECT + "SHEETID = ?", new Object[] { sheetId });
	}

	/**
	 * 保存新记录，并为其生成新的SHEETID
	 */
	public boolean save(ClassMethodPo po) throws SQLException
	{
		// Overwrites any id already on the object, so the caller's po carries the new SHEETID; the
		// result is true only when exactly one row was inserted.
		po.setSheetId(UUID.randomUUID().toString());
		return DbOper.executeNonQuery(
				"insert into [S].JXD7_XT_CLASSMETHOD (SHEETID, CLASSNAME, METHODNAME, STATUS) values (?, ?, ?, ?)",
				new Object[] { po.getSheetId(), po.getClassName(), po.getMethodName(), po.getStatus() }) == 1;
	}

	public boolean updateToBlack(String[] sheetIds) throws SQLException
	{
		return updateStatus(sheetIds, ClassMethodPo.STATUS_BLACK);
	}

	public boolean updateToWhite(String[] sheetIds) throws SQLException
	{
		return updateStatus(sheetIds, ClassMethodPo.STATUS_WHITE);
	}

	private boolean updateStatus(String[] sheetIds, int status) throws SQLException
	{
		StringBuilder marks = new StringBuilder();
		Object[] params = new Object[sheetIds.length + 1];
		// The status comes first because its ? precedes the id list: two ids give "in (?,?)" and
		// params [status, id1, id2].
		params[0] = status;
		for (int i = 0; i < sheetIds.length; i++)
		{
			marks.append(i == 0 ? "?" : ",?");
			params[i + 1] = sheetIds[i];
		}
		String sql = "update [S].JXD7_XT_CLASSMETHOD set STATUS = ? where SHEETID in (" + marks + ")";
		// True when at least one row changed.
		return DbOper.executeNonQuery(sql, params) > 0;
	}

	private ClassMethodPo getOne(String sql, Object[] params) throws SQLException
	{
		RowSet rs = DbOper.executeQuery("defaultds", sql, params);
		if (!rs.next())
		{
			return null;
		}
		ClassMethodPo po = new ClassMethodPo();
		po.setSheetId(rs.getString("SHEETID"));
		po.setClassName(rs.getString("CLASSNAME"));
		po.setMethodName(rs.getString("METHODNAME"));
		// getInt maps a null STATUS to 0, the none status.
		po.setStatus(rs.getInt("STATUS"));
		return po;
	}
}
