/*
 * Holds a server reply that carries a share link with a result code and message. Callers or a JSON
 * mapper fill it through the setters and read it back through the getters.
 */
package com.zallaria.jsonbean;

public class ShareURL {

	/**
	 * 返回id代码，1000 表成功
	 */
	private String ReturnID; 

	/**
	 * 返回信息
	 */
	private String ReturnMsg; 

	/**
	 * 分享URL
	 */
	private String gCommodityShareURL; 
	public String getReturnID() {
		return ReturnID;
	}

	public String getReturnMsg() {
		return ReturnMsg;
	}

	public String getgCommodityShareURL() {
		return gCommodityShareURL;
	}

	public void setReturnID(String value) {
		this.ReturnID=value;
	}

	public void setReturnMsg(String value) {
		this.ReturnMsg=value;
	}

	public void setgCommodityShareURL(String gCommodityShareURL) {
		this.gCommodityShareURL = gCommodityShareURL;
	}


}
