/*
 * Describes one entry of the topic list in TopicBean: a numeric id and type, plus link, image and
 * title strings, each with a plain getter and setter.
 */
package com.zallaria.jsonbean;

public class Topic {

	/**
	 * 专题ID
	 */
	private int gCommodityTopicID;
	
	/**
	 * 专题连接地址
	 */
	private String gCommodityTopicLink;
	
	/**
	 * 专题图片
	 */
	private String gCommodityTopicPhoto;
	
	/**
	 * 专题标题
	 */
	private String gCommodityTopicTitle;
	
	/**
	 * 专题类型
	 */
	private int gCommodityTopicType;
	/**
	 * The int fields default to 0 when never set, so an id or type of 0 cannot be told apart from
	 * a value that was never filled in.
	 */
	public int getgCommodityTopicID() {
		return gCommodityTopicID;
	}
	public String getgCommodityTopicLink() {
		return gCommodityTopicLink;
	}
	public String getgCommodityTopicPhoto() {
		return gCommodityTopicPhoto;
	}
	public String getgCommodityTopicTitle() {
		return gCommodityTopicTitle;
	}
	public int getgCommodityTopicType() {
		return gCommodityTopicType;
	}
	public void setgCommodityTopicID(int gCommodityTopicID) {
		this.gCommodityTopicID = gCommodityTopicID;
	}
	public void setgCommodityTopicLink(String gCommodityTopicLink) {
		this.gCommodityTopicLink = gCommodityTopicLink;
	}
	public void setgCommodityTopicPhoto(String gCommodityTopicPhoto) {
		this.gCommodityTopicPhoto = gCommodityTopicPhoto;
	}
	public void setgCommodityTopicTitle(String gCommodityTopicTitle) {
		this.gCommodityTopicTitle = gCommodityTopicTitle;
	}
	public void setgCommodityTopicType(int gCommodityTopicType) {
		this.gCommodityTopicType = gCommodityTopicType;
	}
	
}
