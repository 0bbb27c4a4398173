/*
 * Generic JSON envelope: ReturnID, ReturnMsg and a list of T as contents.
 */
package com.zallaria.object;

import java.util.List;

/**
 * 针对 T 为集合的基类
 */
public class ReturnArrayJson<T> {

	public String ReturnID;

	public String ReturnMsg;

	public List<T> contents;
}
