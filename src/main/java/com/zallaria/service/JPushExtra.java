package com.zallaria.service;

public class JPushExtra {

    /*
    *
    * type=2;--------------跳转产品社区产品详情,value=产品ID
type=3;--------------跳转大家都在买，value=商品ID
    * Activity_BbsArticle bbsarticle
    * HomeDynamic_Act 动态
    *
    * */

    /*
    *  <option value="1">消息</option>
                        <option value="2">跳转产品社区产品详情</option>
                        <option value="3">跳转大家都在买</option>
                        <option value="4">热聊区帖子</option>
                        <option value="5">跳转动态</option>
    * */
    public int type;
    /**
     * Target id as text; case 4 parses it as an int topic id.
     */
    public String value;
}
