/*
 * Holds a user card reply: the result code and message, then the identity, nickname, avatar image,
 * sex, card id, phone, email and a like count, each with a plain getter and setter.
 */
package com.zallaria.jsonbean;

/**
 * 类名：UserCard 
 *
 *功能描述:用户名片
 */
public class UserCard {
	private String ReturnID;
	private String ReturnMsg;
	
	/**
	 * The identifiers differ in type: GogID is text, while gVcardID is an int that reads 0 when
	 * absent.
	 */
	private String GogID;
	private String nick;
	private String gHeadImg;
	/**
	 * gSex is stored as free text, and nothing here checks which values it may take.
	 */
	private String gSex;
	private int gVcardID;
	private String phone;
	private String email;
	/**
	 * As an int, a missing count reads as 0, and a count beyond Integer.MAX_VALUE cannot be held.
	 */
	private int gCommodityUserLikeNum;
	
	
	public String getEmail() {
		return email;
	}
	public String getGogID() {
		return GogID;
	}
	public String getNick() {
		return nick;
	}
	public String getPhone() {
		return phone;
	}
	public String getReturnID() {
		return ReturnID;
	}
	public String getReturnMsg() {
		return ReturnMsg;
	}
	public int getgCommodityUserLikeNum() {
		return gCommodityUserLikeNum;
	}
	public String getgHeadImg() {
		return gHeadImg;
	}
	public String getgSex() {
		return gSex;
	}
	public int getgVcardID() {
		return gVcardID;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setGogID(String value) {
		this.GogID=value;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setReturnID(String value) {
		this.ReturnID=value;
	}
	public void setReturnMsg(String value) {
		this.ReturnMsg=value;
	}
	public void setgCommodityUserLikeNum(int gCommodityUserLikeNum) {
		this.gCommodityUserLikeNum = gCommodityUserLikeNum;
	}
	public void setgHeadImg(String gHeadImg) {
		this.gHeadImg = gHeadImg;
	}
	public void setgSex(String gSex) {
		this.gSex = gSex;
	}
	public void setgVcardID(int gVcardID) {
		this.gVcardID = gVcardID;
	}
	
	
	
	
}
