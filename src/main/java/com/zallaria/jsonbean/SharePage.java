/*
 * Data holder for a list of ShareItem entries with the ReturnID and ReturnMsg pair. Its countNum
 * is stored on its own rather than taken from the list's size.
 */
package com.zallaria.jsonbean;

import java.util.List;

public class SharePage {
	private String ReturnID;
	private String ReturnMsg;
	private int countNum;// 总数
	private List<ShareItem> commoditys;

	public List<ShareItem> getCommoditys() {
		return commoditys;
	}

	public int getCountNum() {
		return countNum;
	}

	public String getReturnID() {
		return ReturnID;
	}

	public String getReturnMsg() {
		return ReturnMsg;
	}

	public void setCommoditys(List<ShareItem> commoditys) {
		this.commoditys = commoditys;
	}

	public void setCountNum(int countNum) {
		this.countNum = countNum;
	}

	public void setReturnID(String returnID) {
		ReturnID = returnID;
	}

	public void setReturnMsg(String returnMsg) {
		ReturnMsg = returnMsg;
	}

}
