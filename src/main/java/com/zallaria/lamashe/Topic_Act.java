/*
 * Shows a paged, pull-to-refresh list of items for the category id passed in the intent. Each page
 * is requested on a pooled thread and its outcome is posted to the handler. arg1 3 means loading,
 * 0 installs a new adapter, 1 appends a page, 2 means no more pages, and -1 is a failure. _pageNum
 * picks the page. Refresh resets it to 1 and bumps _refreshes. Cases 1, 2 and -1 ignore replies
 * carrying an older _refreshes value.
 */
package com.zallaria.lamashe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.ui.MyListView;
import com.zallaria.adapter.Topic_Adapter;
import com.zallaria.jsonbean.Position2Switch;
import com.zallaria.jsonbean.Switch;
import com.util.DialogUtil;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Topic_Act extends BaseTitleBarActivity {
	ExecutorService _exeService = Executors.newCachedThreadPool();
	MyListView _p2rList = null;
	/**
	 * Static, so this adapter is one field shared by every instance of this activity and outlives
	 * any one of them.
	 */
	public static Topic_Adapter _coListAdapter = null;
	private List<Position2Switch> _coListInfos = null; 
	private String _currCateId;
	/**
	 * Starts at 1, is raised before each "more" request and reset to 1 on refresh.
	 */
	private int _pageNum = 1;
	/**
	 * Each request captures this value into arg2. If page 3 is requested at 0 and the user
	 * refreshes to 1, the page 3 reply (arg2 0) is dropped in case 1. Case 0 carries no tag.
	 */
	private int _refreshes = 0; // 下拉刷新的次数: 刷新前发出的请求, 回来时作废

	private LinearLayout _footer_loading = null;
	private LinearLayout _list_footer = null;
	private TextView _footer_more = null;

	Handler _viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// On a current-generation failure the page number steps back. A failed page 4 becomes
			// 3, so the next "more" tap asks for 4 again.
			case -1:
				if (msg.arg2 == _refreshes)
					_pageNum--; // 失败的页，下次再加载
				loadedNow();
				_p2rList.onRefreshComplete();
				showFooterMoreBar();
				DialogUtil.mToast(Topic_Act.this, "抱歉，获取数据失败！", Toast.LENGTH_LONG);
				break;
			case 0:
				loadedNow();
				_p2rList.onRefreshComplete();
				showFooterMoreBar();
				// The adapter was built on the worker; attaching it here puts the new list on
				// screen.
				_p2rList.setAdapter(_coListAdapter);
				break;
			case 1:
				if (msg.arg2 != _refreshes)
					break;
				loadedNow();
				showFooterMoreBar();
				// Appends to the list the adapter wraps, then notifies it, so rows are added
				// without rebuilding.
				_coListInfos.addAll((List<Position2Switch>) msg.obj);
				_coListAdapter.notifyDataSetChanged();
				break;

			case 2:
				if (msg.arg2 != _refreshes)
					break;
				loadedNow();
				_p2rList.onRefreshComplete();
				// Hides both footer states so no further page can be requested from the footer.
				dismissFooter();
				DialogUtil.mToast(Topic_Act.this, "已经是最后一页了！", Toast.LENGTH_LONG);
				break;
			case 3:
				loadingNow();
				showFooterLoadingBar();
				break;
			}

			super.handleMessage(msg);
		}

	};

	// 缺省隐藏
	private void loadedNow() {
		super.setVisibility4ProgressBar(View.GONE);
	}

	// 显示Progress Bar
	private void loadingNow() {
		super.setVisibility4ProgressBar(View.VISIBLE);
	}

	private void showFooterLoadingBar() {
		super.setVisibility4ProgressBar(View.VISIBLE);
		_footer_more.setVisibility(View.GONE);
		_footer_loading.setVisibility(View.VISIBLE);
	}

	private void showFooterMoreBar() {
		super.setVisibility4ProgressBar(View.GONE);
		_footer_loading.setVisibility(View.GONE);
		_footer_more.setVisibility(View.VISIBLE);
	}

	private void dismissFooter() {
		super.setVisibility4ProgressBar(View.GONE);
		_footer_more.setVisibility(View.GONE);
		_footer_loading.setVisibility(View.GONE);

	}

	/**
	 * Called in onCreate before the first page is fetched, so the footer is added before
	 * setAdapter.
	 */
	private void initListFooter() {
		_list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.colist_footer, null);

		_footer_more = (TextView) _list_footer.findViewById(R.id.tv_more);
		_footer_loading = (LinearLayout) _list_footer.findViewById(R.id.loading);

		_p2rList.addFooterView(_list_footer);
	}

	private void initTitleBar() {
		// The title comes from the intent's title extra; the right image button is hidden.
		super.setTitleInfo(getIntent().getStringExtra("title"));
		super.setVisibility4RImageButton(View.GONE);
		super.setLBtnBack();
	}

	/**
	 * _refreshes is captured on the calling thread, but _pageNum is read when the task runs.
	 */
	private void addDetailListPage() {
		final int refreshes = _refreshes;
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = _viewHandler.obtainMessage();
				// The loading state is posted from the worker before the request is made.
				msg.arg1 = 3;
				msg.sendToTarget();

				final int pageNum = _pageNum;
				Map<String, String> params = new HashMap<String, String>();
				params.put("CategoryTagId", _currCateId);
				params.put("pageNumber", pageNum + "");
				PreferencesUtil preferencesUtil = new PreferencesUtil(
						Topic_Act.this);
				// gogID is sent only when a user is stored.
				if (preferencesUtil.checkUser()) 
					params.put("gogID", preferencesUtil.getAccount());
				
				HttpUtils http = new HttpUtils();
				String json = null;
				json = http.syncConnect("https://apinet.service.example/Commodity/Pull/", params,
						HttpUtils.HttpMethod.POST);

				Switch coinfos = new JsonUtil().Gson4SwitchList(json);
				// Code 10 with items is data, code 10 with none means the last page, and anything
				// else, including an unparsed null, is a failure.
				if (coinfos != null
						&& coinfos.getCode() == 10
						&& coinfos.getDataList().getCommodities().size() > 0) {
					// Pages after 1 are appended to the existing adapter. Page 1, or having no
					// adapter, replaces the list and builds a new adapter, so a refresh swaps out
					// all rows.
					if (_coListAdapter != null && pageNum != 1) {
						Message msg2 = _viewHandler.obtainMessage();
						msg2.arg1 = 1;
						msg2.arg2 = refreshes;
						msg2.obj = coinfos.getDataList().getCommodities();
						msg2.sendToTarget();
					} else {
						_coListInfos = coinfos.getDataList().getCommodities();
						Topic_Act._coListAdapter = new Topic_Adapter(
								Topic_Act.this, _coListInfos, _p2rList);
						Message msg2 = _viewHandler.obtainMessage();
						msg2.arg1 = 0;
						msg2.sendToTarget();
					}
				} else if (coinfos != null
						&& coinfos.getCode() == 10
						&& coinfos.getDataList().getCommodities().size() == 0) {
					Message msg2 = _viewHandler.obtainMessage();
					msg2.arg1 = 2;
					msg2.arg2 = refreshes;
					msg2.sendToTarget();
				} else {
					Message msg2 = _viewHandler.obtainMessage();
					msg2.arg1 = -1;
					msg2.arg2 = refreshes;
					msg2.sendToTarget();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_act);
		super.initBaseTileBarView();
		_p2rList=(MyListView)findViewById(R.id.topic_list);
		initTitleBar();
		initListFooter();
		_currCateId = getIntent().getStringExtra("id");
		
		addDetailListPage();
		
		// Refresh restarts from page 1 and raises the tag so replies to earlier requests are
		// ignored.
		_p2rList.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				_pageNum = 1;
				_refreshes++;
				addDetailListPage();
			}
		});

		_footer_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The footer switches to loading before the page number is raised and the request
				// starts.
				showFooterLoadingBar();
				++_pageNum;
				addDetailListPage();
			}
		});

	}
}
