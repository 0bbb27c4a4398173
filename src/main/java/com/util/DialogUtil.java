package com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TabHost;
import android.widget.Toast;

import com.zallaria.lamashe.Login_Act;
import com.zallaria.lamashe.ShowHeadImg_Act;
import com.zallaria.lamashe.WeiBo_Act;
import com.zallaria.service.DownloadMessageService;

/**
 * 各种提示框
 */
public class DialogUtil
{
	public static void mToast(Context context, String msg)
	{
		mToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void mToast(Context context, String msg, int duration)
	{
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 显示并返回加载中提示框
	 */
	public static ProgressDialog loadingDialog(Context context, String msg)
	{
		return ProgressDialog.show(context, null, msg, true, true);
	}

	/**
	 * 提示登录,确定后进入登录页
	 */
	public static void LoginGuide_Dialog(Context context)
	{
		loginGuide(context).show();
	}

	/**
	 * 提示登录,确定后进入登录页;取消则回到首个标签页
	 */
	public static void LoginGuide_Dialog(Context context, final TabHost tabHost)
	{
		loginGuide(context).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				tabHost.setCurrentTab(0);
			}
		}).show();
	}

	private static AlertDialog.Builder loginGuide(final Context context)
	{
		return new AlertDialog.Builder(context).setTitle("提示").setMessage("您还没有登录，是否现在登录？")
				.setPositiveButton("登录", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						context.startActivity(new Intent(context, Login_Act.class));
					}
				}).setNegativeButton("取消", null);
	}

	/**
	 * 注销: 清除用户及新浪微博信息
	 */
	public static void Logout_Dialog(final Context context, final PreferencesUtil pUtil)
	{
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要注销当前用户吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						pUtil.CancleUser();
						pUtil.CancleSinaBind();
						mToast(context, "已注销！");
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 退出程序: 停止消息服务,结束当前页面及进程
	 */
	public static void Exit_Dialog(final Context context)
	{
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						context.stopService(new Intent(context, DownloadMessageService.class));
						((Activity) context).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 提示设置头像,确定后进入头像设置页
	 */
	public static void gotoSetup_Dialog(final Context context, String msg)
	{
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(context, ShowHeadImg_Act.class);
						intent.putExtra("gogId", new PreferencesUtil(context).getAccount());
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 提示绑定新浪微博,确定后进入绑定页
	 */
	public static void BindSina_Dialog(final Context context)
	{
		new AlertDialog.Builder(context).setTitle("提示").setMessage("您还没有绑定新浪微博，是否现在绑定？")
				.setPositiveButton("绑定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(context, WeiBo_Act.class);
						intent.putExtra("isBind", true);
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void notice_Dialog(Context context, String msg)
	{
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * 新版本提示,确定后打开下载地址
	 */
	public static void upDate_Dialog(final Context context, String description, final String url)
	{
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(description)
				.setPositiveButton("更新", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
