/*
 * Stores user, login-token and app-setting values in the app's default SharedPreferences, with one
 * getter and one setter per key. The constructor calls initPreferences, so sp is ready before any
 * accessor runs; calling initPreferences again rebinds it. Every setter commits at once, and every
 * getter supplies a default when the key is absent: an empty string, 0, 0f or true. CancleSinaBind
 * and CancleUser reset groups of keys to empty strings, which the check methods then test through
 * ToolBox.isNull.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zallaria.constants.Constants;

public class PreferencesUtil
{
	/**
	 * Preferences handle used by every accessor; it is set only by initPreferences.
	 */
	private SharedPreferences	sp;

	/**
	 * The string values, not the field names, are the stored keys; changing one orphans data
	 * already saved under the old key.
	 */
	private String				fisrtName			= "frist_name";
	private String				key_user			= "lama_user";
	private String				SEED				= "Alex_Roe";
	private String				AD					= "ad";
	private String				upadateVersion		= "upadateVersion";

	private String				passWord			= "PASS_WORD";
	
	private final String		AccessToken2taobao	= "AccessToken2taobao";
	private final String		nick				= "Nick2taobao";

	private final String		AccessToken			= "AccessToken";
	private final String		TokenSecret			= "TokenSecret";

	private final String		WeiboName			= "WeiboName";

	private final String		Email				= "EMAIL";
	private final String		Phone				= "PHONE";

	/**
	 * 清空新浪用户信息
	 */
	public void CancleSinaBind()
	{
		// Writes empty strings rather than removing the keys, so the getters return "" afterward
		// either way.
		setAccessToken("");
		setTokenSecret("");
		setWeiboName("");
	}

	/**
	 * 删除头像，清除用户信息
	 */
	public void CancleUser()
	{
		// The head image is deleted from storage before any preference is cleared; each setter
		// below commits on its own.
		FileUtils.delFile(Constants.SD_ROOT + ".lamaImg/headImg.jpg");
		setAccount("");
		setAccessToken("");
		setTokenSecret("");
		setPhone("");
		setEmail("");
		// WeiboName, WeiboId and the taobao keys are left as they are, so getFirstName can still
		// return a Weibo name after this.
		setFirstName("");
	}

	public boolean checkSinaBind()
	{
		// Bound status depends only on the access token, not on the token secret.
		return !ToolBox.isNull(getAccessToken());
	}

	public boolean checkUser()
	{
		return !ToolBox.isNull(getAccount());
	}

	/**
	 * 判断是否显示提示
	 */
	public int getAD_id()
	{
		return sp.getInt(AD, 0);
	}

	/**
	 * 从Preferences中获取密钥组
	 */
	public String getAccessToken()
	{
		return sp.getString(AccessToken, "");
	}

	public String getAccessToken2taobao()
	{
		return sp.getString(AccessToken2taobao, "");
	}

	/**
	 * 从Preferences中获取账户
	 */
	public String getAccount()
	{
		return sp.getString(key_user, "");
	}

	/**
	 * 提示是否显示
	 */
	public int getDialogNotice_id()
	{
		// Literal key with no backing field; setDialogNotice_id must use the same string.
		return sp.getInt("dialog", 0);
	}

	/**
	 * 获取用户邮箱
	 */
	public String getEmail()
	{
		return sp.getString(Email, "");
	}

	/**
	 * 获取用户别名
	 */
	public String getFirstName()
	{
		// Returns the stored alias, or the Weibo name when ToolBox.isNull treats the alias as
		// empty; e.g. alias "" and WeiboName "bob" gives "bob".
		return ToolBox.isNull(sp.getString(fisrtName, "")) ? sp.getString(WeiboName, "") : sp.getString(fisrtName, "");
	}

	public String getNick2taobao()
	{
		return sp.getString(nick, "");
	}

	/**
	 * 获取用户手机号
	 */
	public String getPhone()
	{
		return sp.getString(Phone, "");
	}

	/**
	 * 获取创建头像的临时文件
	 */
	public String getTakePhotoUri()
	{
		return sp.getString("photoPath", "");
	}

	public String getTokenSecret()
	{
		return sp.getString(TokenSecret, "");
	}

	public float getUpdateVersion()
	{
		// 0f when no version has been stored.
		return sp.getFloat(upadateVersion, 0f);
	}

	/**
	 * 获取用户信息状态
	 */
	public int getUserState()
	{
		return sp.getInt("userState", 0);
	}

	public String getWeiboId()
	{
		return sp.getString("WeiboId", "");
	}

	/**
	 * 从Preferences中获取微博名称
	 */
	public String getWeiboName()
	{
		return sp.getString(WeiboName, "");
	}

	/**
	 * 初始化sharedPreferences
	 */
	public void initPreferences(Context context)
	{
		// Binds to the package's default preference file, so every instance in the app reads and
		// writes the same values.
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 获取通知状态
	 */
	public boolean isNotice()
	{
		// Defaults to true, so notifications count as on until setNotice(false) is stored; isShock
		// and isSound follow the same rule.
		return sp.getBoolean("notice", true);
	}

	/**
	 * 获取震动状态
	 */
	public boolean isShock()
	{
		return sp.getBoolean("shock", true);
	}

	/**
	 * 获取声音状态
	 */
	public boolean isSound()
	{
		return sp.getBoolean("sound", true);
	}

	/**
	 * 设置提示信息
	 */
	public void setAD_id(int id)
	{
		// commit writes to storage synchronously, blocking the caller until the write finishes.
		sp.edit().putInt(AD, id).commit();
	}

	/**
	 * 存入Preferences组
	 * 
	 * @param mAccessToken
	 */
	public void setAccessToken(String mAccessToken)
	{
		sp.edit().putString(AccessToken, mAccessToken).commit();
	}

	public void setAccessToken2taobao(String mToken)
	{
		sp.edit().putString(AccessToken2taobao, mToken).commit();
	}

	/**
	 * 设置账号
	 */
	public void setAccount(String name)
	{
		sp.edit().putString(key_user, name).commit();
	}

	/**
	 * 提示是否首次显示
	 */
	public void setDialogNotice_id(int id)
	{
		sp.edit().putInt("dialog", id).commit();
	}

	/**
	 * 用户邮箱
	 */
	public void setEmail(String email)
	{
		sp.edit().putString(Email, email).commit();
	}

	/**
	 * 用户别名地址
	 */
	public void setFirstName(String name)
	{
		sp.edit().putString(fisrtName, name).commit();
	}

	public void setNick2taobao(String mnick)
	{
		sp.edit().putString(nick, mnick).commit();
	}

	/**
	 * 设置通知状态
	 */
	public void setNotice(boolean isNotice)
	{
		sp.edit().putBoolean("notice", isNotice).commit();
	}

	/**
	 * 用户手机号
	 */
	public void setPhone(String phone)
	{
		sp.edit().putString(Phone, phone).commit();
	}

	/**
	 * 设置震动状态
	 */
	public void setShock(boolean ishZD)
	{
		sp.edit().putBoolean("shock", ishZD).commit();
	}

	/**
	 * 设置声音状态
	 */
	public void setSound(boolean isSound)
	{
		sp.edit().putBoolean("sound", isSound).commit();
	}

	/**
	 * 设置创建头像的临时文件地址
	 */
	public void setTakePhotoUri(String photoPath)
	{
		sp.edit().putString("photoPath", photoPath).commit();
	}

	/**
	 * 存入Preferences组
	 */
	public void setTokenSecret(String mTokenSecret)
	{
		sp.edit().putString(TokenSecret, mTokenSecret).commit();
	}

	public void setUpdateVersion(float upadateVersion)
	{
		// this. selects the key field, since the parameter shadows it with the same name.
		sp.edit().putFloat(this.upadateVersion, upadateVersion).commit();
	}

	/**
	 * 设置用户信息状态
	 */
	public void setUserState(int userState)
	{
		sp.edit().putInt("userState", userState).commit();
	}

	public void setWeiboId(String string)
	{
		sp.edit().putString("WeiboId", string).commit();
	}

	/**
	 * 存入新浪账户别名
	 */
	public void setWeiboName(String mWeiboName)
	{
		sp.edit().putString(WeiboName, mWeiboName).commit();
	}

	public PreferencesUtil(Context context)
	{
		// sp is ready as soon as construction finishes, so accessors can be called on any
		// constructed instance.
		initPreferences(context);
	}
}
