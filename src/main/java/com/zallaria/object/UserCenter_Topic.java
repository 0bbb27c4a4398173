/*
 * A BaseGroup extended with one topic's id, title and its counters as strings.
 */
package com.zallaria.object;

public class UserCenter_Topic extends BaseGroup {

	public int topicid;
	public String count_comment;
	public String title;
	public String count_view;
	public String uptime;

}
