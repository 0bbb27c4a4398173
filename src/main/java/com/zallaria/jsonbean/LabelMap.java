/*
 * Pairs an int Id with a TagName string; both accessors pass values through unchanged.
 */
package com.zallaria.jsonbean;

public class LabelMap
{
	int Id;
	String TagName;

	public int getId()
	{
		return Id;
	}

	public String getTagName()
	{
		return TagName;
	}

	public void setId(int id)
	{
		Id = id;
	}

	public void setTagName(String tagName)
	{
		TagName = tagName;
	}
	
}
