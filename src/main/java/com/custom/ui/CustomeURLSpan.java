package com.custom.ui;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.zallaria.lamashe.CustomeWebView;

/**
 * 文字里的链接,点击后在应用内的CustomeWebView里打开。
 */
public class CustomeURLSpan extends URLSpan {
	public CustomeURLSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		Intent intent = new Intent(context, CustomeWebView.class);
		intent.putExtra("url", getURL());
		context.startActivity(intent);
	}
}
