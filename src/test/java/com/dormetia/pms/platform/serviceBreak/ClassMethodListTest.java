/*
 * Tests the Invoke method list in its three modes, chosen by the blockorwhite value TestServer
 * writes: 1 refuses methods marked black, 2 admits only methods marked white, and no value checks
 * nothing. record adds a method to the list through ClassMethodDao when it is missing and returns
 * its SHEETID, which updateToBlack and updateToWhite take to change a method's status.
 */
package com.dormetia.pms.platform.serviceBreak;

import static org.junit.Assert.assertEquals;

import com.dormetia.TestServer;
import com.dormetia.pms.platform.serviceBreak.dao.ClassMethodDao;
import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;
import com.dormetia.pms.platform.serviceBreak.service.ClassMethodService;

import org.junit.Test;

public class ClassMethodListTest
{
	private static final String TOOL = "com.dormetia.pms.platform.tool.StringTool";
	private static final String SERVICE = "com.dormetia.pms.platform.serviceBreak.service.ClassMethodService";
	private static final String SIGN_IN = "com.dormetia.pms.logoffservice.SignIn";

	/**
	 * 管理员的配置：方法不在表中时先记录，返回其SHEETID
	 */
	private static String record(String className, String methodName) throws Exception
	{
		ClassMethodDao dao = new ClassMethodDao();
		ClassMethodPo po = dao.getByName(className, methodName);
		if (po == null)
		{
			po = new ClassMethodPo();
			po.setClassName(className);
			po.setMethodName(methodName);
			dao.save(po);
		}
		return po.getSheetId();
	}

	@Test
	public void blackListRefusesMethodsSetBlack() throws Exception
	{
		// The first call runs the method and leaves it recorded in the table with status 0.
		TestServer.start("1");
		TestServer.Client admin = TestServer.signIn("admin");
		assertEquals("{\"success\":true,\"value\":false,\"msg\":null}", admin.invoke(TOOL + "&_m=isEmpty", "x"));
		ClassMethodPo recorded = new ClassMethodDao().getByName(TOOL, "isEmpty");
		assertEquals(0, recorded.getStatus());

		assertEquals("{\"success\":true,\"value\":true,\"msg\":null}",
				admin.invoke(SERVICE + ".updateToBlack", "[\"" + recorded.getSheetId() + "\"]"));
		String refused = "{\"success\":false,\"value\":null,\"msg\":\"你没有调用此方法的权限！此方法已被设为黑名单。\"}";
		assertEquals(refused, admin.invoke(TOOL + "&_m=isEmpty", "x"));
		// Both call forms, the _m parameter and the dotted name, are refused, while another method
		// of the same class still runs.
		assertEquals(refused, admin.invoke(TOOL + ".isEmpty", "x"));
		assertEquals("{\"success\":true,\"value\":\"x\",\"msg\":null}", admin.invoke(TOOL + ".escapeHtml", "x"));
	}

	@Test
	public void whiteListLetsOnlyWhiteMethodsThrough() throws Exception
	{
		TestServer.start("2");
		// signIn and updateToWhite are set white directly before anyone signs in, since under mode
		// 2 every other method is refused.
		ClassMethodService.updateToWhite(new String[] { record(SIGN_IN, "signIn"), record(SERVICE, "updateToWhite") });
		TestServer.Client admin = TestServer.signIn("admin");
		assertEquals("{\"success\":false,\"value\":null,\"msg\":\"你没有调用此方法的权限！此方法未被设为白名单。\"}",
				admin.invoke(TOOL + ".toUtf8String", "a b"));

		admin.invoke(SERVICE + ".updateToWhite", "[\"" + record(TOOL, "toUtf8String") + "\"]");
		assertEquals("{\"success\":true,\"value\":\"a%20b\",\"msg\":null}", admin.invoke(TOOL + ".toUtf8String", "a b"));
	}

	@Test
	public void noListChecksNothing() throws Exception
	{
		TestServer.start(null);
		// The black mark is stored but ignored without a mode; the argument is JSON text holding
		// the string ["a"], which strToArray turns into a one-item array.
		ClassMethodService.updateToBlack(new String[] { record(TOOL, "strToArray") });
		TestServer.Client browser = TestServer.signIn("carol");
		assertEquals("{\"success\":true,\"value\":[\"a\"],\"msg\":null}", browser.invoke(TOOL + ".strToArray", "\"[\\\"a\\\"]\""));
	}
}
