/*
 * Stateless helpers the screens call: logging and toasts, string and input checks, unit and date
 * formatting, package info, share intents, friend sort keys, cache trimming, async image binding
 * and rounded corners. Most are static; toRoundCorner is an instance method, so it needs a ToolBox
 * object.
 */
package com.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallaria.lamashe.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * 常用工具方法
 */
public class ToolBox
{
	public static void Log(String tag, String msg)
	{
		// String.valueOf turns a null msg into the text "null" before it is logged.
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void showToast(Context context, String msg)
	{
		DialogUtil.mToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * null或空串
	 */
	public static boolean isNull(String str)
	{
		// Unlike isEmpty below, a string of spaces counts as non-empty here.
		return TextUtils.isEmpty(str);
	}

	/**
	 * null或只有空白字符
	 */
	public static boolean isEmpty(String str)
	{
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 判断网络是否可用,不可用且hint为true时提示
	 */
	public static boolean isConnectivity(Context context, boolean hint)
	{
		boolean connected = new HttpUtils().is_Internet(context);
		if (!connected && hint)
		{
			DialogUtil.mToast(context, "请先连接Internet！", Toast.LENGTH_SHORT);
		}
		return connected;
	}

	public static int dip2px(Context context, float dpValue)
	{
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5.0, so 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 取字符串资源,并以应用名填入其中的%1$s
	 */
	public static String formatReplace(Context context, int resId)
	{
		return String.format(context.getString(resId), context.getString(R.string.app_name));
	}

	/**
	 * 按pattern格式化时间(毫秒)
	 */
	public static String getFormatDate(long time, String pattern)
	{
		// A new SimpleDateFormat is built on each call and uses the device's default locale and
		// time zone.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 版本名称,如"1.2"
	 */
	public static String getVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e)
		{
			// Returns an empty string if the package is not found, so the splash screen then shows
			// only "V".
			return "";
		}
	}

	public static String getPackageName(Context context)
	{
		return context.getPackageName();
	}

	public static boolean checkEmail(String email)
	{
		// matches needs the whole string to fit the pattern; the domain needs at least one dot
		// part, and every part needs one or more word characters or hyphens, so two dots in a row
		// fail.
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 手机号: 1开头的11位数字
	 */
	public static boolean checkPhone(String phone)
	{
		return phone.matches("1\\d{10}");
	}

	/**
	 * 只含汉字、数字、字母、下划线
	 */
	public static boolean checkWordswithChinese(String str)
	{
		// \w here means ASCII letters, digits and underscore, and the range covers common CJK
		// ideographs; an empty string fails because of the +.
		return str.matches("[\\w\\u4e00-\\u9fa5]+");
	}

	public static void share2Email(Context context, String to, String subject, String body, File file)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		// EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in one.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		context.startActivity(Intent.createChooser(intent, "发送邮件"));
	}

	public static void share2SMS(Context context, String body)
	{
		// smsto: with no number leaves it to the user to pick the recipient in the messaging app.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	/**
	 * 好友排序及分组用的键: 拉丁字母开头取其大写,其他为"#";名字为空时返回null(不参与排序)
	 */
	public static String getSortKey(String name)
	{
		if (isEmpty(name))
		{
			return null;
		}
		// Only the first non-blank character counts: " zoe" gives "Z", while "7x" and a name
		// starting with a CJK character give "#".
		char c = name.trim().charAt(0);
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ? String.valueOf(Character.toUpperCase(c)) : "#";
	}

	/**
	 * 目录中的文件多于max个时按修改时间删除最旧的,只留max个;有删除时返回true
	 */
	public static boolean clearCachePath4Max(String dir, int max)
	{
		File[] files = new File(dir).listFiles();
		// listFiles returns null when dir is missing or not a directory; when there are no more
		// than max files, nothing is deleted.
		if (files == null || files.length <= max)
		{
			return false;
		}
		Arrays.sort(files, new Comparator<File>()
		{
			public int compare(File lhs, File rhs)
			{
				// Sorts ascending by modification time, oldest first, so the first length - max
				// entries are the oldest: 5 files with max 2 deletes indices 0 to 2.
				return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
			}
		});
		for (int i = 0; i < files.length - max; i++)
		{
			files[i].delete();
		}
		return true;
	}

	/**
	 * 先显示默认图片,再异步加载url的图片
	 */
	public static void imageLoad(ViewGroup group, ImageView imageView, AsyncImageLoader loader, String url, Context context,
			int defaultRes)
	{
		imageView.setImageResource(defaultRes);
		imageLoad(group, imageView, loader, url, context);
	}

	/**
	 * 异步加载url的图片; group不为null时(列表)按tag(即url)找回ImageView,行已被复用则不再显示
	 */
	public static void imageLoad(final ViewGroup group, final ImageView imageView, AsyncImageLoader loader, String url,
			Context context)
	{
		// The url tag lets a list find this view later: a recycled row gets a new url as its tag,
		// so findViewWithTag(imageUrl) returns null for the old url and the late image is dropped.
		imageView.setTag(url);
		Drawable cached = loader.loadDrawable(context, url, new AsyncImageLoader.ImageCallback()
		{
			public void imageLoaded(Drawable drawable, String imageUrl)
			{
				ImageView view = group == null ? imageView : (ImageView) group.findViewWithTag(imageUrl);
				if (view != null && drawable != null)
				{
					view.setImageDrawable(drawable);
				}
			}
		});
		// A non-null return is shown at once; the callback covers an image that arrives later.
		if (cached != null)
		{
			imageView.setImageDrawable(cached);
		}
	}

	/**
	 * 返回圆角处理后的图片
	 */
	public Bitmap toRoundCorner(Bitmap bitmap, int pixels)
	{
		// The round rectangle is drawn first as a mask; SRC_IN then keeps bitmap pixels only where
		// the mask is opaque, so the corners become transparent, which needs the alpha channel of
		// ARGB_8888.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
