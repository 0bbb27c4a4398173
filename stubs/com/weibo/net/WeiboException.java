/*
 * Stand-in for the Weibo SDK's WeiboException: not the real SDK. Thrown by Weibo.request when the
 * request fails or the server answers with a non-2xx status.
 */
package com.weibo.net;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Throwable cause) {
		super(cause);
	}
}
