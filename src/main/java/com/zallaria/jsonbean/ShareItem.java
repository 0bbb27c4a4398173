/*
 * Data holder for one shared commodity: id, title, small photo, a share date, a fanli end date,
 * and int counts and states. Every accessor stores or returns its field unchanged, and unset ints
 * read as 0.
 */
package com.zallaria.jsonbean;

public class ShareItem {
	/**
	 * This date and gCommodityShareDate are both Strings, so parsing and comparing them is left to
	 * callers.
	 */
	private String gCommodityFanliEndDate;
	/**
	 * A plain int beside gCommodityShareNum; nothing here compares the two or checks either for a
	 * negative value.
	 */
	private int gCommodityFanliNeedNum;
	/**
	 * Same id field name as in Position and CommodityDetail.
	 */
	private int gCommodityID;
	private int gCommodityIsFanli;//返利状态
	private String gCommodityShareDate;
	private int gCommodityShareNum;
	/**
	 * gCommodityShareState and gCommodityState are separate ints with no mapping or range check,
	 * so their meaning rests with whoever sets them.
	 */
	private int gCommodityShareState;
	private String gCommoditySmallPhoto;
	private int gCommodityState;
	private String gCommodityTitle;

	public String getgCommodityFanliEndDate() {
		return gCommodityFanliEndDate;
	}

	public int getgCommodityFanliNeedNum() {
		return gCommodityFanliNeedNum;
	}

	public int getgCommodityID() {
		return gCommodityID;
	}

	public int getgCommodityIsFanli() {
		return gCommodityIsFanli;
	}

	public String getgCommodityShareDate() {
		return gCommodityShareDate;
	}

	public int getgCommodityShareNum() {
		return gCommodityShareNum;
	}

	public int getgCommodityShareState() {
		return gCommodityShareState;
	}

	public String getgCommoditySmallPhoto() {
		return gCommoditySmallPhoto;
	}

	public int getgCommodityState() {
		return gCommodityState;
	}

	public String getgCommodityTitle() {
		return gCommodityTitle;
	}

	public void setgCommodityFanliEndDate(String gCommodityFanliEndDate) {
		this.gCommodityFanliEndDate = gCommodityFanliEndDate;
	}

	public void setgCommodityFanliNeedNum(int gCommodityFanliNeedNum) {
		this.gCommodityFanliNeedNum = gCommodityFanliNeedNum;
	}

	public void setgCommodityID(int gCommodityID) {
		this.gCommodityID = gCommodityID;
	}

	public void setgCommodityIsFanli(int gCommodityIsFanli) {
		this.gCommodityIsFanli = gCommodityIsFanli;
	}

	public void setgCommodityShareDate(String gCommodityShareDate) {
		this.gCommodityShareDate = gCommodityShareDate;
	}

	public void setgCommodityShareNum(int gCommodityShareNum) {
		this.gCommodityShareNum = gCommodityShareNum;
	}

	public void setgCommodityShareState(int gCommodityShareState) {
		this.gCommodityShareState = gCommodityShareState;
	}

	public void setgCommoditySmallPhoto(String gCommoditySmallPhoto) {
		this.gCommoditySmallPhoto = gCommoditySmallPhoto;
	}

	public void setgCommodityState(int gCommodityState) {
		this.gCommodityState = gCommodityState;
	}

	public void setgCommodityTitle(String gCommodityTitle) {
		this.gCommodityTitle = gCommodityTitle;
	}

}
