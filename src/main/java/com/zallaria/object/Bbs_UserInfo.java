/*
 * Serializable member record: join time, name, head image, group id and gogID.
 */
package com.zallaria.object;

import java.io.Serializable;

/*
 * 用户信息
 */
public class Bbs_UserInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long addtime;
	public String username;
	public String gHeadimg;
	
	public int groupid;
	
	public String gogID;
}
