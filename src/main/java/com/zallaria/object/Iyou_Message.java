/*
 * One system message: type, read flag, time, content and related group/topic ids.
 */
package com.zallaria.object;

/*
 * i友消息系统
 */
public class Iyou_Message {

	public String 	messageType;
	public int		isread;
	public long 	addtime;
	
	public int 		groupid;
	
	
	public int		messageid;
	
	public String 	content;
	
	public String   topicid;
}
