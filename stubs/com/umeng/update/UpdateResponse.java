/*
 * Stand-in for the Umeng update SDK's UpdateResponse: not the real SDK. The newer version the
 * update service offers.
 */
package com.umeng.update;

public class UpdateResponse {
	final String version;
	final String description;
	final String url;

	UpdateResponse(String version, String description, String url) {
		this.version = version;
		this.description = description;
		this.url = url;
	}
}
