/*
 * Data holder for a list of CommodityInfo_Mid entries with a countNum and the ReturnID and
 * ReturnMsg pair. countNum is stored on its own and is not computed from the list's size.
 */
package com.zallaria.jsonbean;

import java.util.List;

public class HotCommodityList 
{
	private int countNum;
	private String ReturnID;
	private String ReturnMsg;
	private List<CommodityInfo_Mid> commoditys;

	public List<CommodityInfo_Mid> getCommoditys()
	{
		return commoditys;
	}

	public int getCountNum()
	{
		return countNum;
	}

	public String getReturnID()
	{
		return ReturnID;
	}

	public String getReturnMsg()
	{
		return ReturnMsg;
	}

	public void setCommoditys(List<CommodityInfo_Mid> commoditys)
	{
		this.commoditys = commoditys;
	}

	public void setCountNum(int countNum)
	{
		this.countNum = countNum;
	}

	public void setReturnID(String returnID)
	{
		ReturnID = returnID;
	}

	public void setReturnMsg(String returnMsg)
	{
		ReturnMsg = returnMsg;
	}

}
