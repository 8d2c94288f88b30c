/*
 * Two-step QR sign-in. A GET without uuid issues a random uuid mapped to an empty user code.
 * addUUID, called when a phone confirms, swaps that empty code for the phone user's code. A later
 * GET carrying the uuid signs the page in as that user and removes the uuid. The static concurrent
 * map is the only state shared by both sides, and a uuid must be issued before addUUID accepts it.
 */
package com.garrafen.scan;

import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 扫码登录：登录页取得uuid（二维码内容）；手机确认后，登录页以该uuid再次请求，即以手机用户登录
 */
public class ScanServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * uuid -> 确认该uuid的用户编码，未确认时为空串
	 */
	private static final Map<String, String> uuids = new ConcurrentHashMap<String, String>();

	/**
	 * 手机端确认uuid
	 * @return 确认成功返回true
	 * @throws ScanException uuid不是本服务发出的或已被确认
	 */
	public static boolean addUUID(String uuid, String userCode) throws ScanException
	{
		if (uuid == null || !uuids.containsKey(uuid))
		{
			throw new ScanException("二维码无效，请刷新后重新扫描");
		}
		// replace succeeds only while the stored value is still empty, so of two confirmations of
		// one uuid only the first wins.
		if (!uuids.replace(uuid, "", userCode))
		{
			throw new ScanException("二维码已被确认");
		}
		return true;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		Map<String, Object> result = new HashMap<String, Object>();
		String uuid = request.getParameter("uuid");
		if (uuid == null)
		{
			uuid = UUID.randomUUID().toString();
			uuids.put(uuid, "");
			result.put("uuid", uuid);
		} else
		{
			String userCode = uuids.get(uuid);
			// An unknown uuid gives null and an unconfirmed one the empty string; both answer
			// success false and leave the map as it is, so the page can ask again.
			boolean confirmed = !StringTool.isEmpty(userCode);
			if (confirmed)
			{
				uuids.remove(uuid);
				User.setCurrentUser(new User(userCode));
			}
			result.put("success", confirmed);
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().print(BeanTool.toJsonObject(result));
	}
}
