/*
 * Holds the ReturnID and ReturnMsg pair with one more string, gHeadImg. All three are Strings with
 * getters and setters that pass the value through unchanged.
 */
package com.zallaria.jsonbean;

public class Result4ImgMD5 {
	private String ReturnID;
	private String ReturnMsg;
	private String gHeadImg;

	public String getReturnID() {
		return ReturnID;
	}

	public String getReturnMsg() {
		return ReturnMsg;
	}

	public String getgHeadImg() {
		return gHeadImg;
	}

	public void setReturnID(String returnID) {
		ReturnID = returnID;
	}

	public void setReturnMsg(String returnMsg) {
		ReturnMsg = returnMsg;
	}

	public void setgHeadImg(String gHeadImg) {
		this.gHeadImg = gHeadImg;
	}

}
