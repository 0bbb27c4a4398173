/*
 * Builds HTTP requests from a URL, a parameter map and a method, then runs them to return the body
 * as text, as a raw stream, or saved to a file. connectUrl calls getRequest to turn the map into a
 * form-encoded POST body or a query string. It runs that request on a fresh client and returns
 * null on a non-200 status or an exception. getISFromURL and downloadFile open connections
 * directly instead, and no state is shared between calls.
 */
package com.util.http;

import android.util.Log;

import com.util.ToolBox;

import java.io.BufferedReader;
import java.io.File;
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 处理与服务器相关的工具类
 */
public class HttpConnectionUtil {
    public static final String TAG = "HttpConnectionUtil";

    /**
     * REST has no request form of its own: getRequest builds it exactly like GET.
     */
    public enum HttpMethod {
        GET, POST, REST
    }

    /**
     * 链接的超时时间--60s
     */
    public static final int TIME_OUT_DELAY = 60 * 1000;

    /* 写一个参数拼接到url中,注意,拼接中文需要转码 */
    public static HttpUriRequest getRequest(String url,
                                            Map<String, String> params, HttpMethod method) {
        HttpUriRequest request = null;
        // method must be non-null because equals is called on it; the map's iteration order sets
        // the order of the parameters.
        if (method.equals(HttpMethod.POST)) {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            if (params != null) {
                for (String str : params.keySet()) {
                    nvps.add(new BasicNameValuePair(str, params.get(str)));
                }
            }
            try {
                // Values are form-encoded as UTF-8, and the checked encoding exception is rethrown
                // unchecked.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
                        "UTF-8");
                request = new HttpPost(url);
                ((HttpPost) request).setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        } else if (method.equals(HttpMethod.GET)) {
            // A '?' is added only when the URL has none, so an existing query is extended with
            // '&'. Example: 'u' with {a: 'x y'} becomes 'u?', then 'u?&a=x+y', and the replace
            // below gives 'u?a=x+y'; with null params the result is 'u?'.
            if (url.indexOf("?") < 0) {
                url += "?";
            }
            if (params != null) {
                for (String str : params.keySet()) {
                    // Keys are appended unencoded; values go through the one-argument
                    // URLEncoder.encode, which uses the platform default charset.
                    url += "&" + str + "=" + URLEncoder.encode(params.get(str));
                }
            }
            url = url.replace("?&", "?");
            ToolBox.Log(TAG, "url:" + url.toString());
            request = new HttpGet(url);
        } else {
            if (url.indexOf("?") < 0) {
                url += "?";
            }
            if (params != null) {
                for (String str : params.keySet()) {
                    url += "&" + str + "=" + URLEncoder.encode(params.get(str));
                }
            }
            url = url.replace("?&", "?");
            ToolBox.Log(TAG, "url:" + url.toString());
            request = new HttpGet(url);
        }
        return request;
    }

    /* 使用post或get的方式链接服务器并取得回应内容 */
    public static String connectUrl(String url, Map<String, String> params,
                                    HttpMethod method) {
        String result = null;
        BufferedReader reader = null;
        try {
            // A new client is made per call; the parameter bounds connection setup to
            // TIME_OUT_DELAY, 60000 ms.
            HttpClient client = new DefaultHttpClient();
            // 设置链接超时 60秒钟
            client.getParams().setIntParameter("http.connection.timeout",
                    TIME_OUT_DELAY);
            // 取得请求方式对象
            HttpUriRequest request = getRequest(url, params, method);
            // 获取响应对象
            HttpResponse response = client.execute(request);
            // Any status but 200, other 2xx codes included, yields null without reading the body.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            // The reader uses the platform default charset, and readLine drops line terminators,
            // so a multi-line body comes back joined into one line.
            reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            StringBuilder stringBuilder = new StringBuilder();
            String readLine = reader.readLine();
            while (readLine != null) {
                stringBuilder.append(readLine);
                readLine = reader.readLine();
            }
            result = stringBuilder.toString();
        } catch (ClientProtocolException e) {
            // Failures are logged and leave result null, the same value a non-200 response gives.
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * 从网络读取输入流
     */
    public static InputStream getISFromURL(String url) {
        InputStream inputStream = null;
        try {
            URL uri = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) uri
                    .openConnection();
            // Codes below 400, such as 200 or 304, give the body stream; other codes and
            // exceptions give null. The caller owns the returned stream.
            if (connection.getResponseCode() < 400)
                inputStream = connection.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            inputStream = null;
        } catch (IOException e) {
            e.printStackTrace();
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * Connection and file errors propagate as IOException; false comes only from a thrown
     * directory creation. filepath and filename are joined directly, so 'dir/' + 'a.bin' gives
     * 'dir/a.bin' but 'dir' gives 'dira.bin'.
     */
    public static Boolean downloadFile(String url, String filepath,
                                       String filename) throws IOException {
        URL myUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        try {
            // mkdirs returns false for an existing directory; that result is ignored.
            new File(filepath).mkdirs();

        } catch (Exception ex) {
            return false;
        }
        FileOutputStream fos = new FileOutputStream(new File(filepath
                + filename));
        InputStream inputStream = conn.getInputStream();
        int totalRead = 0;
        int readSize = 1024;
        byte[] buff = new byte[readSize];
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read.
        while ((totalRead = inputStream.read(buff)) > 0) {
            fos.write(buff, 0, totalRead);

        }
        fos.close();
        return true;

    }
}
