/*
 * Shows a purchase page in an embedded browser with close, back, forward and refresh buttons. On
 * creation it posts a click statistic for the commodity id from the intent on a background thread.
 * It then sends the view handler a message that shows a loading dialog, and loads the intent's url
 * with a device-based sid parameter appended. While a page loads, refresh is disabled. When the
 * page finishes, refresh is re-enabled and the handler is told to dismiss the dialog, so the
 * button and the dialog follow the page-load lifecycle together.
 */
package com.zallaria.lamashe;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.util.DialogUtil;
import com.util.HttpUtils;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BuyNow_Act extends BaseTitleBarActivity {
	private ImageButton close, back, onward, refresh = null;
	private WebView webView;
	private Dialog dialog;
	// 线程
	private ExecutorService _exe = Executors.newCachedThreadPool();

	@Override
	protected void initView() {
		// Must run after setContentView in onCreate, otherwise findViewById returns null and the
		// listener setup below would fail.
		close = (ImageButton) this.findViewById(R.id.buynow_close);
		back = (ImageButton) this.findViewById(R.id.buynow_back);
		onward = (ImageButton) this.findViewById(R.id.buynow_onward);
		refresh = (ImageButton) this.findViewById(R.id.buynow_refresh);
		webView = (WebView) this.findViewById(R.id.buynow_webview);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buynow_act);
		super.initBaseTileBarView();
		initView();

		// 记录点击这个浏览器的统计信息
		_exe.execute(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "gog.commodityBuyClick");
				params.put("gogID",
						new PreferencesUtil(BuyNow_Act.this).getAccount());
				// A missing id extra falls back to 0, which is sent as the string "0".
				params.put("gCommodityID", getIntent().getIntExtra("id", 0)
						+ "");
				// Without connectivity the statistic is simply dropped; nothing is queued or
				// retried.
				if (ToolBox.isConnectivity(BuyNow_Act.this, false)) {
					HttpUtils u = new HttpUtils();
					u.syncConnect("http://api.shopbox.example/shopbox/shopbox.asp",
							params, HttpUtils.HttpMethod.POST);
				}
			}
		});

		// 处理进度条
		Message msg = _viewHandler.obtainMessage();
		// arg1 0 makes the handler create the loading dialog; arg1 1, sent from onPageFinished,
		// dismisses it.
		msg.arg1 = 0;
		msg.sendToTarget();

		// 初始化显示主页
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				refresh.setClickable(true);
				Message msg = _viewHandler.obtainMessage();
				msg.arg1 = 1;
				msg.sendToTarget();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Refresh is disabled for the duration of a load, so reload cannot be triggered
				// until onPageFinished re-enables it.
				refresh.setClickable(false);
				super.onPageStarted(view, url, favicon);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});
		onward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BuyNow_Act.this.finish();
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		String url = this.getIntent().getStringExtra("url");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// getDeviceId requires the READ_PHONE_STATE permission, otherwise the platform throws a
		// SecurityException.
		String imeistring = telephonyManager.getDeviceId();
		ToolBox.Log(this.getClass().getSimpleName(), "imeistring:" + imeistring);
		// The parameters are joined with &, so the incoming url is expected to already carry a
		// query string, e.g. a url ending in ?id=5 becomes ?id=5&ttid=...&sid=t followed by the
		// device id.
		url += "&ttid=TTID_PLACEHOLDER&sid=" + "t" + imeistring;
		ToolBox.Log(this.getClass().getSimpleName(), "url:" + url);

		if (url != null) {
			webView.loadUrl(url); // 载入提交的连接地址
		}

	}

	/**
	 * Built while the activity is constructed, so its messages are handled on the main thread,
	 * where the dialog may be touched.
	 */
	private Handler _viewHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				dialog = DialogUtil.loadingDialog(BuyNow_Act.this, "请稍候...");
				break;
			case 1:
				// Skips the dismiss when no dialog was created or it is already hidden, e.g. when
				// several pages finish loading in turn.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;

			}
			super.handleMessage(msg);
		}
	};
}
