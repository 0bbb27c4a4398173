/*
 * Data holder for one commodity entry carrying two photos with their heights, plus id, title, like
 * count, a liked flag and an int fanli field. CommodityList, JsonScanResult and Position2Switch
 * hold it. Every accessor stores or returns its field unchanged.
 */
package com.zallaria.jsonbean;

public class Position {
	private int gCommodityID;
	/**
	 * An int, not a boolean, so any value passes through, and callers decide what each value
	 * means.
	 */
	private int gCommodityIsFanli;//是否正在返利
	private String gCommodityWaterfallPhoto;//瀑布流图
	/**
	 * Heights are plain ints beside their photo strings. Nothing here checks that a height is set
	 * when its photo is, and an unset height reads as 0.
	 */
	private int gCommodityWaterfallPhotoHeight;
	private String gCommodityBigPhoto;//大图
	private int gCommodityBigPhotoHeight;
	private int gCommodityLikeNum;
	/**
	 * A boolean here, while CommodityDetail keeps the same name as an int.
	 */
	private boolean gCommodityIsLiked;
	private String gCommodityTitle;

	public String getgCommodityBigPhoto() {
		return gCommodityBigPhoto;
	}

	public int getgCommodityBigPhotoHeight() {
		return gCommodityBigPhotoHeight;
	}

	public int getgCommodityID() {
		return gCommodityID;
	}

	public int getgCommodityIsFanli() {
		return gCommodityIsFanli;
	}

	public int getgCommodityLikeNum() {
		return gCommodityLikeNum;
	}

	public String getgCommodityTitle() {
		return gCommodityTitle;
	}

	public String getgCommodityWaterfallPhoto() {
		return gCommodityWaterfallPhoto;
	}

	public int getgCommodityWaterfallPhotoHeight() {
		return gCommodityWaterfallPhotoHeight;
	}

	public boolean isgCommodityIsLiked() {
		return gCommodityIsLiked;
	}

	public void setgCommodityBigPhoto(String gCommodityBigPhoto) {
		this.gCommodityBigPhoto = gCommodityBigPhoto;
	}

	public void setgCommodityBigPhotoHeight(int gCommodityBigPhotoHeight) {
		this.gCommodityBigPhotoHeight = gCommodityBigPhotoHeight;
	}

	public void setgCommodityID(int gCommodityID) {
		this.gCommodityID = gCommodityID;
	}

	public void setgCommodityIsFanli(int gCommodityIsFanli) {
		this.gCommodityIsFanli = gCommodityIsFanli;
	}

	public void setgCommodityIsLiked(boolean gCommodityIsLiked) {
		this.gCommodityIsLiked = gCommodityIsLiked;
	}

	public void setgCommodityLikeNum(int gCommodityLikeNum) {
		this.gCommodityLikeNum = gCommodityLikeNum;
	}

	public void setgCommodityTitle(String gCommodityTitle) {
		this.gCommodityTitle = gCommodityTitle;
	}

	public void setgCommodityWaterfallPhoto(String gCommodityWaterfallPhoto) {
		this.gCommodityWaterfallPhoto = gCommodityWaterfallPhoto;
	}

	public void setgCommodityWaterfallPhotoHeight(
			int gCommodityWaterfallPhotoHeight) {
		this.gCommodityWaterfallPhotoHeight = gCommodityWaterfallPhotoHeight;
	}

}
