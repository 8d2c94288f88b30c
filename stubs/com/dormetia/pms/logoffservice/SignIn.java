/*
 * Stand-in for the platform's sign-in service: it signs the session in as the
 * given user code, with no password. It is not the real sign-in.
 */
package com.dormetia.pms.logoffservice;

import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.StringTool;

public class SignIn
{
	public static String signIn(String userCode) throws Exception
	{
		if (StringTool.isEmpty(userCode))
		{
			throw new Exception("用户编码不能为空！");
		}
		User.setCurrentUser(new User(userCode));
		return userCode;
	}
}
