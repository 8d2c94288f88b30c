/*
 * Starts the platform and wraps every request. init sets the web root, which loads the global
 * parameters, then builds the message center and loads its configuration. doFilter binds a request
 * context to the thread, runs the chain, writes any stored mobile response as JSON, and always
 * unbinds the context.
 */
package com.dormetia.pms.platform.base;

import com.dormetia.hussar.mobile.base.bo.MobileResponseBo;
import com.dormetia.pms.platform.base.messagecenter.MessageCenterDefaultImpl;
import com.dormetia.pms.platform.tool.BeanTool;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 平台启动及请求上下文过滤器：启动时设置web根路径、创建消息中心；每个请求绑定 WebContext
 */
public class ContextFilter implements Filter
{
	private ServletContext servletContext;

	public void init(FilterConfig filterConfig) throws ServletException
	{
		servletContext = filterConfig.getServletContext();
		// Must run first, because DbOper reads its connection settings from the parameters this
		// loads.
		Global.setPath(servletContext.getRealPath("/"));
		MessageCenter messageCenter = new MessageCenterDefaultImpl();
		messageCenter.loadConfiguration();
		Global.setMessageCenter(messageCenter);
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException
	{
		response.setCharacterEncoding("UTF-8");
		WebContext context = new WebContext(servletContext, (HttpServletRequest) request,
				(HttpServletResponse) response);
		Global.setContext(context);
		try
		{
			chain.doFilter(request, response);
			// 移动端请求的返回对象
			Object mobileResponse = context.getRequest(MobileResponseBo.class.getName());
			// Written after the chain, so the handlers have finished filling the response object.
			if (mobileResponse != null)
			{
				context.setContentType("application/json;charset=UTF-8");
				context.write(BeanTool.toJsonObject(mobileResponse));
			}
		} finally
		{
			context.release();
			// Cleared in finally, so a reused thread never sees this request's context, even when
			// the chain throws.
			Global.setContext(null);
		}
	}

	public void destroy()
	{
	}
}
