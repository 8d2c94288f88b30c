/*
 * Wraps one servlet request and response, with their session and servlet context, behind the
 * Context interface so callers can read parameters, cookies, headers and scoped attributes and
 * write output. The three-argument constructor captures these objects and the response buffer
 * size. release() flushes any open writer and drops the references, after which the getters that
 * check request for null return empty values. Parameter reads can run a configurable regex screen
 * on values that contain a single quote, uploads are parsed with commons-fileupload, and files are
 * sent back as attachments with a filename encoding chosen by browser.
 */
package com.dormetia.pms.platform.base;

import com.dormetia.hussar.core.base72.Global;
import com.dormetia.hussar.core.base72.bo.Context;
import com.dormetia.pms.platform.form.model.FileBean;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.log4j.Logger;
import org.jfree.util.Log;

public class WebContext implements Context
{
	/**
	 * 日志记录器
	 */
	private Logger log = Logger.getLogger(WebContext.class);
	private ServletContext servletContext;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private HttpSession session;
	private PageContext pageContext;
	private JspWriter out;
	private PrintWriter writer;
	/**
	 * Snapshot taken at construction; later changes to the response buffer are not reflected here.
	 */
	private int bufferSize;
	/**
	 * Set once response.getWriter() has succeeded, so getWriter fetches the writer only one time.
	 */
	private boolean hasWrite;

	public WebContext()
	{

	}

	public WebContext(ServletContext servletContext, HttpServletRequest request,
			HttpServletResponse response) 
	{
		this.servletContext = servletContext;
		this.response = response;
		this.request = request;
		// The no-argument getSession() creates a session when none exists, so constructing a
		// WebContext always leaves a session on the request.
		this.session = request.getSession();
		this.bufferSize = response.getBufferSize();
		this.hasWrite = false;
	}

	public void release()
	{
		try
		{
			// Only one writer is flushed, with out taking precedence; a flush failure is swallowed
			// so the references below are still cleared.
			if (this.out != null)
			{
				this.out.flush();
			} else if (this.writer != null)
			{
				this.writer.flush();
			}
		} catch (IOException e)
		{

		}

		this.servletContext = null;

		this.request = null;

		this.response = null;

		this.session = null;

		this.pageContext = null;

		this.writer = null;
	}

	public int getBufferSize()
	{
		return this.bufferSize;
	}

	public String getContextPath()
	{
		if (this.request != null)
			return this.request.getContextPath();
		else
			return "";
	}

	public String getRemoteAddr()
	{
		if (this.request != null)
			return this.request.getRemoteAddr();
		else
			return "";
	}

	public PrintWriter getWriter() 
	{
		// If response.getWriter() throws, writer stays null and hasWrite stays false, so the next
		// call tries again.
		if (!this.hasWrite) {
			try{
				this.writer = response.getWriter();
				this.hasWrite = true;
			}catch (IOException e) {
			}
		}
		return this.writer;
	}

	public Map getParameter()
	{
		if (this.request != null)
			return this.request.getParameterMap();
		else
			return new HashMap();
	}

	public String getParameter(String key)
	{
		if (this.request != null) {
			String value = this.request.getParameter(key);
			// A "_blind" parameter equal to "true" in any case skips the check for every key read
			// from this request.
			String blind=request.getParameter("_blind");
			if("true".equalsIgnoreCase(blind))
				return value;//参数闭盲不进行检查
			
	        try{
	        	String defenseSQLInjection = Global.getConfig("defenseSQLInjection");
	            String reg = Global.getConfig("defenseSQLInjectionReg");
	            if(StringTool.isEmpty(reg)){
	            	reg = "(update|delete|insert|exec|drop|execute|or)\\s+";// 默认情况下是防sql注入update|delete|insert|exec|drop|execute|or
	            }
	            // The screen runs only when the defenseSQLInjection setting is "true"; an empty
	            // defenseSQLInjectionReg falls back to the built-in pattern.
	            if (!"true".equalsIgnoreCase(defenseSQLInjection)) {
	                return value;
	            }
	            // Values without a single quote are never matched, so "drop table" is returned as
	            // is while "x' or 1=1" goes on to the regex.
	            if (StringTool.isEmpty(value) || value.indexOf("'") == -1) {
	                return value;
	            }
	            Pattern pat = Pattern.compile(reg, Pattern.CASE_INSENSITIVE); // 忽略大小写
	            Matcher matcher = pat.matcher(value);
	            // Example: in "x' or 1=1" the case-insensitive pattern finds "or " at index 3, so
	            // a RuntimeException carrying the value and "or " is thrown.
	            if (matcher.find()) {
	                int start = matcher.start();
	                int end = matcher.end();
	                String str = value.substring(start, end);
	                Log.error("请求涉嫌sql注入：" + value + "\n" + str);
	                throw new RuntimeException("请求涉嫌sql注入:" + value + "\n" + str);
	            }
	            return value;
	        	
	        }catch (PatternSyntaxException e) {
	            e.printStackTrace();
	            return value;
	        }
			
			
		} else {
			return "";
		}
	}
	/**
	 * Stricter variant that ignores both the configuration and _blind: any single quote in a
	 * non-empty value throws, while null or empty values are returned as they are.
	 */
	public String getParameterNoQuotes(String key){
		if (this.request != null) {
			String value = this.request.getParameter(key);
			 if (StringTool.isEmpty(value) || value.indexOf("'") == -1) {
	                return value;
	            }
			throw new RuntimeException("请求涉嫌sql注入:" + value );
		} else {
			return "";
		}
		
	}
	
	@Override
    public String getCookie(String key)
	{
		// Returns "" for a null or empty key or when no cookie matches; otherwise the first cookie
		// with that name wins.
		String value = "";
		if (key != null && key.length() != 0)
		{
			Cookie[] cookies = this.request.getCookies();
			if (cookies != null)
			{
				for (int i = 0; i < cookies.length; i++)
				{
					if (key.equals(cookies[i].getName()))
					{
						value = cookies[i].getValue();
						break;
					}
				}
			}
		}
		return value;
	}

	public void setCookie(String key, String value)
	{
		if ((key == null) || (key.length() == 0)) {
			return;
		}
		// Every request cookie with the same name is updated and added to the response again; a
		// new cookie is created only when none matched.
		boolean old = false;

		Cookie[] cookies = this.request.getCookies();
		if (cookies != null)
		{
			for (int i = 0; i < cookies.length; i++)
			{
				if (key.equals(cookies[i].getName()))
				{
					cookies[i].setValue(value);
					response.addCookie(cookies[i]);
					old = true;
				}
			}
		}
		if (!old)
		{
			Cookie cookie = new Cookie(key, value);
			response.addCookie(cookie);
		}
	}

	public String getRealPath(String path)
	{
		String realPath;
		// A null or empty path resolves to the web application root.
		if ((path != null) && (path.length() != 0))
			realPath = this.servletContext.getRealPath(path);
		else
			realPath = this.servletContext.getRealPath("");
		return realPath;
	}

	public HttpServletRequest getRequest()
	{
		return this.request;
	}

	@Override
	public Object getRequest(String key)
	{
		return this.request.getAttribute(key);
	}

	public HttpServletResponse getResponse()
	{
		return this.response;
	}

	public HttpSession getSession()
	{
		return this.session;
	}

	public String getSessionId()
	{
		return this.session.getId();
	}

	@Override
	public Object getSession(String key)
	{
		return this.session.getAttribute(key);
	}

	@Override
	public void setRequest(String key, Object obj)
	{
		this.request.setAttribute(key, obj);
	}

	@Override
	public void setSession(String key, Object obj)
	{
		this.session.setAttribute(key, obj);
	}

	public void setSession(HttpSession session)
	{
		// Replaces the session used by getSessionId and by every key-based session method.
		this.session = session;
	}

	@Override
	public void removeSession(String key)
	{
		this.session.removeAttribute(key);
	}

	public ServletContext getServletContext()
	{
		return this.servletContext;
	}

	public Object getAttribute(String key)
	{
		// Looks in the servlet context, then the request, then the session; an application
		// attribute hides request and session attributes with the same key.
		if (this.servletContext.getAttribute(key) != null)
		{
			return this.servletContext.getAttribute(key);
		} else if (getRequest(key) != null)
		{
			return getRequest(key);
		} else if (getSession(key) != null)
		{
			return getSession(key);
		}
		return null;
	}

	public PageContext getPageContext()
	{
		return this.pageContext;
	}

	public List getDiskFileUploadFile(DiskFileUpload fu) throws Exception
	{
		List items = null;
		try
		{
			items = fu.parseRequest(request);
		} catch (FileUploadException exp)
		{
			exp.printStackTrace();
			String expMsg = exp.getMessage();
			// Messages that contain "size exceeds" or "extension of the file" become user-facing
			// texts; any other message is rethrown unchanged as a plain Exception.
			if (expMsg.indexOf("size exceeds") != -1)
			{
				expMsg = "上传的文件大小超出限制。";
			} else if (expMsg.indexOf("extension of the file") != -1)
			{
				expMsg = "所选择的文件类型不允许上传，请检查后再试！";
			}
			throw new Exception(expMsg);
		}
		return items;
	}

	public void writeFileToResponse(FileBean fileInfo) throws IOException
	{
		HttpServletResponse response = getResponse();
		InputStream in = fileInfo.getFileStream();

		// A null stream writes nothing and sets no headers.
		if (in != null)
		{

			// The whole file is buffered in memory so its exact length can go into Content-Length
			// before the body; the input stream is closed even if a read fails.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try
			{
				byte[] part = new byte[4096];
				for (int n; (n = in.read(part)) != -1;)
				{
					bytes.write(part, 0, n);
				}
			} finally
			{
				in.close();
			}
			byte[] buffer = bytes.toByteArray();
			int len = buffer.length;
			// 设置response的Header
			response.setContentType(fileInfo.getContentType());
			String agent = request.getHeader("User-Agent");
			if (agent != null)
			{
				agent = agent.toLowerCase();
			}
			String fileName = fileInfo.getFileName();
			// Takes the first branch when the lower-cased User-Agent contains "msie", or contains
			// "rv" but not "firefox".
			if (agent != null
					&& (agent.indexOf("msie") != -1 || agent.indexOf("rv") != -1 && agent.indexOf("firefox") == -1))
			{// ie的话
				fileName = StringTool.toUtf8String(fileInfo.getFileName());
			} else
			{
				// The name is URL-decoded as UTF-8 and its UTF-8 bytes are then reread as
				// ISO-8859-1, so each byte passes unchanged through the header's single-byte
				// encoding.
				fileName = (new String(URLDecoder.decode(fileInfo.getFileName(),"UTF-8").getBytes("UTF-8"),"ISO-8859-1"));// 非ie浏览器
			}
			response.setHeader("Content-Disposition", "attachment; filename=" + fileName);

			response.addHeader("Content-Length", "" + len);
			// Under the Servlet API, getOutputStream fails on a response whose writer was already
			// obtained, for example through getWriter() above.
			OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
			toClient.write(buffer);
			toClient.flush();
			toClient.close();
		}
	}

	@Override
	public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException
	{
		this.request.setCharacterEncoding(encoding);
	}

	@Override
	public void setContentType(String contentType) 
	{
		this.response.setContentType(contentType);
	}

	@Override
	public void write(String content) throws IOException 
	{
		// Calls response.getWriter() every time and bypasses the cached writer and the hasWrite
		// flag.
		this.response.getWriter().write(content);
	}

	@Override
	public String getHeader(String name) {
		return this.request.getHeader(name);
	}

	@Override
	public String getServerName() 
	{
		return this.request.getServerName(); 
	}

	@Override
	public String getLocalAddr()
	{
		return this.request.getLocalAddr();
	}

}
