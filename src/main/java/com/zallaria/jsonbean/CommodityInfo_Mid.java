/*
 * Plain data holder for a commodity summary: id, title, like count, middle photo, an activity type
 * and a liked flag. Each is reached through a getter and setter that pass the value through
 * unchanged, and HotCommodityList holds a list of these.
 */
package com.zallaria.jsonbean;

public class CommodityInfo_Mid {
	private int gCommodityActivityType;//活动等级
	private int gCommodityID;
	/**
	 * Unlike CommodityDetail, the liked flag here is a real boolean, so it has no int form and
	 * defaults to false.
	 */
	private boolean gCommodityIsLiked;
	private int gCommodityLikeNum;
	private String gCommodityMiddlePhoto;
	private String gCommodityTitle;

	public int getgCommodityActivityType() {
		return gCommodityActivityType;
	}

	public int getgCommodityID() {
		return gCommodityID;
	}

	public int getgCommodityLikeNum() {
		return gCommodityLikeNum;
	}

	public String getgCommodityMiddlePhoto() {
		return gCommodityMiddlePhoto;
	}

	public String getgCommodityTitle() {
		return gCommodityTitle;
	}

	public boolean isgCommodityIsLiked() {
		return gCommodityIsLiked;
	}

	public void setgCommodityActivityType(int gCommodityActivityType) {
		this.gCommodityActivityType = gCommodityActivityType;
	}

	public void setgCommodityID(int gCommodityID) {
		this.gCommodityID = gCommodityID;
	}

	public void setgCommodityIsLiked(boolean gCommodityIsLiked) {
		this.gCommodityIsLiked = gCommodityIsLiked;
	}

	public void setgCommodityLikeNum(int gCommodityLikeNum) {
		this.gCommodityLikeNum = gCommodityLikeNum;
	}

	public void setgCommodityMiddlePhoto(String gCommodityMiddlePhoto) {
		this.gCommodityMiddlePhoto = gCommodityMiddlePhoto;
	}

	public void setgCommodityTitle(String gCommodityTitle) {
		this.gCommodityTitle = gCommodityTitle;
	}

}
