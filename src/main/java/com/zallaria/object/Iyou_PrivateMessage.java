/*
 * One private message with sender id, name, head image, time and content.
 */
package com.zallaria.object;

/*
 * i友消息系统
 */
public class Iyou_PrivateMessage {

	public String 	gogID;
	public long 	addtime;
	
	public String 	username;
	public String 	gHeadImg;
	
	public int		gMsgID;
	
	public String 	content;
	
}
