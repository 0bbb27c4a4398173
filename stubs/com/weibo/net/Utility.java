/*
 * Stand-in for the Weibo SDK's Utility: not the real SDK. Only parseUrl, which WeiBo_Act uses to
 * read the sign-in callback URL.
 */
package com.weibo.net;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Utility {
	/** The query and fragment parameters of url, URL-decoded; a fragment value wins over a query one. */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int hash = url.indexOf('#');
		int query = url.indexOf('?');
		if (query != -1 && (hash == -1 || query < hash)) {
			putAll(values, url.substring(query + 1, hash == -1 ? url.length() : hash));
		}
		if (hash != -1) {
			putAll(values, url.substring(hash + 1));
		}
		return values;
	}

	private static void putAll(Bundle values, String params) {
		for (String pair : params.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				values.putString(URLDecoder.decode(eq == -1 ? pair : pair.substring(0, eq), "UTF-8"),
						eq == -1 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			} catch (IllegalArgumentException e) {
				// a malformed %-escape: the pair is skipped
			}
		}
	}
}
