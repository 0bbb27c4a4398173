/*
 * Displays a web page whose url comes from the intent; the constants give fixed document pages for
 * callers to pass in. The page-load callbacks share one loading dialog, which is created on the
 * first page start. Later page starts reshow it if hidden, and it is dismissed whenever a page
 * finishes. A handler drives the same dialog by message, creating or reshowing it for arg1 0 and
 * dismissing it for -1.
 */
package com.zallaria.lamashe;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.util.DialogUtil;
import com.util.ToolBox;

public class CustomeWebView extends BaseTitleBarActivity {
	/**
	 * 服务条款
	 */
	public static final String MIANZE = "http://doc.appsite.example/app/mianze.html";
	/**
	 * 关于
	 */
	public static final String ABOUT = "http://doc.appsite.example/app/about.html";
	/**
	 * 帮助
	 */
	public static final String HELP = "http://doc.appsite.example/app/help.html";
	
	/**
	 * 用户返利教学
	 */
	public static final String FANLI="http://doc.appsite.example/app/fanli.html";
	
	private final String TAG = CustomeWebView.class.getSimpleName();

	private WebView webView;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_act);
		super.initBaseTileBarView();
		super.setLBtnBack();
		webView = (WebView) findViewById(R.id.weibo_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// A finish with no dialog created yet skips the dismiss.
				if (null != dialog) {
					dialog.dismiss();
				}
				super.onPageFinished(view, url);

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog is created once and reused, so repeated page starts such as redirects
				// do not stack new dialogs.
				if (null == dialog) {
					dialog = DialogUtil.loadingDialog(CustomeWebView.this,
							"请稍候...");
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
				super.onPageStarted(view, url, favicon);
			}

		});
		ToolBox.Log(TAG, "getIntent().getStringExtra(url):"
				+ getIntent().getStringExtra("url"));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	Handler _h = new Handler() {
		public void handleMessage(Message msg) {

			// Case 0 uses its own prompt text only when it is the first to create the dialog;
			// otherwise it reshows the existing one.
			switch (msg.arg1) {
			case 0:
				if (null == dialog) {
					dialog = DialogUtil.loadingDialog(CustomeWebView.this,
							"正在连接新浪微博，请稍候...");
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
				break;
			case -1:
				dialog.dismiss();
				break;
			}

			super.handleMessage(msg);
		}
	};
}
