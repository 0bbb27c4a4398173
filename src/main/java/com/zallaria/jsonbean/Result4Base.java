/*
 * Holds the ReturnID and ReturnMsg pair plus a gogID string, all Strings, each with a getter and
 * setter that pass the value through unchanged.
 */
package com.zallaria.jsonbean;

public class Result4Base {
	private String ReturnID;
	private String ReturnMsg;
	private String gogID;

	public String getGogID() {
		return gogID;
	}

	public String getReturnID() {
		return ReturnID;
	}

	public String getReturnMsg() {
		return ReturnMsg;
	}

	public void setGogID(String gogID) {
		this.gogID = gogID;
	}

	public void setReturnID(String returnID) {
		ReturnID = returnID;
	}

	public void setReturnMsg(String returnMsg) {
		ReturnMsg = returnMsg;
	}

}
