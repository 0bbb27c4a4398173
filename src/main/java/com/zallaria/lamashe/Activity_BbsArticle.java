/*
 * Shows one forum post and its replies in a single ListView, with a title header and a WebView
 * header holding the post body above the reply rows. onCreate builds the headers and calls
 * onRefresh, which fetches the post by the "topicid" extra. The getData listener then fills the
 * title and the body. When the body finishes loading on the first page, onRefreshRe fetches
 * replies, and setComments appends them and arms paging on scroll. Replying opens
 * Activity_SendArticle under request code 2, and a successful return reloads the replies from page
 * 1.
 */
package com.zallaria.lamashe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.adapter.BbsCommentAdapter;
import com.zallaria.object.Bbs_Article;
import com.zallaria.object.Bbs_Comment;
import com.zallaria.object.ReturnArrayJson;
import com.util.AsyncImageLoader;
import com.util.DialogUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;
import com.util.http.HttpConnectionUtil;
import com.util.http.NetAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *类名：Activity_BbsArticle
 *类描述：堆中详情页面
 **/
public class Activity_BbsArticle extends BaseTitleBarActivity {

	private ListView mListView;
	private BbsCommentAdapter mAdapter;
	private ArrayList<Bbs_Comment> mList;
	private PreferencesUtil pUtil;

	private String Encoding = "utf-8";
	private String mimeType = "text/html";

	private View view;

	Bbs_Article bss_article;

	private ImageView headIcon;
	private TextView username, addTime,titleInfo;
	private LinearLayout infoTitle;

	// 帖子详情
	NetAsyncTask.NetRequestListener getData = new NetAsyncTask.NetRequestListener() {

		@Override
		public void onComplete(String response) {
			try {
				Gson gs = new Gson();
				// The anonymous TypeToken subclass keeps the generic argument, so Gson can build
				// ReturnArrayJson<Bbs_Article>; a plain class literal would lose Bbs_Article.
				ReturnArrayJson<Bbs_Article> mBbs = gs.fromJson(response,
						new TypeToken<ReturnArrayJson<Bbs_Article>>() {
						}.getType());

				// Only a ReturnID of exactly "1000" counts as success. The first element of
				// contents is taken as the post, and an empty list throws into the catch below,
				// which only logs.
				if ("1000".equals(mBbs.ReturnID)) {
					setTitleData(mBbs.contents.get(0));
					setView(mBbs.contents.get(0));
				} else {
					ToolBox.showToast(mContext, mBbs.ReturnMsg);
				}
			} catch (Exception e) {
				ToolBox.Log(TAG, "error:" + e.toString());
			}
		}

		@Override
		public void onError(String error) {
		}
	};

	// 回帖
	NetAsyncTask.NetRequestListener getComments = new NetAsyncTask.NetRequestListener() {

		@Override
		public void onComplete(String response) {
			try {
				Gson gs = new Gson();
				ReturnArrayJson<Bbs_Comment> mBbs = gs.fromJson(response,
						new TypeToken<ReturnArrayJson<Bbs_Comment>>() {
						}.getType());

				// Replies are handed on without a ReturnID check; a null contents list throws
				// inside setComments and is only logged here.
				setComments(mBbs.contents);

			} catch (Exception e) {
				ToolBox.Log(TAG, "error:" + e.toString());
			}
		}

		@Override
		public void onError(String error) {
		}
	};

	private void initTitleBar() {
		setTitleInfo(R.string.titleBar_info_bbs_detail);
		setLBtnBack();
	}

	/**
	 * 设置标题
	 * 
	 */
	private void setTitleData(final Bbs_Article bss_article) {

		infoTitle.setVisibility(View.VISIBLE);
		ToolBox.imageLoad(null, headIcon, new AsyncImageLoader(),
				bss_article.userhead, mContext, R.drawable.default_user);

		username.setText(bss_article.username);
		titleInfo.setText(bss_article.title);
		addTime.setText(ToolBox.getFormatDate(bss_article.addtime,
				"MM/dd HH:mm"));
		headIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						Activity_UserCenter.class);
				// The listener captures the final parameter, which shadows the field of the same
				// name, so a tap opens Activity_UserCenter for this post author's gogID.
				intent.putExtra("gogID", bss_article.gogID);
				mContext.startActivity(intent);
			}
		});

		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);  
		Intent intent = new Intent("");  
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 1);  
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+15000, pendingIntent);  

	}

	private boolean isMore = true;
	/**
	 * PAGE is the next reply page to request: onRefreshRe sends it and then increments it, so the
	 * first call sends pageNum=1 and leaves PAGE at 2.
	 */
	private int PAGE = 1;
	private int PAGESIZE = 20;
	/**
	 * Marks a reload after posting a reply, telling setComments to clear the old rows before it
	 * adds the new first page.
	 */
	private boolean isReComm = false;

	private WebView mWebView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Code 2 is the one setView uses to open Activity_SendArticle. On RESULT_OK the reply list
		// restarts at page 1, and the old rows are cleared only when the new answer arrives.
		case 2:
			if (resultCode == RESULT_OK) {
				PAGE = 1;
				isReComm = true;
				onRefreshRe();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pUtil = new PreferencesUtil(mContext);
		setContentView(R.layout.home_bbs);

		initBaseTileBarView();
		initTitleBar();

		view = getLayoutInflater().inflate(R.layout.view_bbs_article_detail,
				null);
		mWebView = (WebView) view.findViewById(R.id.webview);

		infoTitle = (LinearLayout) getLayoutInflater().inflate(
				R.layout.article_title, null);
		mListView = (ListView) findViewById(R.id.list);
		mListView.addHeaderView(infoTitle);
		mListView.addHeaderView(view);

		// Both headers start hidden and are made visible by setTitleData and setView once the post
		// has loaded.
		infoTitle.setVisibility(View.GONE);
		view.setVisibility(View.GONE);

		headIcon = (ImageView) findViewById(R.id.headicon);
		username = (TextView) findViewById(R.id.username);
		addTime = (TextView) findViewById(R.id.addtime);
		titleInfo = (TextView) findViewById(R.id.titleInfo);

		mList = new ArrayList<Bbs_Comment>();
		mAdapter = new BbsCommentAdapter(this, mList, mListView);
		mListView.setAdapter(mAdapter);
		mListView.setHeaderDividersEnabled(true);

		mWebView.getSettings().setDefaultTextEncodingName(Encoding);
		mWebView.getSettings().setBuiltInZoomControls(true);// 用户可以自己缩放
		mWebView.setVerticalScrollBarEnabled(true); // 显示滚动条
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// The default zoom follows screen density: low gets CLOSE, medium MEDIUM and high FAR; any
		// other density keeps the WebView default.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			mWebView.getSettings().setDefaultZoom(
					android.webkit.WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			mWebView.getSettings().setDefaultZoom(
					android.webkit.WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			mWebView.getSettings().setDefaultZoom(
					android.webkit.WebSettings.ZoomDensity.FAR);
		}

		onRefresh();
	}

	@Override
	protected void onRefresh() {
		Map<String, String> mData = new HashMap<String, String>();
		mData.put("method", "gog.getArticleDetail");
		mData.put("topicid",
				String.valueOf(getIntent().getIntExtra("topicid", 0)));

		new NetAsyncTask(this, "http://api.bbs-service.example/app/app.asp", mData,
				HttpConnectionUtil.HttpMethod.GET, getData,
				getString(R.string.dialog_connect_tip3)).execute("");

		super.onRefresh();
	}

	protected void onRefreshRe() {
		Map<String, String> mData = new HashMap<String, String>();
		mData.put("method", "gog.getTopicsComments");
		mData.put("topicid",
				String.valueOf(getIntent().getIntExtra("topicid", 0)));
		mData.put("pageNum", String.valueOf(PAGE++));
		mData.put("pageSize", String.valueOf(PAGESIZE));

		new NetAsyncTask(this, "http://api.bbs-service.example/app/app.asp", mData,
				HttpConnectionUtil.HttpMethod.GET, getComments,
				getString(R.string.dialog_connect_tip3)).execute("");
	}

	public void setComments(List<Bbs_Comment> contents) {

		// A page holding at least PAGESIZE (20) replies is taken to mean more may follow. For
		// example, 20 rows arm the listener, while 7 rows set isMore false so that scrolling stops
		// fetching.
		if (contents.size() >= PAGESIZE) {
			isMore = true;
			// Each full page installs a new listener in place of the last one. The listener reads
			// isMore at scroll time, so a later short page disables it without removing it.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Requests the next page only when the list comes to rest with its last
						// row visible; getCount includes the header views.
						if (isMore
								&& (view.getLastVisiblePosition() == view
										.getCount() - 1)) {
							onRefreshRe();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		} else {
			isMore = false;
		}
		if (isReComm) {
			mList.clear();
			isReComm = false;
		}
		mList.addAll(contents);
		mAdapter.notifyDataSetChanged();

	}

	public void setView(Bbs_Article article) {

		view.setVisibility(View.VISIBLE);
		// The reply fetch waits for the body to finish loading. The PAGE == 1 test stops repeat
		// requests, because onRefreshRe has already moved PAGE to 2.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if (progress >= 100 && PAGE == 1) { // 只在首次加载完时取第一页回帖
					onRefreshRe();
				}

			}
		});

		mWebView.loadDataWithBaseURL("", article.content, mimeType, Encoding,
				"");
		
		setRBtnReply();
		setRImageButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only a user who passes PreferencesUtil.checkUser reaches the reply screen;
				// anyone else gets the login guide dialog.
				if (pUtil.checkUser()) {
					Intent intent = new Intent(mContext,
							Activity_SendArticle.class);
					// Article_Mode 1 marks a reply, and topicid is sent here as a String, while
					// the list screen sends groupid as an int.
					intent.putExtra("Article_Mode", 1);
					intent.putExtra("topicid",
							String.valueOf(getIntent()
									.getIntExtra("topicid", 0)));
					startActivityForResult(intent, 2);
				} else {
					DialogUtil.LoginGuide_Dialog(mContext);
				}
			}
		});

	}
}
