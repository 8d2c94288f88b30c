package com.dormetia.pms.platform.serviceBreak;

import com.dormetia.hussar.core.base72.Const;
import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.hussar.core.base72.Global;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;
import com.dormetia.pms.platform.serviceBreak.service.IClassMethodCacheService;
import com.dormetia.pms.platform.serviceBreak.service.IClassMethodService;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 根据请求参数（_c 类名、_m 方法名、_p0.._pn 参数）反射调用指定类的方法，并返回调用结果。
 */
public class Invoke extends HttpServlet {

	private static final long serialVersionUID = 7050627681287776609L;

	private static final Logger m_logger = Logger.getLogger(Invoke.class);

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 *
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.doPost(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to
	 * post.
	 *
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		Map paramList = new HashMap();
		String paramName;

		Enumeration paramNames = request.getParameterNames();
		for (; paramNames.hasMoreElements();) {
			paramName = (String) paramNames.nextElement();
			if (paramName.startsWith("_p")) {
				paramList.put(paramName,
						Global.getContext().getParameter(paramName));
			}
		}

		int argSize = paramList.size();

		// 将request中的参数放入数组中
		String replaceKeyWord = request.getParameter("_rk");
		String param = null;
		Class[] parTypes = new Class[argSize];
		Object[] args = new Object[argSize];
		for (int j = 0; j < argSize; j++) {
			parTypes[j] = String.class;
			param = (String) paramList.get("_p" + j);

			if (replaceKeyWord == null
					|| replaceKeyWord.equalsIgnoreCase("true")) {
				param = StringTool.replaceKeyWord(param);
			}

			args[j] = BeanTool.parse(param);
		}

		// 构造返回结果
		JsTransObject jto = new JsTransObject();

		// 构建了函数的参数，调用函数
		String _c = request.getParameter("_c");
		String _m = request.getParameter("_m");
		String _nr = request.getParameter("_nr");
		// 未传 _m 时，_c 为“类名.方法名”
		String methodName = null;
		String className = null;
		if (_m == null || _m.length() == 0) {
			if (_c != null && _c.length() != 0) {
				int index = _c.lastIndexOf(".");
				if (index >= 0) {
					className = _c.substring(0, index);
					methodName = _c.substring(index + 1);
				}
			}
		} else {
			className = _c;
			methodName = _m;
		}

		try {
			// 全局权限验证 begin
			if (className == null) {
				throw new Exception("未指定调用方法的路径！");
			}
			if (!(className.startsWith("com.dormetia.pms.logoffservice")
					|| "com.dormetia.pms.platform.organize.User".equals(className)
					|| ("com.dormetia.pms.platform.form.service.FormInstance"
							.equals(className) && "close".equals(methodName))
					|| ("com.dormetia.pms.platform.form.service.cell.Tree"
							.equals(className) && "getChildNodeArray"
								.equals(methodName))
					|| ("com.dormetia.pms.platform.form.service.minicell.MiniTree"
							.equals(className) && "getChildNodeList"
								.equals(methodName))
					|| ("com.dormetia.pms.platform.form.service.cell.Upload"
							.equals(className) && "show".equals(methodName))
					|| "com.dormetia.pms.platform.tool.Base64".equals(className)
					|| ("com.dormetia.hussar.mobile.resouces.services.ResServices"
							.equals(className) && "downLoadFile"
								.equals(methodName)) || ("com.dormetia.hussar.mobile.form.services.ServerMethod"
						.equals(className) && "saveFile".equals(methodName)))) {
				User curUser = User.getCurrentUser();
				if (curUser == null) {
					throw new Exception("您还没有登录或者登录超时,请重新登录！");
				}
			}
			if ("com.dormetia.pms.platform.data.DbOper".equals(className)){
				throw new Exception("你没有调用此方法的权限！");
			}
			// 全局权限验证 end

			// 是否在黑名单中，如果在，抛出异常
			String blockorwhite = Global.getConfig("blockorwhite");
			String uuid = (String) Global.getContext().getSession("USERUUID");

			if (blockorwhite != null) {
				IClassMethodCacheService cacheService = Factory.getService(
						Const.LAYER.CORE, IClassMethodCacheService.class);
				IClassMethodService methodService = Factory.getService(
						Const.LAYER.CORE, IClassMethodService.class);
				// 一个类方法可能不在数据库中。则在数据库中增加一条记录，默认不在黑白名单中(Status值为0)。
				ClassMethodPo classMethod = cacheService.getFromCache(className, methodName);
				if (classMethod == null) {
					classMethod = new ClassMethodPo();
					classMethod.setClassName(className);
					classMethod.setMethodName(methodName);
					classMethod.setStatus(ClassMethodPo.STATUS_NONE);
					boolean res = methodService.save(classMethod);
					if (res) {
						cacheService.addToCache(classMethod);
					}
				}
				if ("1".equalsIgnoreCase(blockorwhite)) {
					if (classMethod != null && classMethod.isBlack()) {
						m_logger.warn("用户会话id：" + uuid
								+ "\n已阻止访问黑名单中方法：" + _c + " " + _m);
						throw new Exception("你没有调用此方法的权限！此方法已被设为黑名单。");
					}
				} else if ("2".equalsIgnoreCase(blockorwhite)) {
					// 判断是否为白名单 begin
					if (classMethod == null || !classMethod.isWhite()) {
						m_logger.warn("用户会话id：" + uuid
								+ "\n已阻止访问非白名单中方法：" + _c + " " + _m);
						throw new Exception("你没有调用此方法的权限！此方法未被设为白名单。");
					}
					// 判断是否为白名单 end
				}
			}

			// 记录允许访问的方法
			m_logger.info("用户会话id：" + uuid + "\n允许访问方法：" + _c + "\t" + _m);
			Object o = BeanTool.invokeMethod(className, methodName, args);
			jto.setValue(o);
			jto.setSuccess(true);
		} catch (Exception exp) {
			// 将错误信息返回
			String msg = exp.getMessage();
			if (!StringTool.isEmpty(msg)) {
				jto.addMsg(StringTool.escapeHtml(msg));
			}
			m_logger.error("调用函数: " + className + "." + methodName);
			m_logger.error(exp.getMessage());
			exp.printStackTrace();
		}

		// 输出最后的结果
		if (_nr == null) // 未传 _nr 时才输出结果
		{
			PrintWriter out = response.getWriter();
			if (!"page".equals(request.getParameter("_sender"))) {
				out.print(BeanTool.toJsonObject(jto));
			} else {
				response.setContentType("text/plain");
				out.print(jto.getValue());
			}
			out.flush();
			out.close();
		}
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init() throws ServletException {
	}
}
