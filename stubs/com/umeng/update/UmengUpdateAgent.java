/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent: not the real SDK. Asks the backend's update
 * service (the soft.asp call HomeSetup_Act's own check makes) whether a version newer than the
 * app's exists, then tells the listener and, when auto popup is on, shows the update dialog.
 */
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.ToolBox;
import com.zallaria.jsonbean.Update;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UmengUpdateAgent {
	private static final String UPDATE_URL = "http://update.app-backend.example/api/soft.asp";

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	/** When true (the default) update() checks only while the device is on Wi-Fi. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/** When true (the default) a found update is shown with showUpdateDialog. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	/** The listener every later check result goes to (read when the result arrives). */
	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * Checks for a newer version on a worker thread and hands the result to the listener on the main
	 * thread. context may be null (then the running application is used, and no dialog pops up).
	 */
	public static void update(final Context context) {
		final Context app = context != null ? context.getApplicationContext() : currentApplication();
		if (app == null || (updateOnlyWifi && !onWifi(app))) {
			return;
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				UpdateResponse found = null;
				int result;
				try {
					found = check(app);
					result = found != null ? 0 : 1;
				} catch (IOException e) {
					result = 3;
				}
				final UpdateResponse response = found;
				final int status = result;
				mainHandler.post(new Runnable() {
					public void run() {
						if (updateListener != null) {
							updateListener.onUpdateReturned(status, response);
						}
						if (status == 0 && updateAutoPopup && context instanceof Activity
								&& !((Activity) context).isFinishing()) {
							showUpdateDialog(context, response);
						}
					}
				});
			}
		}).start();
	}

	/** Asks whether the user wants the new version; "update" opens its download URL. */
	public static void showUpdateDialog(final Context context, final UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + updateInfo.version)
				.setMessage(updateInfo.description)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty(updateInfo.url)) {
							Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.url));
							download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(download);
						}
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** The newer version the service offers, or null when the app's is the newest. */
	private static UpdateResponse check(Context app) throws IOException {
		String current = ToolBox.getVersion(app);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "updateVersion");
		params.put("softName", app.getPackageName());
		params.put("softVersion", current);
		params.put("softOS", "android");
		Update update = new JsonUtil().Gson4Update(new HttpUtils().syncConnect(UPDATE_URL, params,
				HttpUtils.HttpMethod.POST));
		if (update == null || !("1000".equals(update.getReturnID()) || "9001".equals(update.getReturnID()))) {
			throw new IOException("the update service gave no answer");
		}
		if ("1000".equals(update.getReturnID()) && isNewer(update.getSoftVersion(), current)) {
			return new UpdateResponse(update.getSoftVersion(), update.getUpdateDescription(), update.getSoftUrl());
		}
		return null;
	}

	/** Compares dotted version numbers part by part ("1.10" is newer than "1.9"). */
	private static boolean isNewer(String offered, String current) {
		if (offered == null || current == null) {
			return false;
		}
		String[] a = offered.trim().split("\\.");
		String[] b = current.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int diff = versionPart(a, i) - versionPart(b, i);
			if (diff != 0) {
				return diff > 0;
			}
		}
		return false;
	}

	private static int versionPart(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean onWifi(Context app) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The running application, for callers that pass no context. */
	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
					.invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
