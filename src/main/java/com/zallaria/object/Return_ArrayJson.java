/*
 * Like ReturnArrayJson, but contents is a list of any subtype of T.
 */
package com.zallaria.object;

import java.util.List;

/*
 * 返回JSON 公共类封装
 */
public class Return_ArrayJson<T>
{
	
	public String ReturnID;

	public String ReturnMsg;
	
	public List<? extends T> contents;
	
}
