/*
 * Holds a topic-list reply: the result code and message, a total count and the list of Topic
 * entries in this response.
 */
package com.zallaria.jsonbean;

import java.util.List;

public class TopicBean {
	
	/**
	 * 返回信息
	 */
	private String ReturnMsg;
	
	/**
	 * 返回id代码，1000 表成功
	 */
	private String ReturnID;

    /**
     * Kept separately from the list, so it is not derived from gCommodityTopics.size(); an unset
     * value reads as 0.
     */
    private int countNum;   //专题总数
    
	/**
	 * 专题列表
	 */
	private List<Topic> gCommodityTopics;

	public String getReturnMsg() {
		return ReturnMsg;
	}

	public String getReturnID() {
		return ReturnID;
	}

    public int getCountNum() {
        return countNum;
    }

	public List<Topic> getgCommodityTopics() {
		return gCommodityTopics;
	}

	public void setReturnMsg(String value) {
		this.ReturnMsg=value;
	}

	public void setReturnID(String value) {
		this.ReturnID=value;
	}

    public void setCountNum(int countNum) {
        this.countNum = countNum;
    }

	public void setgCommodityTopics(List<Topic> gCommodityTopics) {
		this.gCommodityTopics = gCommodityTopics;
	}

	
	
}
