/*
 * Mutable data holder for one commodity's detail record, together with the ReturnID and ReturnMsg
 * pair seen in the other result beans. Almost every accessor stores or returns its field
 * unchanged. The exception is the liked flag, which is kept as an int but exposed to callers as a
 * boolean through isgCommodityIsLiked and an overloaded boolean setter. Unset fields stay 0 or
 * null.
 */
package com.zallaria.jsonbean;

public class CommodityDetail
{
	/**
	 * ReturnID is a String here, not an int like the Code field of Category and JsonTemplate.
	 */
	private String ReturnID;
	private String ReturnMsg;
	private String gCommodityArea;
	private String gCommodityBigPhoto;
	private int gCommodityBigPhotoHeight;
	private String gCommodityBuyLink;
	private String gCommodityFanliEndDate;
	private int gCommodityFanliNeedNum;
	private int gCommodityID;
	private int gCommodityIsFanli;
	/**
	 * Stored as an int so both the int and the boolean setters can write it. Only the value 1
	 * reads back as liked, and there is no getter that returns the raw int.
	 */
	private int gCommodityIsLiked;
	private int gCommodityLikeNum;
	private int gCommodityPrice;
	private String gCommodityTitle;
	private String gCommodityType;
	private String gCommodityURL;

	public String getReturnID()
	{
		return ReturnID;
	}

	public String getReturnMsg()
	{
		return ReturnMsg;
	}

	public String getgCommodityArea()
	{
		return gCommodityArea;
	}

	public String getgCommodityBigPhoto()
	{
		return gCommodityBigPhoto;
	}

	public int getgCommodityBigPhotoHeight()
	{
		return gCommodityBigPhotoHeight;
	}

	public String getgCommodityBuyLink()
	{
		return gCommodityBuyLink;
	}

	public String getgCommodityFanliEndDate()
	{
		return gCommodityFanliEndDate;
	}

	public int getgCommodityFanliNeedNum()
	{
		return gCommodityFanliNeedNum;
	}

	public int getgCommodityID()
	{
		return gCommodityID;
	}

	public int getgCommodityIsFanli()
	{
		return gCommodityIsFanli;
	}

	public int getgCommodityLikeNum()
	{
		return gCommodityLikeNum;
	}

	public int getgCommodityPrice()
	{
		return gCommodityPrice;
	}

	public String getgCommodityTitle()
	{
		return gCommodityTitle;
	}

	public String getgCommodityType()
	{
		return gCommodityType;
	}

	public String getgCommodityURL()
	{
		return gCommodityURL;
	}

	/**
	 * Compares against exactly 1, so 0, 2 or -1 all read as false; for example,
	 * setgCommodityIsLiked(2) followed by this call returns false.
	 */
	public boolean isgCommodityIsLiked()
	{
		if (gCommodityIsLiked == 1)
		{
			return true;
		}

		return false;
	}

	public void setReturnID(String returnID)
	{
		ReturnID = returnID;
	}

	public void setReturnMsg(String returnMsg)
	{
		ReturnMsg = returnMsg;
	}

	public void setgCommodityArea(String gCommodityArea)
	{
		this.gCommodityArea = gCommodityArea;
	}

	public void setgCommodityBigPhoto(String gCommodityBigPhoto)
	{
		this.gCommodityBigPhoto = gCommodityBigPhoto;
	}

	public void setgCommodityBigPhotoHeight(int gCommodityBigPhotoHeight)
	{
		this.gCommodityBigPhotoHeight = gCommodityBigPhotoHeight;
	}

	public void setgCommodityBuyLink(String gCommodityBuyLink)
	{
		this.gCommodityBuyLink = gCommodityBuyLink;
	}

	public void setgCommodityFanliEndDate(String gCommodityFanliEndDate)
	{
		this.gCommodityFanliEndDate = gCommodityFanliEndDate;
	}

	public void setgCommodityFanliNeedNum(int gCommodityFanliNeedNum)
	{
		this.gCommodityFanliNeedNum = gCommodityFanliNeedNum;
	}

	public void setgCommodityID(int gCommodityID)
	{
		this.gCommodityID = gCommodityID;
	}

	public void setgCommodityIsFanli(int gCommodityIsFanli)
	{
		this.gCommodityIsFanli = gCommodityIsFanli;
	}

	/**
	 * Writes the raw int with no range check, so any value is kept. This overload and the boolean
	 * one give different results for values other than 0 and 1.
	 */
	public void setgCommodityIsLiked(int gCommodityIsLiked)
	{
		this.gCommodityIsLiked = gCommodityIsLiked;
	}

	/**
	 * Maps true to 1 and false to 0, so a round trip through isgCommodityIsLiked returns the same
	 * boolean.
	 */
	public void setgCommodityIsLiked(boolean gCommodityIsLiked)
	{
		if (gCommodityIsLiked)
		{
			this.gCommodityIsLiked = 1;
		} else
		{
			this.gCommodityIsLiked = 0;
		}

	}

	public void setgCommodityLikeNum(int gCommodityLikeNum)
	{
		this.gCommodityLikeNum = gCommodityLikeNum;
	}

	public void setgCommodityPrice(int gCommodityPrice)
	{
		this.gCommodityPrice = gCommodityPrice;
	}

	public void setgCommodityTitle(String gCommodityTitle)
	{
		this.gCommodityTitle = gCommodityTitle;
	}

	public void setgCommodityType(String gCommodityType)
	{
		this.gCommodityType = gCommodityType;
	}

	public void setgCommodityURL(String gCommodityURL)
	{
		this.gCommodityURL = gCommodityURL;
	}

}
