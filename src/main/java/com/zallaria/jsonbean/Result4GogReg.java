/*
 * Has the same three String fields as Result4Base, except the id field is spelled GogID with a
 * capital G. The accessor names match across both classes.
 */
package com.zallaria.jsonbean;

public class Result4GogReg {
	private String ReturnID;
	private String ReturnMsg;
	private String GogID;

	public String getGogID() {
		return GogID;
	}

	public String getReturnID() {
		return ReturnID;
	}

	public String getReturnMsg() {
		return ReturnMsg;
	}

	public void setGogID(String gogID) {
		GogID = gogID;
	}

	public void setReturnID(String returnID) {
		ReturnID = returnID;
	}

	public void setReturnMsg(String returnMsg) {
		ReturnMsg = returnMsg;
	}

}
