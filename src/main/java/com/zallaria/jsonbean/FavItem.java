/*
 * Data holder for one favourite entry: commodity id, activity type, small photo, like date as a
 * String, a daysAgo count and an isShow flag, each with a plain getter and setter.
 */
package com.zallaria.jsonbean;

public class FavItem
{
	int gCommodityActivityType;
	int gCommodityID;
	String gCommoditySmallPhoto;
	String gCommodityLikeDate;
	/**
	 * Separate from Fav2Day's own daysAgo; nothing here keeps the two in step.
	 */
	int daysAgo;
	/**
	 * Defaults to false, and its accessors are named isShow and setShow.
	 */
	boolean isShow;
	
	public int getDaysAgo()
	{
		return daysAgo;
	}

	public int getgCommodityActivityType()
	{
		return gCommodityActivityType;
	}

	public int getgCommodityID()
	{
		return gCommodityID;
	}

	public String getgCommodityLikeDate()
	{
		return gCommodityLikeDate;
	}

	public String getgCommoditySmallPhoto()
	{
		return gCommoditySmallPhoto;
	}

	public boolean isShow()
	{
		return isShow;
	}

	public void setDaysAgo(int daysAgo)
	{
		this.daysAgo = daysAgo;
	}

	public void setgCommodityActivityType(int gCommodityActivityType)
	{
		this.gCommodityActivityType = gCommodityActivityType;
	}

	public void setgCommodityID(int gCommodityID)
	{
		this.gCommodityID = gCommodityID;
	}

	public void setgCommodityLikeDate(String gCommodityLikeDate)
	{
		this.gCommodityLikeDate = gCommodityLikeDate;
	}

	public void setgCommoditySmallPhoto(String gCommoditySmallPhoto)
	{
		this.gCommoditySmallPhoto = gCommoditySmallPhoto;
	}

	public void setShow(boolean isShow)
	{
		this.isShow = isShow;
	}

}
