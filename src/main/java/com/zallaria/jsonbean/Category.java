package com.zallaria.jsonbean;

import java.util.List;

/**
 * Same shape as JsonTemplate with DataList fixed to a list of CategoryItem. Unset fields stay 0
 * or null.
 */
public class Category
{
	int Code;
	String Msg;
	List<CategoryItem> DataList;

	public int getCode()
	{
		return Code;
	}

	public List<CategoryItem> getDataList()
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

	public void setDataList(List<CategoryItem> dataList)
	{
		DataList = dataList;
	}

	public void setMsg(String msg)
	{
		Msg = msg;
	}
}
