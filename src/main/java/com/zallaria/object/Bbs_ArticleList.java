/*
 * One group's header fields together with the list of posts in it.
 */
package com.zallaria.object;

import java.util.List;

/**
 * bbs 帖子， 群组集合
 */
public class Bbs_ArticleList {


	public String groupname;
	public String groupicon;
	public String groupdesc;
	public int count_topic;
	public int count_user;

	public List<Bbs_Comment> contentsArticles;
}
