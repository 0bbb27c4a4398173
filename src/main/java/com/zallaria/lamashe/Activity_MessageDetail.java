/*
 * Shows one private message thread, identified by the gMsgID intent extra (default 0), and lets
 * the user reply. onCreate calls initView first, because that creates pUtil and finds mListView.
 * It then creates mList and its adapter, wires the send button and calls onRefresh, which resets
 * paging, clears mList and requests the first page. getMsgs appends each page; on a full page it
 * arms a scroll listener that calls onRefreshRe for the following page. Sending passes through
 * chechkForm and submmitForm; on success, commitListener clears the input and reloads the thread
 * from the start through onRefresh.
 */
package com.zallaria.lamashe;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.adapter.DPrivateMessageDetailAdapter;
import com.zallaria.object.Bbs_Article;
import com.zallaria.object.Iyou_PrivateMessage;
import com.zallaria.object.ReturnArrayJson;
import com.util.PreferencesUtil;
import com.util.ToolBox;
import com.util.http.HttpConnectionUtil;
import com.util.http.NetAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Activity_MessageDetail extends BaseTitleBarActivity implements View.OnClickListener {

	private DPrivateMessageDetailAdapter mAdapter;
	private ArrayList<Iyou_PrivateMessage> mList;
	private PreferencesUtil pUtil;
	private ListView mListView;
	private EditText mText;
	private View sendBtn;
	/**
	 * Cleared when a page returns fewer than PAGESIZE items, which stops the scroll listener from
	 * calling onRefreshRe.
	 */
	private boolean isMore = true;
	/**
	 * Next page number; onRefresh forces it to 0 and sends 0, and each onRefreshRe sends the
	 * current value and then increments it, so a reload followed by two scrolls requests pages 0,
	 * 1 and 2.
	 */
	private int PAGE = 1;
	private int PAGESIZE = 20;

	private void initTitleBar() {
		super.setTitleInfo("留言");
		super.setLBtnBack();
	}

	/**
	 * Handles the reply response: a ReturnID of "1000" is treated as sent, so the list and input
	 * are cleared and the thread reloads; any other ID or a parse exception shows the error toast
	 * and keeps the typed text.
	 */
	NetAsyncTask.NetRequestListener commitListener = new NetAsyncTask.NetRequestListener() {

		@Override
		public void onError(String error) {
		}

		@Override
		public void onComplete(String paramString) {
			ToolBox.Log(TAG, paramString);
			try {
				ReturnArrayJson<Bbs_Article> temp = new Gson().fromJson(
						paramString, new TypeToken<ReturnArrayJson<Bbs_Article>>() {
						}.getType());
				// Calling equals on the literal tolerates a null ReturnID; a null temp from an
				// empty response throws here and is handled by the catch.
				if ("1000".equals(temp.ReturnID)) {
					ToolBox.showToast(mContext, "留言发送成功.");
					mList.clear();
					mText.setText("");
					onRefresh();
				} else {
					ToolBox.showToast(mContext, getString(R.string.toast_error));
				}
			} catch (Exception e) {
				ToolBox.showToast(mContext, getString(R.string.toast_error));
			}
		}
	};

	/**
	 * Sends the typed text with the stored account as sender and the toGogID extra as recipient;
	 * callers run chechkForm first, and the request is asynchronous, so the input is cleared only
	 * in commitListener.
	 */
	private void submmitForm() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("method", "gog.sendMsg");
		paramsMap.put("gogID", new PreferencesUtil(mContext).getAccount());
		paramsMap.put("content", mText.getText().toString());
		paramsMap.put("toGogID", getIntent().getStringExtra("toGogID"));
		paramsMap.put("gMsgID", String.valueOf(getIntent().getIntExtra("gMsgID", 0)));
		NetAsyncTask mTask = new NetAsyncTask(mContext,
				"https://api.mallapp.example/api/gateway.asp", paramsMap, HttpConnectionUtil.HttpMethod.GET, commitListener,
				getString(R.string.dialog_connect_tip3));
		mTask.execute("");
	}

	/**
	 * Returns false and shows a hint toast when ToolBox.isEmpty reports the input as empty;
	 * otherwise the form may be submitted.
	 */
	private boolean chechkForm() {
		if (ToolBox.isEmpty(mText.getText().toString())) {
			ToolBox.showToast(mContext, getString(R.string.chechkform_content));
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Appends each page of messages to mList when ReturnID is "1000"; any other ID shows the error
	 * toast, and an exception shows it with the exception text appended.
	 */
	NetAsyncTask.NetRequestListener getMsgs = new NetAsyncTask.NetRequestListener() {
		
		@Override
		public void onError(String error) {
		}
		
		@Override
		public void onComplete(String result) {
			ToolBox.Log(TAG, "response:"+result);
			try {
				ReturnArrayJson<Iyou_PrivateMessage> temp = new Gson().fromJson(result, new TypeToken<ReturnArrayJson<Iyou_PrivateMessage>>(){}.getType());
				if ("1000".equals(temp.ReturnID)) {
					// Example with PAGESIZE 20: 20 messages keep paging on and install a fresh
					// scroll listener; 5 messages set isMore false.
					if (temp.contents.size() >= PAGESIZE) {
						isMore = true;
						mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								//滚动静止且为加载更多状态
								if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isMore)
								{
									//最后可见条目为最后一个条目时加载下一页
									int last = view.getLastVisiblePosition();
									// Index of the final row; reaching it while idle loads the
									// next page through onRefreshRe, not onRefresh, so existing
									// messages are kept.
									int end = view.getCount() - 1;
									if(last == end)	
										onRefreshRe();
								}
							};
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
								
							};
						});
					}
					else
						isMore = false;
					mList.addAll(temp.contents);
					mAdapter.notifyDataSetChanged();
				}else {
					ToolBox.showToast(mContext, getString(R.string.toast_error));
				}
			} catch (Exception e) {
				ToolBox.showToast(mContext,
						getString(R.string.toast_error) + e.toString());
			}
		}
	};
	
	@Override
	protected void initView() {
		// Created here because onRefresh reads the account through pUtil, so initView must run
		// before the first onRefresh.
		pUtil = new PreferencesUtil(mContext);
		setContentView(R.layout.view_msg_detail);
		initBaseTileBarView();
		initTitleBar();
		mListView = (ListView) findViewById(R.id.list);
		super.initView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_btn:
			if (chechkForm()) {
				submmitForm();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The list and adapter are built after initView because they need mListView; onRefresh
		// clears mList, so it must run last.
		mList = new ArrayList<Iyou_PrivateMessage>();
		mAdapter = new DPrivateMessageDetailAdapter(this, mList, mListView);
		mListView.setAdapter(mAdapter);
		mText = (EditText) findViewById(R.id.send_msg);
		sendBtn = findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		onRefresh();
	}
	
	@Override
	protected void onRefresh() {
		// Resetting the page and clearing the list make this a full reload; it is used at startup
		// and after a successful send.
		PAGE = 0;
		mList.clear();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("method", "gog.getUserMsgDetail");
		paramsMap.put("gogID", pUtil.getAccount());
		paramsMap.put("gMsgID", String.valueOf(getIntent().getIntExtra("gMsgID", 0)));
		paramsMap.put("pageNum", String.valueOf(PAGE++));
		paramsMap.put("pageSize", String.valueOf(PAGESIZE));
		NetAsyncTask mTask = new NetAsyncTask(mContext,
				"https://api.mallapp.example/api/gateway.asp", paramsMap, HttpConnectionUtil.HttpMethod.GET, getMsgs,
				getString(R.string.dialog_connect_tip3));
		mTask.execute("");
		super.onRefresh();
	}
	
	/**
	 * Same request as onRefresh without the reset, so the next page is appended after the messages
	 * already shown; it also calls the base onRefresh.
	 */
	protected void onRefreshRe() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("method", "gog.getUserMsgDetail");
		paramsMap.put("gogID", pUtil.getAccount());
		paramsMap.put("gMsgID", String.valueOf(getIntent().getIntExtra("gMsgID", 0)));
		paramsMap.put("pageNum", String.valueOf(PAGE++));
		paramsMap.put("pageSize", String.valueOf(PAGESIZE));
		NetAsyncTask mTask = new NetAsyncTask(mContext,
				"https://api.mallapp.example/api/gateway.asp", paramsMap, HttpConnectionUtil.HttpMethod.GET, getMsgs,
				getString(R.string.dialog_connect_tip3));
		mTask.execute("");
		super.onRefresh();
	}

}
