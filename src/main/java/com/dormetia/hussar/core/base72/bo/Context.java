/*
 * Abstracts the current request: its parameters, cookies and headers, request-scoped and
 * session-scoped attributes by key, and the response's encoding, content type and written output.
 */
package com.dormetia.hussar.core.base72.bo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 请求上下文
 */
public interface Context
{
	String getParameter(String key);

	String getCookie(String key);

	Object getRequest(String key);

	void setRequest(String key, Object obj);

	Object getSession(String key);

	void setSession(String key, Object obj);

	void removeSession(String key);

	void setCharacterEncoding(String encoding) throws UnsupportedEncodingException;

	void setContentType(String contentType);

	void write(String content) throws IOException;

	String getHeader(String name);

	String getServerName();

	String getLocalAddr();
}
