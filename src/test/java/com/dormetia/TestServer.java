/*
 * Test harness that runs the webapp in-process on Jetty and drives it over HTTP. start builds a
 * temporary web root from the real web.xml and globalSql.properties plus a generated
 * global.properties that points at a named in-memory H2 database, and keeps the running server
 * when the requested list mode is unchanged. Client keeps one session cookie per simulated
 * browser, and signIn returns a client already signed in through the Invoke endpoint.
 */
package com.dormetia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试用：在本机回环地址的空闲端口上启动本webapp（同一内存数据库），可指定黑白名单模式
 */
public class TestServer
{
	private static Server server;
	private static String started;
	public static String base;
	public static WebAppContext context;

	public static void start(String blockorwhite) throws Exception
	{
		// String.valueOf turns null into "null", the same form stored in started, so a null mode
		// can be compared as well.
		if (server != null && String.valueOf(blockorwhite).equals(started))
		{
			return;
		}
		if (server != null)
		{
			server.stop();
		}
		File root = Files.createTempDirectory("portal").toFile();
		File webInf = new File(root, "WEB-INF");
		webInf.mkdirs();
		for (String name : new String[] { "web.xml", "globalSql.properties" })
		{
			Files.copy(new File("src/main/webapp/WEB-INF/" + name).toPath(), new File(webInf, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		FileWriter config = new FileWriter(new File(webInf, "global.properties"));
		// The blockorwhite key is written only when a mode is given; DB_CLOSE_DELAY=-1 keeps the
		// named in-memory database open while the JVM runs, so rows tests insert stay visible to
		// later tests and to a restarted server.
		config.write("debug=false\ndefenseSQLInjection=true\n" + (blockorwhite == null ? "" : "blockorwhite=" + blockorwhite + "\n")
				+ "defaultds.url=jdbc:h2:mem:portal;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'\n"
				+ "defaultds.user=sa\ndefaultds.password=\n");
		config.close();
		// Port 0 asks for any free port on the loopback address; the port actually bound is read
		// back into base after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		context = new WebAppContext(root.getPath(), "/");
		// Parent-first loading makes the webapp use the test classpath's classes, so static state
		// reached by the tests directly, such as DbOper or Global, is the same the server uses.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		started = String.valueOf(blockorwhite);
	}

	/**
	 * 以该用户登录的浏览器
	 */
	public static Client signIn(String userCode) throws Exception
	{
		Client browser = new Client();
		browser.invoke("com.dormetia.pms.logoffservice.SignIn.signIn", userCode);
		return browser;
	}

	/**
	 * 一个浏览器（或手机）：保持自己的会话cookie
	 */
	public static class Client
	{
		public String cookie;
		public String userAgent;
		public int status;
		public HttpURLConnection answer;

		public String get(String path) throws Exception
		{
			return send(path, null, null);
		}

		/**
		 * 调用 Invoke：参数为 _c 之后的名值对，依次为 _p0.._pn
		 */
		public String invoke(String call, String... params) throws Exception
		{
			// call is appended unencoded, so flags such as &_sender=page can ride on it; each
			// parameter is URL-encoded and numbered _p0, _p1 and so on.
			StringBuilder query = new StringBuilder("/Invoke?_c=" + call);
			for (int i = 0; i < params.length; i++)
			{
				query.append("&_p" + i + "=" + URLEncoder.encode(params[i], "UTF-8"));
			}
			return get(query.toString());
		}

		public String send(String path, String contentType, byte[] body) throws Exception
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
			if (cookie != null)
			{
				conn.setRequestProperty("Cookie", cookie);
			}
			if (userAgent != null)
			{
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (body != null)
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			status = conn.getResponseCode();
			answer = conn;
			String setCookie = conn.getHeaderField("Set-Cookie");
			// Only a JSESSIONID cookie is captured, cut at the first ';'; any other cookie has to
			// be added to cookie by the test.
			if (setCookie != null && setCookie.startsWith("JSESSIONID"))
			{
				cookie = setCookie.split(";")[0];
			}
			// Statuses of 400 and above are read from the error stream, which may be null; status
			// and the UTF-8 body are then both available to assertions.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;)
			{
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}
}
