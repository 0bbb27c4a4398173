/*
 * A user's profile data with counters, flags and the list of their topics.
 */
package com.zallaria.object;

import java.util.List;

public class UserCenter {

	public String gogID;
	public String username;
	public String userhead;
	public int countGuanzhu;
	public int countFans;
	public int countDynamic;
	public int countBaobei;
	public int isGaunzhu;
	public List<UserCenter_Topic> topics;

}
