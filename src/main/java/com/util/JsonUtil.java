/*
 * Turns server JSON strings into the app's bean classes with Gson, one method per bean type. Each
 * method builds a fresh Gson, parses through an anonymous TypeToken and returns the bean; any
 * exception while parsing is printed, logged under TAG and turned into a null result. Callers must
 * therefore check for null, and cannot tell malformed JSON from a null input, which Gson also maps
 * to null. No state is kept between calls, so the methods can be used in any order.
 */
package com.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.jsonbean.Category;
import com.zallaria.jsonbean.CommodityDetail;
import com.zallaria.jsonbean.CommodityList;
import com.zallaria.jsonbean.FavPage;
import com.zallaria.jsonbean.HotCommodityList;
import com.zallaria.jsonbean.JsonTemplate;
import com.zallaria.jsonbean.Result4Base;
import com.zallaria.jsonbean.Result4GogReg;
import com.zallaria.jsonbean.Result4ImgMD5;
import com.zallaria.jsonbean.Result4SinaLogin;
import com.zallaria.jsonbean.SharePage;
import com.zallaria.jsonbean.ShareURL;
import com.zallaria.jsonbean.Switch;
import com.zallaria.jsonbean.SwitchData;
import com.zallaria.jsonbean.TopicBean;
import com.zallaria.jsonbean.Update;
import com.zallaria.jsonbean.UserCard;

public class JsonUtil
{
	/**
	 * Log tag for every parse-failure message; it is a public mutable field, so changing it
	 * affects all later logs from this instance.
	 */
	public String	TAG	= "JsonUtil";

	/**
	 * 分类信息
	 */
	public Category Gson4CategoryList(String json)
	{
		Category cList = null;
		Gson gson = new Gson();
		try
		{
			// The anonymous TypeToken subclass captures the full target type; for a non-generic
			// bean like Category this is equivalent to passing Category.class.
			cList = gson.fromJson(json, new TypeToken<Category>()
			{
			}.getType());
		} catch (Exception e)
		{
			// Catches every exception, including JsonSyntaxException for malformed input, so no
			// parse error reaches the caller.
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}

	/**
	 * 商品详情
	 */
	public CommodityDetail Gson4CoDetail(String json)
	{
		CommodityDetail cList = null;
		Gson gson = new Gson();
		try
		{
			// Gson fills fields whose names match JSON keys; keys absent from the JSON leave those
			// fields at their Java defaults.
			cList = gson.fromJson(json, new TypeToken<CommodityDetail>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}

	/**
	 * 商品列表
	 */
	public CommodityList Gson4CoList(String json)
	{
		CommodityList cList = null;
		Gson gson = new Gson();
		try
		{
			// Gson ignores JSON keys with no matching field, so extra server fields do not cause a
			// failure here.
			cList = gson.fromJson(json, new TypeToken<CommodityList>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}

	/**
	 * 获取我的收藏
	 */
	public FavPage Gson4FavList(String json)
	{
		FavPage cList = null;
		Gson gson = new Gson();
		try
		{
			// A top-level JSON array or primitive does not match an object bean and ends in the
			// catch, returning null.
			cList = gson.fromJson(json, new TypeToken<FavPage>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}
	
	/**
	 * 热门搜索
	 * @param json
	 * @return
	 */
	public HotCommodityList Gson4HotList(String json)
	{
		HotCommodityList cList = null;
		Gson gson = new Gson();
		try
		{
			// An empty string yields null without an exception, so a null result does not always
			// mean a logged error.
			cList = gson.fromJson(json, new TypeToken<HotCommodityList>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}
	
	/**
	 * 注册：新浪、QQ
	 */
	public Result4GogReg Gson4Result4GogReg(String json)
	{
		Result4GogReg cList = null;
		Gson gson = new Gson();
		try
		{
			// A new Gson per call keeps the methods independent, at the cost of rebuilding its
			// adapters each time.
			cList = gson.fromJson(json, new TypeToken<Result4GogReg>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}

	/**
	 * 获取图片MD5值
	 */
	public Result4ImgMD5 Gson4Result4ImgMD5(String json)
	{
		Result4ImgMD5 cList = null;
		Gson gson = new Gson();
		try
		{
			// Null after logging when the JSON does not fit Result4ImgMD5.
			cList = gson.fromJson(json, new TypeToken<Result4ImgMD5>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}

	/**
	 * 判断新浪返回数据（登录/注册）
	 */
	public Result4SinaLogin Gson4Result4SinaLogin(String json)
	{
		Result4SinaLogin cList = null;
		Gson gson = new Gson();
		try
		{
			cList = gson.fromJson(json, new TypeToken<Result4SinaLogin>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "Json解析错误！已经返回null..");
		}
		return cList;
	}

	/**
	 * 返回信息
	 * 
	 */
	public Result4Base Gson4ResultBase(String json)
	{
		Result4Base cList = null;
		Gson gson = new Gson();
		try
		{
			cList = gson.fromJson(json, new TypeToken<Result4Base>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "Json解析错误！已经返回null..");
		}
		return cList;
	}

	/**
	 * 对应response节点
	 * 
	 */
	public JsonTemplate<SwitchData> Gson4ScanResult(String json)
	{
		JsonTemplate<SwitchData> cList = null;
		Gson gson = new Gson();
		try
		{
			// The generic type must travel in the TypeToken; parsing with JsonTemplate.class alone
			// would lose SwitchData and leave the nested data as Gson's default maps.
			cList = gson.fromJson(json, new TypeToken<JsonTemplate<SwitchData>>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "Json解析错误！已经返回null..");
		}
		return cList;
	}

	/**
	 * 获取分享商品对应的网址
	 * 
	 */
	public ShareURL Gson4ShareURL(String json)
	{
		ShareURL cList = null;
		Gson gson = new Gson();
		try
		{
			cList = gson.fromJson(json, new TypeToken<ShareURL>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}

	/**
	 * 获取分享历史
	 * 
	 */
	public SharePage Gson4SharedPage(String json)
	{
		SharePage cList = null;
		Gson gson = new Gson();
		try
		{
			// Same rules as the other parsers: a null, empty or malformed input gives null.
			cList = gson.fromJson(json, new TypeToken<SharePage>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}
	
	/**
	 * 开关信息
	 * 
	 */
	public Switch Gson4SwitchList(String json)
	{
		Switch cList = null;
		Gson gson = new Gson();
		try
		{
			cList = gson.fromJson(json, new TypeToken<Switch>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}
	
	/**
	 * 特惠、特卖
	 * @param json
	 * @return
	 */
	public TopicBean Gson4TopicBean(String json)
	{
		TopicBean cList = null;
		Gson gson = new Gson();
		try
		{
			cList = gson.fromJson(json, new TypeToken<TopicBean>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}

	/**
	 * 版本更新
	 */
	public Update Gson4Update(String json)
	{
		Update cList = null;
		Gson gson = new Gson();
		try
		{
			// Numeric JSON values that cannot be read into a bean's numeric field throw inside
			// Gson and end in the catch, returning null.
			cList = gson.fromJson(json, new TypeToken<Update>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		return cList;
	}

	/**
	 * 获取个人名片信息
	 */
	public UserCard Gson4UserCard(String json)
	{
		UserCard cList = null;
		Gson gson = new Gson();
		try
		{
			cList = gson.fromJson(json, new TypeToken<UserCard>()
			{
			}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG , "Json解析错误！已经返回null..");
		}
		// Null when the JSON was rejected or empty; otherwise the UserCard Gson built from it.
		return cList;
	}
}
