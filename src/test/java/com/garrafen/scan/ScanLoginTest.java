/*
 * Tests scan-to-sign-in end to end: the PC fetches a uuid and polls it, a signed-in phone confirms
 * that uuid, then the PC's poll succeeds.
 */
package com.garrafen.scan;

import static org.junit.Assert.assertEquals;

import com.dormetia.TestServer;

import com.google.gson.Gson;

import java.util.Map;

import org.junit.Test;

public class ScanLoginTest
{
	private static final String SCAN = "com.garrafen.scan.ScanMobile.ScanLogin&_nr=1";

	@Test
	public void pcIsSignedInAsThePhoneUserOnceThePhoneConfirms() throws Exception
	{
		TestServer.start(null);
		TestServer.Client pc = new TestServer.Client();
		String uuid = (String) new Gson().fromJson(pc.get("/ScanServlet"), Map.class).get("uuid");
		assertEquals("{\"success\":false}", pc.get("/ScanServlet?uuid=" + uuid));

		TestServer.Client phone = TestServer.signIn("dave");
		// An unknown uuid is rejected before the real one is confirmed.
		assertEquals("{\"msg\":\"二维码无效，请刷新后重新扫描\"}", phone.invoke(SCAN, "{\"url\":\"/\",\"uuid\":\"made-up\"}"));
		assertEquals("{\"msg\":\"登陆成功\"}", phone.invoke(SCAN, "{\"url\":\"/\",\"uuid\":\"" + uuid + "\"}"));
		// Confirming the same uuid again returns a different message, so each uuid confirms once.
		assertEquals("{\"msg\":\"二维码已被确认\"}", phone.invoke(SCAN, "{\"url\":\"/\",\"uuid\":\"" + uuid + "\"}"));

		assertEquals("{\"success\":true}", pc.get("/ScanServlet?uuid=" + uuid));
		// Expanding [USERCODE] in the PC's session yields "dave", showing the PC now acts as the
		// phone user.
		assertEquals("dave", pc.invoke("com.dormetia.pms.platform.tool.StringTool.replaceKeyWord&_sender=page", "[USERCODE]"));
	}
}
