/*
 * Tests the portal common-function DAO through Invoke against seeded menus, role grants and an
 * order list. Users u1, u2 and u3 reach menus through roles R1 and R2. commonData is called before
 * the list is changed; updateOrder, delData and commonReadd change a user's list, commondrag reads
 * the shown entries and commonadd the removed ones, and childCommonData answers a menu's first and
 * last permitted children. Each test signs in its own user, so one test's changes do not reach
 * another's list.
 */
package com.garrafen.portal.commonFunction;

import static org.junit.Assert.assertEquals;

import com.dormetia.TestServer;
import com.dormetia.pms.platform.data.DbOper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class CommonFunctionDaoTest
{
	private static final String DAO = "com.garrafen.portal.commonFunction.CommonFunctionDao.";
	private static final String M1 = "MENU-0000-0001", M2 = "MENU-0000-0002", M3 = "MENU-0000-0003";

	@BeforeClass
	public static void rows() throws Exception
	{
		TestServer.start(null);
		// P_ORDER leads through ATTR_ORDER to APP_ORDER, whose filter keeps the two open orders;
		// M1 is dated three days back, the other menus today.
		DbOper.executeNonQuery(Arrays.asList(
				"create table if not exists PORTAL_ORDER (ID varchar(10), NAME varchar(20), STATE varchar(10))",
				"insert into PORTAL_ORDER values ('o1', 'a', 'open'), ('o2', 'b', 'done'), ('o3', 'c', 'open')",
				"insert into JXD7_PM_TABLE values ('T_ORDER', 'PORTAL_ORDER', null, 'ID', '[NAME]', null)",
				"insert into JXD7_PM_APP values ('APP_ORDER', '订单', 'T_ORDER', null, null, null, 'T.STATE = ''open''', null, null)",
				"insert into JXD7_PM_CELLATTRIBUTE values ('ATTR_ORDER', 'list', 'APP_ORDER')",
				"insert into JXD7_PM_PATTERNCELL values ('P_ORDER', 1, 43, 0, 0, '[\"ATTR_ORDER\"]')",
				"insert into JXD7_XT_COMMONFUNCTIONMENU values ('" + M1 + "', null, '订单', 'o.png', 'order.html', 'P_ORDER', 1, 0, dateadd(day, -3, current_date))",
				"insert into JXD7_XT_COMMONFUNCTIONMENU values ('" + M2 + "', null, '客户', 'c.png', 'customer.html', 'P_NONE', 2, 0, current_date)",
				"insert into JXD7_XT_COMMONFUNCTIONMENU values ('" + M3 + "', null, '合同', 'h.png', 'contract.html', 'P_NONE', 3, 0, current_date)",
				"insert into JXD7_XT_COMMONFUNCTIONMENU values ('MENU-0000-0011', '" + M1 + "', '新订单', null, 'new.html', null, 1, 0, current_date)",
				"insert into JXD7_XT_COMMONFUNCTIONMENU values ('MENU-0000-0012', '" + M1 + "', '订单查询', null, 'query.html', null, 2, 0, current_date)",
				"insert into JXD7_XT_COMMONFUNCTIONMENU values ('MENU-0000-0013', '" + M1 + "', '订单统计', null, 'stat.html', null, 3, 0, current_date)",
				"insert into JXD7_XT_USERROLE values ('u1', 'R1'), ('u2', 'R2')",
				"insert into JXD7_XT_COMMFUNCTIONMENU_ROLES values ('" + M1 + "', 'R1'), ('" + M2 + "', 'R1'), ('" + M1
						+ "', 'R2'), ('" + M2 + "', 'R2'), ('" + M3 + "', 'R2'), ('MENU-0000-0011', 'R2'), ('MENU-0000-0012', 'R2')"));
	}

	/**
	 * Gson reads JSON numbers inside a Map as Double, hence 0.0 and 2.0 in the assertions.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(String json)
	{
		return (List<Map<String, Object>>) new Gson().fromJson(json, Map.class).get("value");
	}

	private static List<Object> column(List<Map<String, Object>> rows, String key)
	{
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> row : rows)
		{
			values.add(row.get(key));
		}
		return values;
	}

	@Test
	public void myCommonFunctionsPutNewlyPermittedMenusFirst() throws Exception
	{
		TestServer.Client u1 = TestServer.signIn("u1");
		// [USERCODE] is replaced by u1 before commonData runs.
		List<Map<String, Object>> rows = list(u1.invoke(DAO + "commonData", "[USERCODE]"));
		// M2, dated today, comes before M1, dated three days back; timeCha gives those day
		// differences 0 and 3, and waitCount counts M1's two open orders and 0 for P_NONE.
		assertEquals(Arrays.asList(M2, M1), column(rows, "sheetId"));
		assertEquals(Arrays.asList(0.0, 2.0), column(rows, "waitCount"));
		assertEquals(Arrays.asList(0.0, 3.0), column(rows, "timeCha"));

		// Moving R1's grant from M2 to M3 shows up in u1's list on the next commonData call.
		DbOper.executeNonQuery("update JXD7_XT_COMMFUNCTIONMENU_ROLES set COMMONID = ? where COMMONID = ? and ROLEID = 'R1'",
				new Object[] { M3, M2 });
		assertEquals(Arrays.asList(M3, M1), column(list(u1.invoke(DAO + "commonData", "u1")), "sheetId"));
	}

	@Test
	public void arrangeSavesTheNewOrder() throws Exception
	{
		TestServer.Client u2 = TestServer.signIn("u2");
		u2.invoke(DAO + "commonData", "u2");
		// The entry with id short is not one of u2's menus and leaves the result unchanged; paixu
		// values come back as showorder strings.
		u2.invoke(DAO + "updateOrder", "[{\"id\":\"" + M1 + "\",\"paixu\":1},{\"id\":\"" + M2 + "\",\"paixu\":2},{\"id\":\""
				+ M3 + "\",\"paixu\":3},{\"id\":\"short\",\"paixu\":0}]", "u2");
		List<Map<String, Object>> rows = list(u2.invoke(DAO + "commondrag", "u2"));
		assertEquals(Arrays.asList(M1, M2, M3), column(rows, "sheetId"));
		assertEquals(Arrays.asList("1", "2", "3"), column(rows, "showorder"));
	}

	@Test
	public void removedFunctionComesBackLast() throws Exception
	{
		TestServer.Client u3 = TestServer.signIn("u3");
		DbOper.executeNonQuery("insert into JXD7_XT_USERROLE values ('u3', 'R2')");
		u3.invoke(DAO + "commonData", "u3");
		// Removing M3 moves it from the shown list to the commonadd list; commonReadd then puts it
		// back at the end, not in its old place.
		u3.invoke(DAO + "delData", M3, "u3");
		assertEquals(Arrays.asList(M2, M1), column(list(u3.invoke(DAO + "commondrag", "u3")), "sheetId"));
		assertEquals(Arrays.asList(M3), column(list(u3.invoke(DAO + "commonadd", "u3")), "sheetId"));

		u3.invoke(DAO + "commonReadd", M3, "u3");
		assertEquals(Arrays.asList(M2, M1, M3), column(list(u3.invoke(DAO + "commondrag", "u3")), "sheetId"));
		assertEquals(0, list(u3.invoke(DAO + "commonadd", "u3")).size());
	}

	@Test
	public void childLinksAnswerFirstAndLastPermittedChild() throws Exception
	{
		// M1 has three children but R2 holds only the first two, so first and last permitted are
		// 新订单 and 订单查询, and 订单统计 is left out.
		String json = TestServer.signIn("u2").invoke(DAO + "childCommonData", M1, "u2");
		assertEquals("{\"success\":true,\"value\":{\"twochildUrl\":\"query.html\",\"onechildName\":\"新订单\","
				+ "\"onechildUrl\":\"new.html\",\"twochildName\":\"订单查询\"},\"msg\":null}", json);
	}
}
