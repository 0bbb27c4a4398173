/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: not the real SDK. The app reports nothing,
 * so every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
