/*
 * Data holder for a page of Fav2Day groups with a count, an OldDay int, the ReturnID and ReturnMsg
 * pair, and an isHavePage flag. Every accessor passes its value through unchanged.
 */
package com.zallaria.jsonbean;

import java.util.List;

public class FavPage
{
	int countNum;
	int OldDay; //最早那天
	List<Fav2Day> commodityLists;
	String ReturnID;
	String ReturnMsg;
	/**
	 * Defaults to false when never set; it is read through isHavePage and written through
	 * setHavePage.
	 */
	boolean isHavePage;

	public List<Fav2Day> getCommodityLists()
	{
		return commodityLists;
	}

	public int getCountNum()
	{
		return countNum;
	}

	public int getOldDay()
	{
		return OldDay;
	}

	public String getReturnID()
	{
		return ReturnID;
	}

	public String getReturnMsg()
	{
		return ReturnMsg;
	}
	
	public boolean isHavePage()
	{
		return isHavePage;
	}

	public void setCommodityLists(List<Fav2Day> commodityLists)
	{
		this.commodityLists = commodityLists;
	}

	public void setCountNum(int countNum)
	{
		this.countNum = countNum;
	}
	
	public void setHavePage(boolean isHavePage)
	{
		this.isHavePage = isHavePage;
	}

	public void setOldDay(int oldDay)
	{
		OldDay = oldDay;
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
