/*
 * Reads and writes files on external storage: JPEG pictures go to any path, while streams are
 * copied to paths under Constants.SD_ROOT and text is read from them. Writing and reading share
 * the private copy loop. The remaining helpers only check whether a path exists or delete it.
 */
package com.util;

import android.graphics.Bitmap;

import com.zallaria.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡文件读写: 图片缓存目录及离线数据(*.lama)
 */
public class FileUtils
{
	/**
	 * 图片缓存目录: SD卡根目录下的.lamaImg/
	 */
	public static String getCachePath()
	{
		return Constants.SD_ROOT + ".lamaImg/";
	}

	/**
	 * 把图片以JPEG格式保存到path,目录不存在时创建
	 */
	public static void SavePicture(String path, Bitmap bitmap) throws IOException
	{
		File file = new File(path);
		// mkdirs creates any missing parent folders; its false result, also given when they
		// already exist, is ignored, so a real failure only surfaces as the FileOutputStream
		// exception.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try
		{
			// Quality 100 is the highest JPEG setting; the finally block closes the stream even if
			// compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally
		{
			out.close();
		}
	}

	public static void delFile(String path)
	{
		new File(path).delete();
	}

	public static boolean isFileExist(String path)
	{
		return new File(path).exists();
	}

	/**
	 * 把输入流写入SD卡根目录下的dir/name,已有文件被覆盖
	 */
	public void write2SDFromIS(String dir, String name, InputStream input)
	{
		// An IOException is only printed, so callers cannot tell a failed write; the input stream
		// is not closed here and stays the caller's to close.
		File file = new File(Constants.SD_ROOT + dir, name);
		file.getParentFile().mkdirs();
		try
		{
			OutputStream out = new FileOutputStream(file);
			try
			{
				copy(input, out);
			} finally
			{
				out.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 读取SD卡根目录下的文件内容,文件不存在或读取失败时返回null
	 */
	public String readSDFile(String path)
	{
		try
		{
			InputStream in = new FileInputStream(Constants.SD_ROOT + path);
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				// 与写入时String.getBytes()使用同一默认编码
				return new String(out.toByteArray());
			} finally
			{
				in.close();
			}
		} catch (IOException e)
		{
			// A missing file (FileNotFoundException) and a read error both end here as null.
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int len;
		// read returns -1 at end of stream, which ends the loop; each pass writes only the len
		// bytes actually filled.
		while ((len = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, len);
		}
	}
}
