package com.zallaria.constants;

import android.os.Environment;

/**
 * 全局常量
 */
public class Constants
{
	/** SD卡根目录,以"/"结尾 */
	public static final String	SD_ROOT	= Environment.getExternalStorageDirectory().getPath() + "/";
}
