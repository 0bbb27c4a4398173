package com.custom.ui;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

/**
 * 文字里的链接,点击后在应用内的CustomeWebView里打开。
 */
public class CustomeURLSpan extends URLSpan {
	// 按名字打开,控件包不依赖界面类
	private static final String WEB_VIEW = "com.zallaria.lamashe.CustomeWebView";

	public CustomeURLSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		Intent intent = new Intent().setClassName(context, WEB_VIEW);
		intent.putExtra("url", getURL());
		context.startActivity(intent);
	}
}
