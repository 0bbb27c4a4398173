/*
 * Plain data holder for one entry of Category's DataList. It has an int Id and three strings, each
 * with a getter and setter that store or return the value unchanged.
 */
package com.zallaria.jsonbean;

public class CategoryItem
{
	String Description;
	int Id;
	String TagImage;
	String TagName;

	public String getDescription()
	{
		return Description;
	}

	public int getId()
	{
		return Id;
	}

	public String getTagImage()
	{
		return TagImage;
	}

	public String getTagName()
	{
		return TagName;
	}

	public void setDescription(String description)
	{
		Description = description;
	}

	public void setId(int id)
	{
		Id = id;
	}

	public void setTagImage(String tagImage)
	{
		TagImage = tagImage;
	}

	public void setTagName(String tagName)
	{
		TagName = tagName;
	}
}
