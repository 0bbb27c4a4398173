/*
 * Pairs a Weibo friend with the key used to sort and group friend lists.
 */
package com.zallaria.adapter;

import com.weibo.net.object.WeiboUser;

/**
 * 一位微博好友及其排序分组的键。
 */
public class UserSort {
	public WeiboUser weiboUser;
	/** 排序分组的键: 名字的拉丁首字母大写,其他为"#"(ToolBox.getSortKey) */
	public String target;
}
