/*
 * Generic holder pairing an int Code and a String Msg with a payload of any type T, which is
 * stored and returned unchanged.
 */
package com.zallaria.jsonbean;

public class JsonTemplate<T> {
	private int Code;
	private T DataList;  //object to return
	private String Msg;

	public int getCode()
	{
		return Code;
	}

	public T getDataList()
	{
		return DataList;
	}

	public String getMsg()
	{
		return Msg;
	}

	public void setCode(int code)
	{
		Code = code;
	}

	public void setDataList(T dataList)
	{
		DataList = dataList;
	}

	public void setMsg(String msg)
	{
		Msg = msg;
	}
}
