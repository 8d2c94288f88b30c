package com.dormetia.hussar.core.base72;

import static org.junit.Assert.assertEquals;

import com.dormetia.TestServer;
import com.dormetia.pms.platform.data.DbOper;

import org.junit.Before;
import org.junit.Test;

public class GlobalSqlTest
{
	private static final String GLOBAL_SQL = "com.dormetia.hussar.core.base72.GlobalSql.";

	private TestServer.Client browser;

	@Before
	public void signIn() throws Exception
	{
		TestServer.start(null);
		browser = TestServer.signIn("fay");
	}

	private String query(String param) throws Exception
	{
		return browser.invoke(GLOBAL_SQL + "getQuerySql&_blind=true", param);
	}

	@Test
	public void conditionsFromPropertiesWithUnfilledOnesLeftOut() throws Exception
	{
		assertEquals("COMMONNAME like '[name]%';SHOWORDER >= [minOrder]",
				browser.invoke(GLOBAL_SQL + "getSql&_sender=page&_blind=true", "commonFunctionMenu"));
		assertEquals("{\"success\":true,\"value\":\"COMMONNAME like \\u0027O\\u0027\\u0027Neil%\\u0027\",\"msg\":null}",
				query("{\"id\":\"commonFunctionMenu\",\"[name]\":\"O'Neil\"}"));
		assertEquals("{\"success\":true,\"value\":\"COMMONNAME like \\u0027a%\\u0027 and SHOWORDER \\u003e\\u003d 5\",\"msg\":null}",
				query("{\"id\":\"commonFunctionMenu\",\"[name]\":\"a\",\"[minOrder]\":5}"));
		assertEquals("{\"success\":false,\"value\":null,\"msg\":\"未指明的列表过滤条件来源！\"}", query("{\"[name]\":\"a\"}"));
	}

	@Test
	public void buttonConditionsComeFromCellAction() throws Exception
	{
		DbOper.executeNonQuery("insert into JXD7_PM_CELLACTION values ('F93A3098-DE92-48E1-841A-2193724032FF',"
				+ " '55A8F334-A891-FFDD-2914-A81369CC2754', 'FORM1', 'CELL9', '1', ?)",
				new Object[] { "[\"skipped\", \"A = [a]\", \"B in ([b])\", \"C = [c]\", \"D = '[USERCODE]'\"]" });
		assertEquals("A = 1 and B in ('x',2) and D = 'fay'", browser.invoke(GLOBAL_SQL + "getQuerySql&_sender=page&_blind=true",
				"{\"id\":\"FORM1BB549C9D8B404F57CC080B04606A0815CELL9\",\"[a]\":1,\"[b]\":[\"x\",2]}"));
	}
}
