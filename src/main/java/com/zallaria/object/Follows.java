/*
 * One entry of a user list: id, name, head, counts and distance.
 */
package com.zallaria.object;

/*
 * 我关注的人，关注我的人
 */
public class Follows {

	public String gogID;
	public int countGuanzhu;
	public int countFans;
	public String distance;
	public int isGaunzhu;
	public String userhead;
	public String username;
}
