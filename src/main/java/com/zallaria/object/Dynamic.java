/*
 * Public-field holder for one feed entry: user, friend, info text, feed type and group/topic ids.
 */
package com.zallaria.object;

/*
 * 动态
 */
public class Dynamic 
{
	public long addtime;
	
	public String username;
	public String userhead;
	
	public String friendid;
	public String friendname;
	public String friendhead;
	
	public String info;
	public String feedtype;
	public String groupid;
	
	public String topicid;
	
	public String gogID;
}
