/*
 * Generic JSON envelope: ReturnID, ReturnMsg and a single T as contents.
 */
package com.zallaria.object;

/**
 *
 * 返回JSON 公共类封装
 */

public class ReturnJson<T> {

    public String ReturnID;

    public String ReturnMsg;

    public T contents;
}
