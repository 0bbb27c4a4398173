/*
 * Runs a web login inside a WebView and closes the screen when the page closes its window.
 * dialog_1 is a loading dialog opened at creation. It closes when page progress reaches 100 and is
 * recreated on later progress while it is not showing. dialog_2 opens once when a URL under
 * Weibo.URL_CALLBACK starts loading. onPause dismisses and clears both.
 */
package com.zallaria.lamashe;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.util.DialogUtil;
import com.util.ToolBox;
import com.weibo.net.Weibo;

public class SingleLogin_Act extends BaseTitleBarActivity {
	private WebView webView;
	private final String tip="网站链接.....";
	private Dialog dialog_1;
	private Dialog dialog_2;
	
	private void initTitleBar(){
		super.setTitleInfo(R.string.titleBar_info_weibo);
		super.setLBtnBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_act);
		super.initBaseTileBarView();
		webView = (WebView) findViewById(R.id.weibo_webview);
		initTitleBar();
		webView.setWebChromeClient(new WebChromeClient() {
			public void onCloseWindow(WebView window) {
				SingleLogin_Act.this.finish();
				super.onCloseWindow(window);
			}
			
			// At 100 the dialog is dismissed but the field is kept. A later page reporting, say,
			// 10 finds it not showing and opens a new one. After onPause nulls it, no more are
			// created.
			public void onProgressChanged(WebView view, int newProgress) {
				if(newProgress==100 && dialog_1!=null)
					dialog_1.dismiss();
				else if(dialog_1!=null && !dialog_1.isShowing())
					dialog_1=DialogUtil.loadingDialog(SingleLogin_Act.this,"正在连接新浪微博，请稍候...");
				super.onProgressChanged(view, newProgress);
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				ToolBox.Log("TAG-onPageStarted",url);
				// An exact match of the authorize URL skips the superclass callback; every other
				// URL passes through.
				if(url.equals("https://api.weibo.com/oauth2/authorize")){
					// 授权页不交给父类处理
				}else{
					super.onPageFinished(view, url);
				}
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    
				// The null check keeps dialog_2 to one instance until onPause clears it.
				if (url.startsWith(Weibo.URL_CALLBACK) && dialog_2==null)
					dialog_2=DialogUtil.loadingDialog(SingleLogin_Act.this,"正在连接新浪微博，请稍候...");
			    
			    super.onPageStarted(view, url, favicon);
			}
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ToolBox.Log("TAG-shouldOverrideUrlLoading",url);
				
			    if(url.startsWith(Weibo.URL_CALLBACK) && dialog_2==null)
			    	dialog_2=DialogUtil.loadingDialog(SingleLogin_Act.this,"正在连接新浪微博，请稍候...");
			    
			    // Returning false lets the WebView load every URL itself.
			    return false;
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		dialog_1=DialogUtil.loadingDialog(this,"正在连接新浪微博，请稍候...");
		
		// The service query parameter itself embeds a second login URL with its own encoded
		// service value.
		webView.loadUrl("http://open.service.example/sso/login?service="
				+ "http://open.service.example/sso/login?service=http%3A%2F%2Fmgr.service.example%2Fbiz%2Fj_spring_cas_security_check");
	}

	@Override
	protected void onPause() {
		// Dialogs are dismissed and nulled here so none stay attached to a paused screen.
		if(dialog_1!=null)
		{
			dialog_1.dismiss();
			dialog_1=null;
		}
		if(dialog_2!=null){
			dialog_2.dismiss();
			dialog_2=null;
		}
		super.onPause();
	}
}
