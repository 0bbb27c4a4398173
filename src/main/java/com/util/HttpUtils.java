/*
 * Wraps the app's HTTP traffic: form GET/POST requests through DefaultHttpClient, multipart
 * uploads through commons-httpclient, plain URL reads and file downloads through
 * HttpURLConnection, plus connectivity checks. syncConnect is the main request path: it adds a
 * version parameter, builds the request with getRequest, executes it and reads the body into one
 * string. getStrFromRUL builds on getISFromURL, and note_Internet repeats is_Internet's test while
 * also showing toasts. Calls share no state beyond the timeout constant; each creates its own
 * client or connection and blocks until it finishes.
 */
package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class HttpUtils
{
	public static final String	TAG				= "HttpConnectionUtil";
	/**
	 * Connection timeout in milliseconds (60 000), applied only by syncConnect.
	 */
	final int					TIME_OUT_DELAY	= 60 * 1000;

	/**
	 * Selects between form-body and query-string parameter passing in getRequest.
	 */
	public static enum HttpMethod {
		GET, POST;
	}

	/**
	 * 根据Post or Get，返回不同的Request
	 * 
	 * @param url
	 * @param paramsMap
	 * @param type
	 *            Post or Get
	 * @return
	 */
	private HttpUriRequest getRequest(String url, Map<String, String> paramsMap, HttpMethod type)
	{
		HttpUriRequest req = null;
		// type must be non-null; any value other than POST, including GET, falls to the
		// query-string branch.
		if (type.equals(HttpMethod.POST))
		{
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			// A null map yields a POST with an empty form body.
			if (paramsMap != null)
			{
				for (String key : paramsMap.keySet())
				{
					// Each value is URL-encoded here before being added as a form pair.
					pair.add(new BasicNameValuePair(key, URLEncoder.encode(paramsMap.get(key))));
				}
			}
			UrlEncodedFormEntity entity;
			try
			{
				entity = new UrlEncodedFormEntity(pair);
				req = new HttpPost(url);
				((HttpPost) req).setEntity(entity);
			} catch (UnsupportedEncodingException e)
			{
				// Rethrown unchecked so an encoding failure reaches the caller as a runtime error
				// rather than a null request.
				throw new RuntimeException(e.getMessage(), e);
			}
		} else
		{
			String newUrl = url;
			if (url.indexOf("?") < 0)
			{
				newUrl = newUrl + "?";
			}
			if (paramsMap != null)
			{
				for (String key : paramsMap.keySet())
				{
					newUrl = newUrl + "&" + key + "=" + URLEncoder.encode(paramsMap.get(key));
				}
				newUrl = newUrl.replace("?&", "?");
			}
			req = new HttpGet(newUrl);
		}
		return req;
	}

	public Boolean downloadFile(String url, String path) throws Exception
	{
		ToolBox.Log(TAG, url);
		URL u = new URL(url);
		HttpURLConnection ucon = (HttpURLConnection) u.openConnection();
		ucon.setRequestMethod("GET");
		ucon.connect();
		// Only the cache directory is created; the parent directory of path must already exist or
		// FileOutputStream throws.
		new File(FileUtils.getCachePath()).mkdirs();
		FileOutputStream f = new FileOutputStream(new File(path));
		InputStream in = ucon.getInputStream();
		byte[] buffer = new byte[1024];
		int len1 = 0;
		// Copies in 1 KB chunks until read returns -1 at end of stream; any IO failure propagates
		// to the caller, since the method declares throws Exception.
		while ((len1 = in.read(buffer)) > 0)
		{
			f.write(buffer, 0, len1);
		}
		f.close();
		ucon.disconnect();
		// Returns true on every normal completion; failures surface only as exceptions.
		return true;
	}

	/**
	 * 通过一个链接获取InputStream
	 * 
	 * @param url
	 * @return
	 */
	public InputStream getISFromURL(String url)
	{
		InputStream xmlIS = null;
		try
		{
			URL m = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) m.openConnection();
			int code = connection.getResponseCode();
			// Any status below 400, including 3xx, yields the body stream; 4xx and 5xx leave the
			// result null.
			if (code < 400)
				xmlIS = connection.getInputStream();
		} catch (MalformedURLException e)
		{
			xmlIS = null;
			e.printStackTrace();
		} catch (IOException e)
		{
			xmlIS = null;
			e.printStackTrace();
		}
		// The caller owns the returned stream and must close it; null means an error status or a
		// failed connection.
		return xmlIS;
	}

	/**
	 * 通过网站链接获取String
	 * 
	 * @param url
	 * @return
	 */
	public String getStrFromRUL(String url)
	{
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		try
		{
			// If getISFromURL returns null, the InputStreamReader constructor throws
			// NullPointerException, caught below, so the result is an empty string.
			reader = new BufferedReader(new InputStreamReader(getISFromURL(url)));
			String s;
			while ((s = reader.readLine()) != null)
			{
				// readLine strips line terminators, so a multi-line body is joined with no
				// separators.
				buffer.append(s);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
		return buffer.toString();
	}

	/**
	 * 判断网络连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean is_Internet(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		boolean flag = false;
		// True when an active network exists and reports itself available, whether it is Wi-Fi or
		// mobile.
		if (activeNetworkInfo != null && activeNetworkInfo.isAvailable())
		{
			flag = true;
		}
		return flag;
	}

	/**
	 * 判断网络连接进行提示
	 * 
	 * @param context
	 * @return
	 */
	public boolean note_Internet(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		boolean flag = false;
		if (activeNetworkInfo != null && activeNetworkInfo.isAvailable())
		{
			NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// When a network is available but Wi-Fi is not connected or connecting, the user is
			// told to prefer Wi-Fi and the method still returns true.
			if (!networkInfo.isConnectedOrConnecting())
			{
				DialogUtil.mToast(context.getApplicationContext(), "建议您使用WIFI以减少流量！", Toast.LENGTH_SHORT);
			}
			flag = true;
		} else
		{
			// No active network: a prompt to connect is shown and false is returned.
			DialogUtil.mToast(context.getApplicationContext(), "请先连接Internet！", Toast.LENGTH_SHORT);
		}
		return flag;
	}

	/**
	 * 用于多用户各种形式的注册
	 * 
	 * @param urlString
	 * @param mParams
	 * @param file
	 * @return
	 * @throws FileNotFoundException
	 */
	public String post(String urlString, Map<String, String> mParams, Map<String, File> file) throws FileNotFoundException
	{
		PostMethod filePost = new PostMethod(urlString); // 设置请求的URL地址
		// Sized for every text field plus every file, so index i fills the array exactly; a null
		// mParams throws NullPointerException here.
		Part[] parts = new Part[mParams.size() + (file != null ? file.size() : 0)];
		int i = 0;
		for (Map.Entry<String, String> entry : mParams.entrySet())
		{
			// Text values are URL-encoded before being sent as multipart string parts.
			parts[i++] = new StringPart(entry.getKey(), URLEncoder.encode(entry.getValue()));
		}
		if (file != null)
			for (Map.Entry<String, File> entry : file.entrySet())
			{
				parts[i++] = new FilePart(entry.getKey(), entry.getValue()); // 这里对文件进行处理的,可以多个文件一起上传
			}
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
		HttpClient client = new HttpClient();
		client.getParams().setContentCharset("utf-8");
		try
		{
			client.executeMethod(filePost);
			// An empty body, as judged by ToolBox.isNull, and every transport failure below all
			// return an empty string, so callers cannot tell them apart.
			if (!ToolBox.isNull(filePost.getResponseBodyAsString()))
			{
				return filePost.getResponseBodyAsString();
			} else
			{
				return "";
			}
		} catch (HttpException e)
		{
			e.printStackTrace();
			return "";
		} catch (IOException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 同步方式发出请求
	 * 
	 * @param url
	 * @param paramsMap
	 * @param type
	 * @return
	 */
	public String syncConnect(String url, Map<String, String> paramsMap, HttpMethod type)
	{
		String json = null;
		BufferedReader reader = null;
		try
		{
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
			if (paramsMap != null)
			{
				// Adds version=1.2 directly into the caller's map, which keeps the entry
				// afterward; a null map sends no parameters and no version.
				paramsMap.put("version", "1.2");
			}
			HttpUriRequest req = getRequest(url, paramsMap, type);
			// Asks the server to close the connection after this response instead of keeping it
			// alive.
			req.addHeader("Connection", "close");
			HttpResponse response = client.execute(req);
			// Any status other than 200 returns null, distinct from the "-error" returned when an
			// exception is thrown.
			if (response.getStatusLine().getStatusCode() == 200)
			{
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			} else
			{
				return json;
			}
			StringBuilder builder = new StringBuilder();
			String tmp = reader.readLine();

			while (tmp != null)
			{
				builder.append(tmp);
				tmp = reader.readLine();
			}
			json = builder.toString();
			ToolBox.Log(TAG, "json:" + json);
		} catch (Exception e)
		{
			// Marker string returned for any exception, such as a timeout or a read failure.
			json = "-error";
			Log.e(TAG, e.getMessage(), e);
		} finally
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}
			} catch (IOException e)
			{
			}
		}
		return json;
	}
}
