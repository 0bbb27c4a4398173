/*
 * Bare holder with two public fields, a Title and a list of Position, and no accessors.
 */
package com.zallaria.jsonbean;

import java.util.ArrayList;

public class JsonScanResult
{
	public String Title;
	public ArrayList<Position> Commodities;
}
