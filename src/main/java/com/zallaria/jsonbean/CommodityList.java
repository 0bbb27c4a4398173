/*
 * Data holder for a commodity listing response. It holds a list of Position entries and a list of
 * Topic entries, alongside a count, an advert id, image and url, a notice, a software update
 * block, and the ReturnID and ReturnMsg pair. Each accessor stores or returns its field unchanged.
 * Both lists are kept by reference, so a caller that changes a returned list changes this object's
 * list too.
 */
package com.zallaria.jsonbean;

import java.util.List;

public class CommodityList {
	private int adID;
	private String adImg;
	private String adUrl;
	private List<Position> commoditys;
	/**
	 * A plain int separate from commoditys, so nothing here keeps it equal to the list's size; it
	 * reads 0 until set.
	 */
	private int countNum;
	private int NoticeID;
	private String NoticeInfo;// "通知"
	private String ReturnID;
	private String ReturnMsg;
	private String softUrl;
	/**
	 * Kept as a String, so any version comparison is up to the caller.
	 */
	private String softVersion;
	private String updateDescription;
	
	private List<Topic> gCommodityTopics;	//专题

	public int getAdID() {
		return adID;
	}

	public String getAdImg() {
		return adImg;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public List<Position> getCommoditys() {
		return commoditys;
	}

	public int getCountNum() {
		return countNum;
	}

	public int getNoticeID() {
		return NoticeID;
	}

	public String getNoticeInfo() {
		return NoticeInfo;
	}

	public String getReturnID() {
		return ReturnID;
	}

	public String getReturnMsg() {
		return ReturnMsg;
	}

	public String getSoftUrl() {
		return softUrl;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	public String getUpdateDescription() {
		return updateDescription;
	}

	public List<Topic> getgCommodityTopics() {
		return gCommodityTopics;
	}

	public void setAdID(int adID) {
		this.adID = adID;
	}

	public void setAdImg(String adImg) {
		this.adImg = adImg;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public void setCommoditys(List<Position> commoditys) {
		this.commoditys = commoditys;
	}

	public void setCountNum(int countNum) {
		this.countNum = countNum;
	}

	public void setNoticeID(int noticeID) {
		NoticeID = noticeID;
	}

	public void setNoticeInfo(String noticeInfo) {
		NoticeInfo = noticeInfo;
	}

	public void setReturnID(String returnID) {
		ReturnID = returnID;
	}

	public void setReturnMsg(String returnMsg) {
		ReturnMsg = returnMsg;
	}

	public void setSoftUrl(String softUrl) {
		this.softUrl = softUrl;
	}

	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}

	public void setUpdateDescription(String updateDescription) {
		this.updateDescription = updateDescription;
	}

	public void setgCommodityTopics(List<Topic> gCommodityTopics) {
		this.gCommodityTopics = gCommodityTopics;
	}

}
