/*
 * Lists the articles of one forum group under a header showing the group icon, description and
 * counts. onCreate calls initView and then onRefresh, which requests a page for the "groupid"
 * extra. The getData listener appends that page's articles, fills the header through setView and
 * arms paging on scroll. Tapping a row opens Activity_BbsArticle for its topicid, and posting a
 * new article under request code 1 reloads from page 1.
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.adapter.BbsCommentAdapter;
import com.zallaria.object.Bbs_ArticleList;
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
import java.util.Map;

/**
 * 类名：Activity_BbsArticleList
 * 
 * 功能描述:论堆列表
 */
public class Activity_BbsArticleList extends BaseTitleBarActivity implements
		AdapterView.OnItemClickListener {

	private ImageView groupicon;
	private TextView groupname, count_topic, count_user;

	private ListView mListView;
	private BbsCommentAdapter mAdapter;
	private Bbs_ArticleList mArticleList ;
	private ArrayList<Bbs_Comment> mList;
	private PreferencesUtil pUtil;
	private AsyncImageLoader mAsyncImageLoader;

	private boolean isMore = true;
	/**
	 * PAGE is the next page to request: onRefresh sends it and then increments it, so it reads 2
	 * after the first request.
	 */
	private int PAGE = 1;
	private int PAGESIZE = 20;

	NetAsyncTask.NetRequestListener getData = new NetAsyncTask.NetRequestListener() {

		@Override
		public void onComplete(String response) {
			try {
				Gson gs = new Gson();
				ReturnArrayJson<Bbs_ArticleList> mBbs = gs.fromJson(response,
						new TypeToken<ReturnArrayJson<Bbs_ArticleList>>() {
						}.getType());

					// Only the first element of contents is used; it carries both the group header
					// data and this page's contentsArticles.
					if (mBbs!=null && mBbs.contents.get(0)!=null) {
						try {
							// A page with at least PAGESIZE (20) articles arms the scroll listener
							// for the next page; for example, 12 articles set isMore false, and no
							// further page is requested.
							if (mBbs.contents.get(0).contentsArticles
									.size() >= PAGESIZE) {
								isMore = true;
								mListView
										.setOnScrollListener(new AbsListView.OnScrollListener() {
											@Override
											public void onScrollStateChanged(
													AbsListView view,
													int scrollState) {
												if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
													if (isMore
															&& (view.getLastVisiblePosition() == view
																	.getCount() - 1)) {
														// Coming to rest on the last row calls onRefresh,
														// which sends the PAGE already advanced by the
														// previous request, so page 2 follows page 1.
														onRefresh();
													}
												}
											}

											@Override
											public void onScroll(
													AbsListView view,
													int firstVisibleItem,
													int visibleItemCount,
													int totalItemCount) {
											}
										});
							} else {
								isMore = false;
							}
							mList.addAll(mBbs.contents.get(0).contentsArticles);
							// setView runs for every page, so the title bar, the header and both
							// buttons are set again each time a page arrives.
							setView (mBbs.contents.get(0));
						} catch (Exception e) {}
						
					} 
					// Runs even when the inner block failed or contents was empty, so the list
					// redraws with whatever mList holds.
					mAdapter.notifyDataSetChanged();
			} catch (Exception e) {}
		}

		@Override
		public void onError(String error) {}
	};

	private void initTitleBar() {
		setTitleInfo(ToolBox.formatReplace(
				getApplicationContext(), R.string.titleBar_info_bbs));
	}

	@Override
	protected void initView() {
		pUtil = new PreferencesUtil(mContext);
		setContentView(R.layout.view_bbs_article);
		initBaseTileBarView();
		initTitleBar();
		mListView = (ListView) findViewById(R.id.list);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_bbs_list_layout, null);
		// The header is added here, before onCreate calls setAdapter.
		mListView.addHeaderView(view);
		groupicon = (ImageView) findViewById(R.id.groupicon);
		groupname = (TextView) findViewById(R.id.groupname);
		count_topic = (TextView) findViewById(R.id.count_topic);
		count_user = (TextView) findViewById(R.id.count_user);
		super.initView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// PAGE is reset before onRefresh, so the reload asks for pageNum=1 again.
				PAGE = 1;
				mAdapter.clear();
				onRefresh();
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
		initView();
		mList = new ArrayList<Bbs_Comment>();
		mAdapter = new BbsCommentAdapter(this, mList, mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mAsyncImageLoader = new AsyncImageLoader();

		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header views take the first positions, so their count is subtracted. With one header,
		// position 1 becomes index 0, the first article, and a tap on position 0, the header, is
		// ignored.
		int realPosition = position - mListView.getHeaderViewsCount();
		if (realPosition >= 0) {
			Intent intent = new Intent(this, Activity_BbsArticle.class);
			intent.putExtra("topicid",
					((Bbs_Comment) mAdapter.getItem(realPosition)).topicid);
			startActivity(intent);
		}
	}

	@Override
	protected void onRefresh() {
		Map<String, String> mData = new HashMap<String, String>();
		mData.put("method", "gog.getArticleList");
		// A missing "groupid" extra is sent as groupid=0.
		mData.put("groupid",
				String.valueOf(getIntent().getIntExtra("groupid", 0)));
		mData.put("pageNum", String.valueOf(PAGE++));
		mData.put("pageSize", String.valueOf(PAGESIZE));

		new NetAsyncTask(this, "http://api.bbs-service.example/app/app.asp", mData,
				HttpConnectionUtil.HttpMethod.GET, getData,
				getString(R.string.dialog_connect_tip3)).execute("");

		super.onRefresh();
	}

	public void setView (Bbs_ArticleList mList){
		// The title bar shows groupname, while the groupname TextView shows groupdesc.
		setTitleInfo(mList.groupname);
		groupname.setText(mList.groupdesc);
		count_topic.setText(String.valueOf(mList.count_topic));
		count_user.setText(String.valueOf(mList.count_user));

		ToolBox.imageLoad((ViewGroup) groupicon.getParent(), groupicon,
				mAsyncImageLoader, mList.groupicon, this);
		setLBtnBack();
		setLImageButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setRBtnActicle();
		setRImageButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Posting needs a logged-in user. The new-article screen opens with Article_Mode
				// 0, groupid as an int and request code 1, which onActivityResult handles.
				if (pUtil.checkUser()) {
					Intent intent = new Intent(mContext,
							Activity_SendArticle.class);
					intent.putExtra("Article_Mode", 0);
					intent.putExtra("groupid",
							getIntent().getIntExtra("groupid", 0));
					startActivityForResult(intent, 1);
				} else {
					DialogUtil.LoginGuide_Dialog(mContext);
				}
			}
		});
		
	}
}
