/*
 * Stand-in for the Weibo SDK's WeiboUser: not the real SDK. A user as users/show.json and
 * friendships/friends.json answer it; Gson fills and writes these fields by name.
 */
package com.weibo.net.object;

public class WeiboUser {
	private long id;
	private String name;
	/** "m" or "f" */
	private String gender;
	private int province;
	private int city;
	private String description;
	private String url;
	private String profile_image_url;
	private String avatar_large;
	private boolean verified;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public int getProvince() {
		return province;
	}

	public int getCity() {
		return city;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public boolean isVerified() {
		return verified;
	}
}
