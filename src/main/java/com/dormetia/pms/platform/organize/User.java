/*
 * Represents the logged-in user by code, kept in the session of the thread's current request under
 * the key USER.
 */
package com.dormetia.pms.platform.organize;

import com.dormetia.hussar.core.base72.Global;
import com.dormetia.hussar.core.base72.bo.Context;

import java.io.Serializable;
import java.util.UUID;

/**
 * 登录用户，保存在会话中
 */
public class User implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String SESSION_KEY = "USER";

	private final String code;

	public User(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * @return 当前会话的登录用户，未登录时返回null
	 */
	public static User getCurrentUser()
	{
		Context context = Global.getContext();
		// Null both when no request context is bound and when the session holds no user.
		return context == null ? null : (User) context.getSession(SESSION_KEY);
	}

	/**
	 * 当前会话以该用户登录
	 */
	public static void setCurrentUser(User user)
	{
		Context context = Global.getContext();
		// Requires a bound context; each login also stores a new random USERUUID in the session.
		context.setSession(SESSION_KEY, user);
		context.setSession("USERUUID", UUID.randomUUID().toString());
	}
}
