/*
 * Holds nick, uid, email and login count returned for a successful login.
 */
package com.zallaria.object;

/**
 * 登录成功后的用户信息
 *
 */
public class Login_Success {

	public String nick;
	
	public long uid;
	
	public String email;
	
	public int totalLogonTimes;
}
