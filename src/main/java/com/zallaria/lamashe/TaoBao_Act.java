/*
 * Binds an account through an OAuth token flow in a WebView. Before loading, session cookies,
 * cache and history are cleared so a fresh login is shown. Page-start events are watched. The
 * authorize.do URL closes the screen. A URL under the oauth2 path is parsed on a pooled thread for
 * access_token and taobao_user_nick, which are stored in preferences. Once both are found, a
 * handler message shows a toast and finishes.
 */
package com.zallaria.lamashe;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.util.DialogUtil;
import com.util.PreferencesUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaoBao_Act extends BaseTitleBarActivity {
	private WebView webView;

	private void initTitleBar() {
		super.setTitleInfo(R.string.titleBar_info_taobao);
		super.setLBtnBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taobao_act);
		initBaseTileBarView();
		initTitleBar();
		webView=(WebView)findViewById(R.id.taobao_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// CookieSyncManager must exist before use, so it is created and started ahead of the
		// cookie call.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
				
		// Clearing session cookies stops an earlier login from being reused silently.
		CookieManager.getInstance().removeSessionCookie();
		webView.clearCache(true); 
		webView.clearHistory();
		
		String url="https://oauth.taobao.com/authorize?response_type=token&client_id=YOUR_CLIENT_ID&scope=item&view=wap";
				
		webView.loadUrl(url); 
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
				// Only an exact URL match finishes the screen; a query string would not match.
				if ("https://oauth.taobao.com/authorize.do".equals(url)){
					TaoBao_Act.this.finish();
				}
				if(url.startsWith("https://oauth.taobao.com/oauth2")){
					// 从回调地址中解析令牌和用户昵称
					_exeService.execute(new Runnable() {
						@Override
						public void run() {
							// Non-greedy capture stops at the next & or end. For example,
							// "access_token=abc&expires_in=10" yields "abc".
							String regex = "access_token=(.+?)(?:&|$)";
							Pattern pattern = Pattern.compile(regex);
							Matcher matcher = pattern.matcher(url);
							if(matcher.find()){
								String a_token=matcher.group(1);
								PreferencesUtil preferencesUtil = new PreferencesUtil(TaoBao_Act.this);
								
								// The token is saved as soon as it matches, even if no nick is
								// found later.
								preferencesUtil.setAccessToken2taobao(a_token);
								
								String nickRegex = "taobao_user_nick=(.+?)(?:&|$)";
								Pattern nickPattern = Pattern.compile(nickRegex);
								Matcher nickMatcher = nickPattern.matcher(url);
								if(nickMatcher.find()){
									String taobao_user_nick_Str = nickMatcher.group(1);
									// The nick is URL-decoded before storing; the token is stored
									// as captured.
									preferencesUtil.setNick2taobao(Uri.decode(taobao_user_nick_Str));
									// Success is signalled only when both the token and the nick
									// were found.
									Message msg = _viewHandler.obtainMessage();
									msg.arg1 = 1;
									msg.sendToTarget();
								}
								
							}
						}
					});
				}
				
				super.onPageStarted(view, url, favicon);
			}
		});
	}
	
	ExecutorService _exeService = Executors.newCachedThreadPool();
	
	/**
	 * Messages come from the worker thread; arg1 1 shows the bind toast and closes the screen.
	 */
	Handler _viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1://绑定成功
				DialogUtil.mToast(TaoBao_Act.this, "绑定成功！",Toast.LENGTH_SHORT);
				TaoBao_Act.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
