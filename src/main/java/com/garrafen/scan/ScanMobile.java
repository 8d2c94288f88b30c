/*
 * Handles a mobile scan-login request. It reads "uuid" from the JSON and registers it with the
 * current user's code through ScanServlet.addUUID. The shared mobile response gets a success
 * message, or the ScanException message on failure.
 */
package com.garrafen.scan;

import com.dormetia.hussar.core.utils.HussarJson;
import com.dormetia.hussar.mobile.base.AppConfig;
import com.dormetia.hussar.mobile.base.bo.MobileResponseBo;
import com.dormetia.pms.platform.organize.User;

import java.util.Map;

public class ScanMobile {
	public static void ScanLogin(String json) {
		System.out.println("------------------" + json);
		// Parsed into a raw Map, so values are assumed to be strings; an absent "uuid" yields
		// null.
		Map<String, String> jmap = HussarJson.gson_fromJson(json, Map.class);
		String uuid = jmap.get("uuid");
		User user = User.getCurrentUser();
		String userCode = user.getCode();
		MobileResponseBo response = AppConfig.getMobileResponse();
		try {
			boolean flag = ScanServlet.addUUID(uuid, userCode);
			// When addUUID returns false, the response message is left unchanged.
			if (flag) {
				response.setMsg("登陆成功");
			}
		} catch (ScanException e) {
			e.printStackTrace();
			response.setMsg(e.getMessage());
		}
	}
}
