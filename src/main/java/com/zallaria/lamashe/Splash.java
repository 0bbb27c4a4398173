/*
 * Shows the app version and starts DownloadMessageService, then after two seconds opens MainTabAct
 * and finishes itself so Back does not return to the splash.
 */
package com.zallaria.lamashe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.util.ToolBox;
import com.zallaria.service.DownloadMessageService;

/**
 * 启动页：显示版本号，启动消息服务，稍后进入主界面
 */
public class Splash extends Activity {

	/** 启动页停留时间 */
	private static final int SPLASH_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		((TextView) findViewById(R.id.version)).setText("V" + ToolBox.getVersion(this));
		startService(new Intent(this, DownloadMessageService.class));
		// The Handler is bound to the main thread's looper, so the delayed Runnable runs on the UI
		// thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Splash.this, MainTabAct.class));
				finish();
			}
		}, SPLASH_DELAY);
	}
}
