package com.zallaria.jsonbean;

/**
 * Wraps a Position with its own liked flag; the flag is not copied to or from the wrapped
 * Position.
 */
public class Position2Switch
{
	Position Data;
	boolean gCommodityIsLiked;

	public Position getData()
	{
		return Data;
	}

	public boolean isgCommodityIsLiked()
	{
		return gCommodityIsLiked;
	}

	public void setData(Position data)
	{
		Data = data;
	}

	public void setgCommodityIsLiked(boolean gCommodityIsLiked)
	{
		this.gCommodityIsLiked = gCommodityIsLiked;
	}

}
