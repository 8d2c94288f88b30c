/*
 * Reads and maintains each user's list of "common function" menu entries by building SQL strings
 * and running them through DbOper. A menu is permitted when it has no parent, status 0, and a role
 * that links it to the user. Per-user rows keep a status (0 shown, 2 removed) and a showorder.
 * commonData first calls compareCount, so that every newly permitted menu gets a user row, then
 * lists the shown rows with an age in days and a count. delData, commonReadd and updateOrder move
 * rows between states or reorder them, and commondrag and commonadd list the shown and removed
 * rows.
 */
package com.garrafen.portal.commonFunction;

import com.garrafen.portal.commonFunction.dao.GetSqlDao;
import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.hussar.core.form72.bo.cellAttribute.cellProject.CellProjectList;
import com.dormetia.hussar.core.form72.service.support.CellAttributeServices;
import com.dormetia.hussar.core.utils.HussarJson;
import com.dormetia.hussar.core.utils.HussarString;
import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

public class CommonFunctionDao {
  /**
   * 转义SQL字符串字面量中的单引号；null原样返回
   */
  private static String escapeSql(Object value) {
    // Doubles every single quote so the value can sit inside a single-quoted SQL literal: a'b
    // becomes a''b, and other characters pass through unchanged.
    return value == null ? null : value.toString().replace("'", "''");
  }

  /**
   * 常用功能通用代码的获取
   * 
   * @throws Exception
   * @throws ParseException
   */
  public static List commonData(String userId) throws SQLException,
      ParseException, Exception {

    System.out.println("开始：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    // Must run before the select, so that menus permitted since the last call already have
    // status-0 user rows and appear in this list.
    compareCount(userId);
    List list = new ArrayList();
    StringBuffer sb = new StringBuffer();
    sb
        .append("select cm.* from (")
        .append(
            "select * from JXD7_XT_COMMONFUNCTIONMENU m where m.COMMONPARENTID is null and m.dataStatusId = 0 and EXISTS ")
        .append(
            "(select 1 from JXD7_XT_USERROLE ur,JXD7_XT_COMMFUNCTIONMENU_ROLES mr where ur.roleid=mr.roleid AND ur.userid='"
                + escapeSql(userId) + "' and mr.COMMONID =m.sheetid))").append(
                "cm INNER JOIN jxd7_xt_commFunctionMenu_User cf on cm.sheetid=cf.commonid and cf.userid ='"
                    + escapeSql(userId) + "' where cf.datastatusid ='0' ORDER BY cf.showorder asc");

    String sql = sb.toString();

    RowSet rs = DbOper.executeQuery(sql);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    long between_days;
    while (rs.next()) {
      Map map = new HashMap();
      String sheetId = rs.getString("sheetId");
      String commonIconPath = rs.getString("commonIconPath");
      String commonName = rs.getString("commonName");
      String showorder = rs.getString("showorder");
      String commonUrl = rs.getString("commonUrl");
      String commonPatternId = rs.getString("commonPatternId");
      String createDate = rs.getString("CREATEDATE");
      // The pattern reads only the leading yyyy-MM-dd part, so any time after it is ignored; a
      // null value or text not starting with a date ends the whole call with an exception.
      Date commondate = sdf.parse(createDate);
    
      Calendar cal = Calendar.getInstance();
      long time1 = cal.getTimeInMillis();
      cal.setTime(commondate);
      long time2 = cal.getTimeInMillis();
      // Whole days since midnight of the creation date, truncated by integer division: 36 hours
      // after that midnight gives 1, and a creation date later today or in the future gives 0 or
      // less.
      between_days = (time1 - time2) / (1000 * 3600 * 24);

      map.put("timeCha", between_days);
      map.put("sheetId", sheetId);
      map.put("commonIconPath", commonIconPath);
      map.put("commonName", commonName);
      map.put("showorder", showorder);
      map.put("commonUrl", commonUrl);
      map.put("commonPatternId", commonPatternId);
      // Runs one more query per menu row, plus one attribute lookup per matching cell.
      int count = getWaitdoCount(commonPatternId);
      map.put("waitCount", count);
      list.add(map);
    }
    System.out.println("结束：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    return list;
  }

  /**
   * 待办个数代码
   * 
   * @throws SQLException
   */
  public static int getWaitdoCount(String patternId) throws SQLException {
    int num = 0;
    // Only cells of type 43 with a non-negative id are read, in Y1, X1, CELLID order.
    String sql = "SELECT ASSITINFO FROM JXD7_PM_PATTERNCELL P WHERE PATTERNID='"
        + escapeSql(patternId) + "' AND CELLID >=0  AND CELLTYPEID=43 ORDER BY Y1,X1,CELLID";
    RowSet rs = DbOper.executeQuery(sql);
    while (rs.next()) {
      String ASSITINFO = rs.getString("ASSITINFO");
      // The first element of the parsed ASSITINFO array is taken as the style id for the attribute
      // lookup.
      String[] assitInfo = (String[]) HussarJson.strToArray(ASSITINFO);
      if (assitInfo != null) {
        int len = assitInfo.length;
        if (len > 0) {
          String styleId = assitInfo[0];
          if (!HussarString.isEmpty(styleId)) {
            try {
              CellProjectList listStyle = (CellProjectList) CellAttributeServices
                  .getFormCellAttribute(styleId);
              // num is overwritten on each row, so the result is the row count of the last cell
              // whose lookup succeeds; failed lookups are skipped and keep the earlier value, and
              // the result is 0 when nothing matches.
              num = listStyle.getRowCount();
            } catch (Exception e) {
            }
          }
        }
      }
    }
    return num;
  }

  /*
   * 比较常用功能有多少功能有多少是新添加的功能，新添加的功能循环加到用户常用功能里面
   */
  public static void compareCount(String userId) throws SQLException, Exception {

    // set1:查出当前用户有哪些常用功能
    String userSql = "select commonid from jxd7_xt_commFunctionMenu_User where userid ='"
        + escapeSql(userId) + "' AND datastatusid <> '1'";
    // Rows of any status other than 1 count as existing, so a removed row (status 2) is not
    // recreated below.
    RowSet userRs = DbOper.executeQuery(userSql);
    List<String> listUser = new ArrayList<String>();
    while (userRs.next()) {
      listUser.add(userRs.getString("commonid"));
    }
    // set1:查出常用功能菜单 （权限）列表；
    String menuSql = "select sheetid "
        + " from JXD7_XT_COMMONFUNCTIONMENU m "
        + "where m.COMMONPARENTID is null and m.dataStatusId = 0 and EXISTS "
        + "(select 1 from JXD7_XT_USERROLE ur,JXD7_XT_COMMFUNCTIONMENU_ROLES mr where ur.roleid=mr.roleid AND ur.userid='"
        + escapeSql(userId) + "' and mr.COMMONID =m.sheetid ) order by m.showorder asc";

    RowSet menuRs = DbOper.executeQuery(menuSql);
    List<String> listMenu = new ArrayList<String>();
    while (menuRs.next()) {
      listMenu.add(menuRs.getString("sheetid"));
    }
    // 将两个list进行匹比对，获取到权限内的新加的id
    List<String> noExistlist = new ArrayList<String>();
    // New menus are looked for only when some permitted menu has no user row.
    if (!listUser.containsAll(listMenu)) {
      // Collects the permitted menus that have no user row, e.g. menus [A, B, C] and user rows [A]
      // give [B, C].
      for (String menu : listMenu) {
        Boolean boo = false;
        for (String user : listUser) {
          if (menu.equals(user)) {
            boo = true;
          }
        }
        if (boo == false) {
          noExistlist.add(menu);
        }
      }
    }
    if (noExistlist.size() > 0) {
      // 获取user用户的常用功能表最大的showorder
      int showorder = 10000;
      GetSqlDao getSqlDao = Factory.getDao("defaultds", GetSqlDao.class);
      String sql = getSqlDao.getShowOrderSql(userId, 1);
      RowSet rs = DbOper.executeQuery(sql);
      // Only the last returned row's showorder is kept; with no rows the start value 10000
      // remains.
      while (rs.next()) {
        showorder = rs.getInt("showorder");
      }
      for (String insertData : noExistlist) {
        // Decremented before each insert, so two new menus starting from 10000 get 9999 and 9998
        // and sort before the start value in ascending order.
        showorder--;
        // NEWID() is evaluated by the database to create the row's sheetid; the row starts with
        // status 0, so it is shown at once.
        String insertSql = "insert into jxd7_xt_commFunctionMenu_User (sheetid, commonid,userid,datastatusid,showorder)values(NEWID(),'"
            + escapeSql(insertData)
            + "','"
            + escapeSql(userId)
            + "',0,"
            + showorder
            + ")";
        DbOper.executeNonQuery(insertSql);
      }
    }
  }

  /**
   * 获取首页常用功能拖动列表
   * 
   * @throws SQLException
   * @throws ParseException
   */
  public static List commondrag(String userId) throws SQLException,
      ParseException {
    List list = new ArrayList();
    StringBuffer sb = new StringBuffer();
    // Same join and order as commonData, but returns only these four columns, with no day age, no
    // count and no compareCount call.
    sb
        .append(
            "select cm.sheetId,cm.commonIconPath,cm.commonName,cf.showorder from (")
        .append(
            "select * from JXD7_XT_COMMONFUNCTIONMENU m where m.COMMONPARENTID is null and m.dataStatusId = 0 and EXISTS ")
        .append(
            "(select 1 from JXD7_XT_USERROLE ur,JXD7_XT_COMMFUNCTIONMENU_ROLES mr where ur.roleid=mr.roleid AND ur.userid='"
                + escapeSql(userId) + "' and mr.COMMONID =m.sheetid))").append(
                "cm INNER JOIN jxd7_xt_commFunctionMenu_User cf on cm.sheetid=cf.commonid and cf.userid = '"
                    + escapeSql(userId) + "' where cf.datastatusid ='0' ORDER BY cf.showorder asc");
    String sql = sb.toString();

    RowSet rs = DbOper.executeQuery(sql);

    while (rs.next()) {
      Map map = new HashMap();
      String sheetId = rs.getString("sheetId");
      String commonIconPath = rs.getString("commonIconPath");
      String commonName = rs.getString("commonName");
      String showorder = rs.getString("showorder");
      map.put("sheetId", sheetId);
      map.put("commonIconPath", commonIconPath);
      map.put("commonName", commonName);
      map.put("showorder", showorder);
      list.add(map);
    }
    return list;
  }

  /**
   * 常用管理删除后修改showorder
   */
  public static void updateOrder(Object[] arr, String userid)
      throws SQLException {
    List<String> list = new ArrayList<String>();
    for (Object obj : arr) {
      if ((obj != null) && (obj instanceof Map)) {
        Map map = (Map) obj;
        // Only entries whose id is longer than 10 characters produce an update, and an entry
        // without an id throws; rows with status 2 are left unchanged.
        if (map.get("id").toString().length() > 10) {
          // The value under "paixu" becomes the new showorder for that user and commonid.
          String sql = "update jxd7_xt_commFunctionMenu_User set showorder = '"
              + escapeSql(map.get("paixu"))
              + "' where userid = '"
              + escapeSql(userid)
              + "' and commonid = '" + escapeSql(map.get("id")) + "' and dataStatusid <>2";
          list.add(sql);
        }
      }
    }
    // The statements are collected first and passed together as one list.
    DbOper.executeNonQuery(list);
  }

  /**
   * 常用删除时修改状态
   */
  public static void delData(String commonid, String userid)
      throws SQLException {
    // 修改状态和showorder
    String sql = "update jxd7_xt_commFunctionMenu_User set dataStatusId = 2,showorder = 30000 where userid = '"
        + escapeSql(userid) + "' and commonid = '" + escapeSql(commonid) + "'";
    // Status 2 drops the row from commonData and commondrag and makes it appear in commonadd, and
    // showorder 30000 takes it out of the user's ordering.
    DbOper.executeNonQuery(sql);
  }

  /**
   * 获取常用添加列表
   * 
   * @throws SQLException
   * @throws ParseException
   */
  public static List commonadd(String userId) throws SQLException,
      ParseException {
    List list = new ArrayList();
    StringBuffer sb = new StringBuffer();
    // Lists status-2 rows sorted by the menu's own showorder descending; the returned showorder is
    // the menu's value, not the user row's.
    sb
        .append(
            "select cm.sheetId,cm.commonIconPath,cm.commonName,cm.showorder from (")
        .append(
            "select * from JXD7_XT_COMMONFUNCTIONMENU m where m.COMMONPARENTID is null and m.dataStatusId = 0 and EXISTS ")
        .append(
            "(select 1 from JXD7_XT_USERROLE ur,JXD7_XT_COMMFUNCTIONMENU_ROLES mr where ur.roleid=mr.roleid AND ur.userid='"
                + escapeSql(userId) + "' and mr.COMMONID =m.sheetid))").append(
                "cm INNER JOIN jxd7_xt_commFunctionMenu_User cf on cm.sheetid=cf.commonid and cf.userid = '"
                    + escapeSql(userId) + "' where cf.datastatusid ='2' ORDER BY cm.showorder desc");

    String sql = sb.toString();

    RowSet rs = DbOper.executeQuery(sql);

    while (rs.next()) {
      Map map = new HashMap();
      String sheetId = rs.getString("sheetId");
      String commonIconPath = rs.getString("commonIconPath");
      String commonName = rs.getString("commonName");
      String showorder = rs.getString("showorder");
      map.put("sheetId", sheetId);
      map.put("commonIconPath", commonIconPath);
      map.put("commonName", commonName);
      map.put("showorder", showorder);
      list.add(map);
    }
    return list;
  }

  /**
   * 添加常用
   * 
   * @throws Exception
   */
  public static void commonReadd(String commonid, String userid)
      throws SQLException, Exception {
    int showorder = 10000;
    GetSqlDao getSqlDao = Factory.getDao("defaultds", GetSqlDao.class);
    // As above, the last returned showorder is kept, or 10000 when there is none; it is then
    // incremented, so a returned 5 gives the re-added row 6.
    String sqlorder = getSqlDao.getOpenShowOrderSql(userid, 1);
    RowSet rs = DbOper.executeQuery(sqlorder);
    while (rs.next()) {
      showorder = rs.getInt("showorder");
    }
    showorder++;

    String sql = "update jxd7_xt_commFunctionMenu_User set dataStatusId = 0,showorder ="
        + showorder
        + " where userid = '"
        + escapeSql(userid)
        + "' and commonid = '"
        + escapeSql(commonid)
        + "'";
    // Sets the row back to status 0, so it leaves the commonadd list and shows again in
    // commonData.
    DbOper.executeNonQuery(sql);
  }

  /**
   * 获得常用功能下级url
   */
  public static Map childCommonData(String parentid, String userid)
      throws SQLException {

    System.out.println("c开始：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    StringBuffer sb = new StringBuffer();
    // Unlike the top-level queries, children are matched only by parent id and role, with no
    // dataStatusId condition.
    sb
        .append("select * from JXD7_XT_COMMONFUNCTIONMENU m where m.COMMONPARENTID='"
            + escapeSql(parentid) + "' and EXISTS ");
    sb
        .append("(select 1 from JXD7_XT_USERROLE ur,JXD7_XT_COMMFUNCTIONMENU_ROLES mr where ur.roleid=mr.roleid AND ur.userid='"
                + escapeSql(userid) + "' and mr.COMMONID =m.sheetid )order by m.showorder asc");
    String sql = sb.toString();
    RowSet rs = DbOper.executeQuery(sql);
    Map map = new HashMap();
    // The first child writes keys prefixed "one" and every later child writes the same "two" keys,
    // so children X, Y, Z leave X under "one" and Z under "two".
    String m = "one";
    while (rs.next()) {
      String childUrl = rs.getString("COMMONURL");
      String childName = rs.getString("COMMONNAME");
      map.put(m + "childUrl", childUrl);
      map.put(m + "childName", childName);
      m = "two";
    }
    System.out.println("c结束：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    return map;
  }
}
