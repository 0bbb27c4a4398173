/*
 * Wraps four Weibo calls (user profile, friend list, text post, photo post) as static helpers
 * around the shared Weibo singleton. Each one builds WeiboParameters and calls Weibo.request with
 * the singleton's current access token. initAccessToken has to run first so that token exists.
 * Read methods log any exception and return null, while post methods rethrow it as WeiboException.
 */
package com.weibo.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.util.ToolBox;
import com.weibo.net.object.WeiboUser;

import java.util.ArrayList;

public class WeiboAPI {
	/**
	 * Endpoint URLs are built from Weibo.SERVER once, at class load.
	 */
	public static String UPDATE = Weibo.SERVER + "statuses/update.json";
	public static String UPLOAD = Weibo.SERVER + "statuses/upload.json";
	public static String SHOW = Weibo.SERVER + "users/show.json";
	public static String FRIENDS = Weibo.SERVER + "friendships/friends.json";
	public static final String TAG = "WeiboAPI";
	
	/**
	 * Gson fills this from the friends reply, reading only its top-level users array.
	 */
	class JsonWeiboUserList{
		public ArrayList<WeiboUser> users = new ArrayList<WeiboUser>();
	}
	
	/**
	 * 获取id用户的用户资料
	 * @param context
	 * @param id
	 * @return
	 */
	public static WeiboUser Show(Context context, String id) {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("uid", id);
		WeiboUser weibouser = null;
		try {
			String response = weibo.request(context, SHOW, params, "GET",
					weibo.getAccessToken());
			// If the request or parse throws, the catch below leaves weibouser null.
			weibouser = new Gson().fromJson(response, new TypeToken<WeiboUser>(){}.getType());
		} catch (Exception e) {
			ToolBox.Log(TAG, "method(Show)" + e.toString());
		}
		return weibouser;
	}
	
	/**
	 * 获取id用户的朋友列表
	 * @param context
	 * @param id
	 * @return
	 */
	public static ArrayList<WeiboUser> getFriendList(Context context, String id) {
		Weibo weibo = Weibo.getInstance();
		ArrayList<WeiboUser> friendList = null;
		WeiboParameters params = new WeiboParameters();
		// The id argument is sent as screen_name, unlike Show, which sends it as uid.
		params.add("screen_name", id);
		JsonWeiboUserList jwul;
		try {
			// This logs the body of a separate request; the parse below sends the same request
			// again.
			ToolBox.Log(TAG, "MSG:" + weibo.request(context, FRIENDS, params, "GET",
					weibo.getAccessToken()));
			
			jwul = new Gson().fromJson(weibo.request(context, FRIENDS, params, "GET",
					weibo.getAccessToken()), new TypeToken<JsonWeiboUserList>(){}.getType());
			
			// If fromJson yields null, this throws, and the catch returns null.
			friendList = jwul.users;
		} catch (Exception e) {
			ToolBox.Log(TAG, "method(Show)" + e.toString());
		}
		return friendList;
	}
	
	/**
	 * 初始化access token
	 * @param accessToken
	 */
	public static void initAccessToken(String accessToken) {
		// Pairs the token string with the app secret and replaces any token already on the
		// singleton.
		AccessToken token = new AccessToken(accessToken, Weibo.APP_SECRET);
		Weibo weibo = Weibo.getInstance();
		weibo.setAccessToken(token);
	}
	
	/**
	 * 更新状态,纯文本微博
	 * @param context
	 * @param msg
	 * @throws WeiboException
	 */
	public static void upload(Context context, String msg) throws WeiboException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("status", msg);
		try {
			weibo.request(context, UPDATE, params, "POST",
					weibo.getAccessToken());
		} catch (WeiboException e) {
			// Wraps the cause in a new WeiboException for the caller.
			throw new WeiboException(e);
		}
	}
	
	/**
	 * 更新状态,图片微博
	 * @param context
	 * @param msg
	 * @param path
	 * @throws WeiboException
	 */
	public static void upload(Context context, String msg, String path) throws WeiboException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("status", msg);
		// pic holds the file path, and this call targets UPLOAD rather than UPDATE.
		params.add("pic", path);
		try {
			weibo.request(context, UPLOAD, params, "POST",
					weibo.getAccessToken());
		} catch (WeiboException e) {
			throw new WeiboException(e);
		}
	}
}
