package com.zallaria.jsonbean;

import java.util.List;

/**
 * Data holder grouping FavItem entries with two ints, daysAgo and daysCount. Both are set apart
 * from the list and not derived from it, and FavPage holds a list of these.
 */
public class Fav2Day
{
	int daysAgo; //距今共几天
	int daysCount;// 共计多少件
	List<FavItem> commoditys;

	public List<FavItem> getCommoditys()
	{
		return commoditys;
	}

	public int getDaysAgo()
	{
		return daysAgo;
	}

	public int getDaysCount()
	{
		return daysCount;
	}

	public void setCommoditys(List<FavItem> commoditys)
	{
		this.commoditys = commoditys;
	}

	public void setDaysAgo(int daysAgo)
	{
		this.daysAgo = daysAgo;
	}

	public void setDaysCount(int daysCount)
	{
		this.daysCount = daysCount;
	}
}
