/*
 * Stand-in for the Weibo SDK's AccessToken: not the real SDK. The token Weibo.request sends as
 * access_token, with its expiry when the sign-in callback gave one.
 */
package com.weibo.net;

public class AccessToken {
	private final String token;
	private long expiresAt;

	/** The secret is accepted for the callers' sake; requests carry the token alone. */
	public AccessToken(String token, String secret) {
		this.token = token;
	}

	/** expiresIn: seconds from now, as the callback's expires_in gives it; ignored when not a number. */
	public void setExpiresIn(String expiresIn) {
		if (expiresIn != null && expiresIn.trim().matches("\\d{1,12}")) {
			expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000;
		} else {
			expiresAt = 0;
		}
	}

	String getToken() {
		return token;
	}

	boolean isExpired() {
		return expiresAt != 0 && System.currentTimeMillis() > expiresAt;
	}
}
