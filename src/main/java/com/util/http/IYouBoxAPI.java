/*
 * Holds the constants the client uses to talk to its servers: endpoint URLs, request parameter
 * keys, dotted operation names and small integer codes. Each endpoint URL is the Main_User base
 * with a path appended at class initialisation, so changing that base moves every such endpoint.
 * URL_CATEGORY_DETAIL alone ends with a slash. Nothing here is computed at run time beyond those
 * concatenations.
 */
package com.util.http;

public class IYouBoxAPI {
    /**
     * 主模块
     */
    public static final String Main_User = "https://apinet.service-one.example";
    /**
     * 主模块
     */
    public static final String Main = "https://api.service-one.example/app/app.asp";

    /**
     * 登录
     */
    public static final String user_login = Main_User
            + "/Account/AppLogin";
    /**
     * 更换绑定
     */
    public static final String user_change = Main_User
            + "/Account/ChangeUser";

    /**
     * 获取分类列表
     */
    public static final String URL_CATEGORY_LIST = Main_User
            + "/Commodity/PullCategoryTags";
    /**
     * 获取分类详细
     */
    public static final String URL_CATEGORY_DETAIL = Main_User
            + "/Commodity/Pull/";
    /**
     * 用户绑定
     */
    public static final String user_sina_register = Main_User
            + "/Account/SinaRegister";


    /**
     * 上传地址
     */
    public static final String Upload_IMG = "http://img.service-two.example/PutLocalFile.aspx?type=1";

    /**
     * 默认为Android请求
     */
    public static final String Param_Android = "android";
    /**
     * 文件上传参数
     */
    public static final String Param_Upload = "FileUpload";

    /**
     * These hold the same strings as Param_Username and Param_Password, so either pair gives
     * identical request keys.
     */
    public static final String Login_Username = "username";
    public static final String Login_Password = "password";

    /**
     * 操作类型
     */
    public static final String Param_Method = "method";
    /**
     * 操作对象
     */
    public static final String Param_Obj = "obj";
    /**
     * 操作类型
     */
    public static final String Param_Action = "gAction";
    /**
     * 操作对象
     */
    public static final String Param_Obody = "obody";
    /**
     * The wire names often differ from the constant names, e.g. Param_UserID is 'gogID' and
     * Param_State is 'iyouboxState', so match server fields by value, not by constant name.
     */
    public static final String Param_OS = "softOS";
    public static final String Param_Topicid = "topicid";
    public static final String Param_Typeid = "typeid";
    public static final String Param_UserID = "gogID";
    public static final String Param_Msgid = "gMsgID";
    public static final String Param_Title = "title";
    public static final String Param_Content = "content";
    public static final String Param_PageNum = "pageNum";
    public static final String Param_PageSize = "pageSize";
    public static final String Param_userLatitude = "userLatitude";
    public static final String Param_userLongitude = "userLongitude";
    public static final String Param_Sinaid = "sinaID";
    public static final String Param_HeadImg = "gHeadImg";
    public static final String Param_Groupid = "groupid";
    public static final String Param_Username = "username";
    public static final String Param_Password = "password";
    public static final String Param_FriendID = "friendID";
    public static final String Param_Phone = "gPhone";
    public static final String Param_Email = "email";
    public static final String Param_MyGogID = "myGogID";
    public static final String Param_Sex = "gSex";
    public static final String Param_Nick = "nick";
    public static final String Param_To_Gogid = "toGogID";
    public static final String Param_State = "iyouboxState";
    public static final String Param_Service = "service";
    /**
     * A full URL string used as a parameter value rather than as a key.
     */
    public static final String Param_Service_Value = "http://v1.0.android.mobile.service-two.example";
    /**
     * OS is capitalised while Param_Android is lower-case; the two are different strings.
     */
    public final static String OS = "Android";

    // ============Topic==============
    public static final String Get_LocalUser = "gog.getLocalUser";
    /**
     * Operation names in this group and the User group all begin with 'gog.' and are distinct, so
     * each string identifies a single operation.
     */
    public static final String Get_Dynamic = "gog.getDynamic";
    public static final String Add_Article = "gog.articleAdd";
    public static final String Add_ReArticle = "gog.articleFeed";
    public static final String Get_Article = "gog.getArticleDetail";
    public static final String Get_ArticleList = "gog.getArticleList";
    public static final String Get_ArticleComments = "gog.getTopicsComments";
    public static final String Add_Message = "gog.sendMsg";
    public static final String Get_GroupList = "gog.getGroupList";
    public static final String Get_PrivateMessage = "gog.getUserMsgList";
    public static final String Get_Message = "gog.getUserMessage";
    public static final String Get_MessageDetails = "gog.getUserMsgDetail";
    public static final String Get_GroupAD = "gog.commodityTopicGet";

    // ============User==============
    public static final String Get_UserInfo = "gog.getUserInfo";
    public static final String Get_UserCenter = "gog.getUserCenter";
    public static final String Get_UserFans = "gog.getUserFans";
    public static final String Get_UserFollow = "gog.getUserFollow";
    public static final String Add_UserGuanzhu = "gog.addUserGuanzhu";

    // ============Article==============
    public static final String HomeDynamic = "HomeDynamic";
    /**
     * Three distinct integer codes, 0 to 2, kept under the key HomeDynamic.
     */
    public static final int HomeDynamic_Dynamic = 0;
    public static final int HomeDynamic_Message = 1;
    public static final int HomeDynamic_Only_Dynamic = 2;

    /**
     * FeedType_Topic and MessageType_Topic are both 'topic', so only the key tells which setting a
     * 'topic' value belongs to.
     */
    public static final String FeedType = "feedtype";
    public static final String FeedType_Friend = "friend";
    public static final String FeedType_Topic = "topic";

    public static final String MessageType = "messageType";
    public static final String MessageType_Topic = "topic";
    public static final String MessageType_Group = "group";
    public static final String MessageType_Other = "other";

    /**
     * Follow_To is 1 and Follow_Un is 0; any other integer matches neither.
     */
    public static final int Follow_To = 1;
    public static final int Follow_Un = 0;

    /**
     * Article_Create (0) and Article_Replay (1) are the two mode values stored under the key
     * Article_Mode.
     */
    public static final int Article_Create = 0;
    public static final int Article_Replay = 1;
    public static final String Article_Mode = "Article_Mode";
}
