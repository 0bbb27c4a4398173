/*
 * Holds the ReturnID and ReturnMsg pair along with five more strings for one account: gogID,
 * sinaID, gEmail, gPhone and plainPassword. Each is a String stored and returned as given, with no
 * checks or conversion, so any field left unset reads as null.
 */
package com.zallaria.jsonbean;

public class Result4SinaLogin {
	private String gEmail;
	private String gogID;
	private String gPhone;
	/**
	 * Kept as an ordinary String and returned unchanged by its getter.
	 */
	private String plainPassword;
	private String ReturnID;
	private String ReturnMsg;
	private String sinaID;

	public String getGogID() {
		return gogID;
	}

	public String getPlainPassword() {
		return plainPassword;
	}

	public String getReturnID() {
		return ReturnID;
	}

	public String getReturnMsg() {
		return ReturnMsg;
	}

	public String getSinaID() {
		return sinaID;
	}

	public String getgEmail() {
		return gEmail;
	}

	public String getgPhone() {
		return gPhone;
	}

	public void setGogID(String gogID) {
		this.gogID = gogID;
	}

	public void setPlainPassword(String plainPassword) {
		this.plainPassword = plainPassword;
	}

	public void setReturnID(String returnID) {
		ReturnID = returnID;
	}

	public void setReturnMsg(String returnMsg) {
		ReturnMsg = returnMsg;
	}

	public void setSinaID(String sinaID) {
		this.sinaID = sinaID;
	}

	public void setgEmail(String gEmail) {
		this.gEmail = gEmail;
	}

	public void setgPhone(String gPhone) {
		this.gPhone = gPhone;
	}

}
