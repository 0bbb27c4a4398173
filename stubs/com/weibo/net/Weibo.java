/*
 * Stand-in for the Weibo SDK's Weibo class: not the real SDK. Holds the shared access token and
 * sends API requests with HttpURLConnection to SERVER, a host that stubs/hosts maps to the
 * backend stand-in.
 */
package com.weibo.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class Weibo {
	public static final String SERVER = "http://api.weibo.example/2/";
	public static final String URL_CALLBACK = "http://www.app-backend.example/weibo/callback";
	public static final String APP_SECRET = "app-secret";
	private static final String APP_KEY = "app-key";
	private static final String AUTHORIZE = "http://api.weibo.example/oauth2/authorize";
	private static final int TIMEOUT = 20000;

	private static Weibo instance;
	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	/** The sign-in page: on success it redirects to URL_CALLBACK#access_token=..&expires_in=..&uid=.. */
	public String getAuth_Url(Context context) {
		return AUTHORIZE + "?client_id=" + APP_KEY + "&response_type=token&display=mobile&redirect_uri="
				+ encode(URL_CALLBACK);
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * Sends params (plus access_token when a token is given) to url. A POST carrying "pic" goes as
	 * multipart/form-data with the file at that path; other POSTs are form-encoded, GETs carry the
	 * params in the query. Returns the response body; any IO failure or non-2xx status throws.
	 */
	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			AccessToken token) throws WeiboException {
		WeiboParameters all = new WeiboParameters();
		all.addAll(params);
		if (token != null) {
			if (token.isExpired()) {
				throw new WeiboException("access token expired");
			}
			all.add("access_token", token.getToken());
		}
		HttpURLConnection conn = null;
		try {
			boolean post = "POST".equals(httpMethod);
			conn = (HttpURLConnection) new URL(post ? url : url + "?" + encode(all)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				String pic = all.get("pic");
				byte[] body;
				if (pic != null) {
					String boundary = UUID.randomUUID().toString();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipart(all, boundary);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					body = encode(all).getBytes("UTF-8");
				}
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String text = in == null ? "" : new String(readAll(in), "UTF-8");
			if (code < 200 || code > 299) {
				throw new WeiboException("HTTP " + code + ": " + text);
			}
			return text;
		} catch (IOException e) {
			throw new WeiboException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] multipart(WeiboParameters params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> p : params.entries()) {
			out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
			if (p.getKey().equals("pic")) {
				File file = new File(p.getValue());
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write(("Content-Disposition: form-data; name=\"pic\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
						+ "\r\n\r\n").getBytes("UTF-8"));
				out.write(readAll(new FileInputStream(file)));
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + p.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p.getValue()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String encode(WeiboParameters params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> p : params.entries()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(p.getKey())).append('=').append(encode(p.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
