/*
 * Holds the reply of a software update check: the version string, the download address and the
 * change description, plus the usual result code and message fields.
 */
package com.zallaria.jsonbean;

public class Update {
	
	
	/**
	 * 版本
	 */
	private String softVersion;
	
	
	/**
	 * 软件更新地址
	 */
	private String softUrl;
	
	/**
	 * 更新描述
	 */
	private String updateDescription;
	
	/**
	 * 返回信息
	 */
	private String ReturnMsg;
	
	/**
	 * 返回id代码，1000 表成功
	 */
	private String ReturnID;
	
	
	
	
	public String getSoftVersion() {
		return softVersion;
	}

	

	public String getSoftUrl() {
		return softUrl;
	}


	public String getUpdateDescription() {
		return updateDescription;
	}

	public String getReturnMsg() {
		return ReturnMsg;
	}

	/**
	 * ReturnID is kept as text, so success is tested as the string "1000", for example with
	 * "1000".equals(id), which also returns false for a null id.
	 */
	public String getReturnID() {
		return ReturnID;
	}

	
	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}

	

	public void setSoftUrl(String softUrl) {
		this.softUrl = softUrl;
	}


	public void setUpdateDescription(String updateDescription) {
		this.updateDescription = updateDescription;
	}

	public void setReturnMsg(String value) {
		this.ReturnMsg=value;
	}

	public void setReturnID(String value) {
		this.ReturnID=value;
	}

	
}
