/*
 * Builds SQL Server style top-n queries over one user's common-function rows with datastatusid 0,
 * reading showorder ascending or descending so the first row holds the smallest or largest value.
 */
package com.garrafen.portal.commonFunction.dao;

/**
 * 常用功能 showorder 查询语句
 */
public class GetSqlDao {
  /**
   * 用户显示中的常用功能按 showorder 升序的前 n 行（第一行为最小值）
   */
  public String getShowOrderSql(String userId, int n) {
    return getTopShowOrderSql(userId, n, "asc");
  }

  /**
   * 用户显示中的常用功能按 showorder 降序的前 n 行（第一行为最大值）
   */
  public String getOpenShowOrderSql(String userId, int n) {
    return getTopShowOrderSql(userId, n, "desc");
  }

  private String getTopShowOrderSql(String userId, int n, String order) {
    // Single quotes in the user id are doubled inside the literal, so O'Neil becomes 'O''Neil'.
    return "select top " + n + " showorder from jxd7_xt_commFunctionMenu_User where userid = '"
        + String.valueOf(userId).replace("'", "''") + "' and datastatusid = 0 order by showorder " + order;
  }
}
