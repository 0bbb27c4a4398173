/*
 * A BaseGroup together with the list of its members.
 */
package com.zallaria.object;

import java.util.List;

/**
 * 群组
 */
public class Bbs_Group extends BaseGroup {

	public List<Bbs_UserInfo> groupusers;
}
