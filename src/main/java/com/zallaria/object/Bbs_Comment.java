/*
 * Public-field holder for one post or comment: author, times, title, content, counters and ids.
 */
package com.zallaria.object;

/*
 * 帖子
 */
public class Bbs_Comment 
{

	public int typeid;
	public long addtime;
	public long uptime;
	public int commentid;
	public String username;
	public String userhead;
	
	public String title;
	public String content;
	public int count_view;

	/*
	 * 帖子信息
	 */
	public int topicid;

	public int count_comment;
	
	
	public String gogID;
	
}
