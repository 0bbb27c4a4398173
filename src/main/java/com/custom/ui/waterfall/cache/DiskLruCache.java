package com.custom.ui.waterfall.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片的磁盘缓存: 应用缓存目录下的uniqueName/里每个URL一个文件。
 * 总大小超过MAX_SIZE时先删最久没用过的(读和写都算用过)。
 */
public class DiskLruCache {
	private static final long MAX_SIZE = 20 * 1024 * 1024;

	/**
	 * 缓存里url的图片,没有或解不出时为null。
	 */
	public static Bitmap get(Context context, String uniqueName, String url) {
		File file = fileOf(context, uniqueName, url);
		// 没有这个文件时setLastModified返回false
		return file.setLastModified(System.currentTimeMillis()) ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * 把in的内容存为url的文件(之后关闭in),再把缓存删到MAX_SIZE以内。
	 */
	public static void put(Context context, String uniqueName, String url, InputStream in) throws IOException {
		File file = fileOf(context, uniqueName, url);
		File dir = file.getParentFile();
		dir.mkdirs();
		// 先写临时文件再改名,读的线程看不到写了一半的文件
		File temp = File.createTempFile(file.getName(), ".tmp", dir);
		OutputStream out = new FileOutputStream(temp);
		try {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			temp.delete();
			throw e;
		} finally {
			out.close();
			in.close();
		}
		temp.renameTo(file);
		trim(dir);
	}

	/**
	 * 清空名为uniqueName的缓存。
	 */
	public static void clearCache(Context context, String uniqueName) {
		File[] files = new File(context.getCacheDir(), uniqueName).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static synchronized void trim(File dir) {
		File[] files = dir.listFiles();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(lhs.lastModified(), rhs.lastModified());
			}
		});
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		for (int i = 0; size > MAX_SIZE; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	private static File fileOf(Context context, String uniqueName, String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			return new File(new File(context.getCacheDir(), uniqueName), new BigInteger(1, digest).toString(16));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);// MD5总是有的
		}
	}
}
