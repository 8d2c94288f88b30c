/*
 * Runs WebContext inside real requests: the public static probe methods here are called by name
 * through the Invoke endpoint, so Global.getContext returns the context of that request. Tests
 * cover the quote check on parameters, cookies and attributes carried to the next request, file
 * download headers and multipart upload parsing.
 */
package com.dormetia.pms.platform.base;

import static org.junit.Assert.assertEquals;

import com.dormetia.TestServer;
import com.dormetia.hussar.core.base72.Global;
import com.dormetia.pms.platform.form.model.FileBean;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.junit.Before;
import org.junit.Test;

/**
 * 经 Invoke 在真实请求中调用 WebContext
 */
public class WebContextTest
{
	private static final String PROBE = "com.dormetia.pms.platform.base.WebContextTest.";

	private TestServer.Client browser;

	private static WebContext context()
	{
		return (WebContext) Global.getContext();
	}

	/**
	 * Returns the value the request carried before setting the new one, so the next call shows
	 * whether the browser sent the cookie back.
	 */
	public static String cookie(String key, String value)
	{
		String old = context().getCookie(key);
		context().setCookie(key, value);
		return old;
	}

	public static String attributes(String value)
	{
		// Session b and request a are read before being written, then a is read again through
		// getAttribute, so one call shows what survived from the previous request and what the
		// current one sees.
		String old = context().getSession("b") + "," + context().getRequest("a");
		context().setRequest("a", value);
		context().setSession("b", value);
		return old + "," + context().getAttribute("a");
	}

	public static void download(String name) throws Exception
	{
		// Two concatenated streams check that the whole input, not only its first part, reaches
		// the response.
		context().writeFileToResponse(new FileBean(new SequenceInputStream(new ByteArrayInputStream("年报".getBytes("UTF-8")),
				new ByteArrayInputStream("内容".getBytes("UTF-8"))), "text/plain", name));
	}

	public static List<String> upload() throws Exception
	{
		List<String> fields = new ArrayList<String>();
		// Each item is cast to FileItem and reported as field name and UTF-8 text joined by a
		// colon.
		for (Object item : context().getDiskFileUploadFile(new DiskFileUpload()))
		{
			fields.add(((FileItem) item).getFieldName() + ":" + ((FileItem) item).getString("UTF-8"));
		}
		return fields;
	}

	@Before
	public void signIn() throws Exception
	{
		TestServer.start(null);
		browser = TestServer.signIn("erin");
	}

	@Test
	public void parameterWithSuspectedInjectionIsRefused() throws Exception
	{
		String escape = "com.dormetia.pms.platform.tool.StringTool.escapeHtml&_sender=page";
		assertEquals("it&#39;s", browser.invoke(escape, "it's"));
		// With defenseSQLInjection on, text with a quote followed by or 1=1 is refused with status
		// 500 while plain it's passes; _blind=true lets the same text through for that call.
		browser.invoke(escape, "x' or 1=1");
		assertEquals(500, browser.status);
		assertEquals("x&#39; or 1=1", browser.invoke(escape + "&_blind=true", "x' or 1=1"));
	}

	@Test
	public void cookiesAndSessionAttributesReachTheNextRequest() throws Exception
	{
		// The first call sees no theme cookie and returns empty text; the test adds the cookie
		// itself because Client keeps only JSESSIONID.
		assertEquals("", browser.invoke(PROBE + "cookie&_sender=page", "theme", "blue"));
		assertEquals("theme=blue", browser.answer.getHeaderField("Set-Cookie"));
		browser.cookie += "; theme=blue";
		assertEquals("blue", browser.invoke(PROBE + "cookie&_sender=page", "theme", "red"));
		assertEquals("theme=red", browser.answer.getHeaderField("Set-Cookie"));

		// First call: session b and request a are unset, giving null,null, and getAttribute sees
		// the just-set 1. Second call: the session kept 1 but the request value did not, giving
		// 1,null,2.
		assertEquals("null,null,1", browser.invoke(PROBE + "attributes&_sender=page", "1"));
		assertEquals("1,null,2", browser.invoke(PROBE + "attributes&_sender=page", "2"));
	}

	@Test
	public void fileIsDownloadedAndUploadIsParsed() throws Exception
	{
		// With an MSIE user agent the test expects the file name in UTF-8 URL-encoded form, 年报.txt
		// becoming %E5%B9%B4%E6%8A%A5.txt, and the body to be the plain file content.
		browser.userAgent = "Mozilla/5.0 (compatible; MSIE 10.0)";
		assertEquals("年报内容", browser.invoke(PROBE + "download&_nr=1", "年报.txt"));
		assertEquals("attachment; filename=%E5%B9%B4%E6%8A%A5.txt", browser.answer.getHeaderField("Content-Disposition"));

		// A hand-built multipart body with boundary XX holds one file part and one plain field;
		// both come back in body order.
		String body = "--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\n你好\r\n"
				+ "--XX\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n--XX--\r\n";
		assertEquals("{\"success\":true,\"value\":[\"file:你好\",\"note:hi\"],\"msg\":null}", browser.send(
				"/Invoke?_c=" + PROBE + "upload", "multipart/form-data; boundary=XX", body.getBytes("UTF-8")));
	}
}
