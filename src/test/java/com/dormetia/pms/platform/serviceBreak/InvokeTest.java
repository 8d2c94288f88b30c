/*
 * Tests the Invoke endpoint end to end: calls are refused before sign-in, answer a JSON envelope
 * of success, value and msg afterwards, and change behaviour with flags appended to the call name.
 */
package com.dormetia.pms.platform.serviceBreak;

import static org.junit.Assert.assertEquals;

import com.dormetia.TestServer;

import org.junit.Before;
import org.junit.Test;

public class InvokeTest
{
	private static final String SIGN_IN = "com.dormetia.pms.logoffservice.SignIn.signIn";
	private static final String REPLACE = "com.dormetia.pms.platform.tool.StringTool.replaceKeyWord";

	@Before
	public void start() throws Exception
	{
		TestServer.start(null);
	}

	@Test
	public void callAnswersItsValueOnlyAfterSignIn() throws Exception
	{
		TestServer.Client browser = new TestServer.Client();
		assertEquals("{\"success\":false,\"value\":null,\"msg\":\"您还没有登录或者登录超时,请重新登录！\"}",
				browser.invoke(REPLACE, "hi [USERCODE]"));
		assertEquals("{\"success\":true,\"value\":\"alice\",\"msg\":null}", browser.invoke(SIGN_IN, "alice"));
		assertEquals("{\"success\":true,\"value\":\"hi alice\",\"msg\":null}", browser.invoke(REPLACE, "hi [USERCODE]"));
		String escape = "com.dormetia.pms.platform.tool.StringTool.escapeHtml&_sender=page";
		// With _sender=page the bare value comes back as text/plain; [USERCODE] in a parameter
		// becomes the user's code unless _rk=false.
		assertEquals("[USERCODE]", browser.invoke(escape + "&_rk=false", "[USERCODE]"));
		assertEquals("alice", browser.invoke(escape, "[USERCODE]"));
		assertEquals("text/plain;charset=utf-8", browser.answer.getContentType());
		// _nr=1 leaves the response body empty.
		assertEquals("", browser.invoke(REPLACE + "&_nr=1", "x"));
		// DbOper is refused this way even for a signed-in user.
		assertEquals("{\"success\":false,\"value\":null,\"msg\":\"你没有调用此方法的权限！\"}",
				browser.invoke("com.dormetia.pms.platform.data.DbOper.executeNonQuery", "drop table JXD7_XT_LIMIT"));
	}

	@Test
	public void argumentsAreParsedFromJson() throws Exception
	{
		TestServer.Client browser = new TestServer.Client();
		browser.invoke(SIGN_IN, "bob");
		// JSON 对象为 Map，字符串参数按JSON文本传入
		assertEquals("{\"a\":[\"x\",1]}", browser.invoke("com.dormetia.pms.platform.tool.BeanTool.toJsonObject"
				+ "&_sender=page", "{\"a\":[\"x\",1]}"));
		// An empty user code is refused with a message instead of signing in.
		assertEquals("{\"success\":false,\"value\":null,\"msg\":\"用户编码不能为空！\"}", browser.invoke(SIGN_IN, ""));
	}
}
