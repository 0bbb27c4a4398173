/*
 * Public-field holder for one group's id, name, icon, description and counts.
 */
package com.zallaria.object;

public class BaseGroup {

	public int groupid;
	public String groupname;
	public String groupicon;
	public String groupdesc;
	public String gogID;
	public int haveSonList;
	public int count_topic;
	public int count_user;

}
