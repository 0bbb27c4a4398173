/*
 * Wraps a reply whose payload is one SwitchData, with an integer code and a message. DataList is
 * public, so it can be read without getDataList.
 */
package com.zallaria.jsonbean;

public class Switch {
	public SwitchData DataList;
	int Code;
	String Msg;
	public int getCode(){
		return Code;
		
	}
	public SwitchData getDataList(){
		return DataList;
		
	}

	public String getMsg(){
		return Msg;
	}

	public void setCode(int code) {
		this.Code = code;
	}

	public void setDataList(SwitchData dataList) {
		this.DataList = dataList;
	}

	public void setMsg(String msg) {
		this.Msg = msg;
	}
	
}
