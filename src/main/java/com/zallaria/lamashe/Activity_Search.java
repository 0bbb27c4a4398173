/*
 * Searches the commodity list by keyword and shows the results as a three-column waterfall of
 * images. A keyword tap or a pull-to-refresh resets PageNum to 1 and calls addListPage; reaching
 * the bottom calls addListPage for the next page, but only while the view is idle. addListPage
 * runs the request on a pooled thread, caches page 1 to a file and reads that file back when
 * offline. It then posts a Message whose arg1 code tells _viewHandler, on the UI thread, to reset,
 * append, show an empty or last-page notice, or show an error. New entries of mPosintionList
 * become waterfall items, and an item's id maps back to that list when it is clicked.
 */
package com.zallaria.lamashe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.custom.ui.pulltorefresh.PullToRefreshBase;
import com.custom.ui.pulltorefresh.PullToRefreshWaterFall;
import com.custom.ui.waterfall.WaterFallOption;
import com.custom.ui.waterfall.WaterFallView;
import com.custom.ui.waterfall.item.FlowViewHandler;
import com.custom.ui.waterfall.item.FlowViewLayout;
import com.zallaria.jsonbean.CommodityList;
import com.zallaria.jsonbean.Position;
import com.util.DialogUtil;
import com.util.FileUtils;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity_Search extends BaseTitleBarActivity implements
		WaterFallView.OnScrollListener {
	private PreferencesUtil _pUtil = null;
	/**
	 * Count of items in the most recent page; AddItemToContainer adds only that many trailing
	 * entries of mPosintionList. It is 0 until the first page arrives.
	 */
	private int PageSize = 0;
	/**
	 * Page to request next; the handler increments it after adding a page, and keyword search and
	 * pull-to-refresh set it back to 1.
	 */
	private int PageNum = 1;
	private LinearLayout waterfall_container;
	private PullToRefreshWaterFall mPullRefreshScrollView;
	private WaterFallView waterfall_scroll;

	/**
	 * Every position shown so far; an entry's index is also its item view id, which is how clicks
	 * find it.
	 */
	private List<Position> mPosintionList = null;

	/**
	 * Each addListPage call runs its network and file work on this pool, off the UI thread.
	 */
	private ExecutorService _exeService = Executors.newCachedThreadPool();
	private CommodityList _coListBean;
	/**
	 * Last non-blank keyword entered; the gSearch parameter is left out while ToolBox.isNull
	 * reports it as null or empty.
	 */
	private String KeyWords = "";
	private EditText mKeywordText;

	private final int column_count = 3;
	private int item_width;

	// 吧大图放进去的run
	private void AddImage(String image, int ContentID, int _height) {
		FlowViewLayout item = new FlowViewLayout(this, "");
		item.setId(ContentID);
		item.setPadding(0, 2, 0, 2);
		item.setFilePath(image);
		int Width = waterfall_scroll.mOption.Column_Width;
		item.setItemWidth(Width);
		item.setErrorImage(waterfall_scroll.mOption.ErrorImage);
		item.setViewHandler(handler);
		item.setItemListener(mItemListener);
		waterfall_scroll.addItem(item, _height, 98);
		item.LoadImage(waterfall_scroll.mExecutorService, false);
	}

	/**
	 * Adds only the last pagecount entries; for example, with 40 entries and pagecount 20 it adds
	 * indices 20 to 39, and no index of 500 or above is ever added.
	 */
	private void AddItemToContainer(int pageindex, int pagecount) {
		int loop = (pageindex - 1) * pagecount;
		for (int i = (mPosintionList.size() - pagecount); i < mPosintionList
				.size() && i < 500; i++) {
			AddImage("" + mPosintionList.get(i).getgCommodityWaterfallPhoto(),
					i,
					mPosintionList.get(i).getgCommodityWaterfallPhotoHeight());
		}
	}

	// 加载 到 竖着的listview的run
	private Handler _viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every code other than 3 and 50 marks the view idle again, so onBottom may start
			// another load.
			if (msg.arg1 != 3 && msg.arg1 != 50) {// 开始加载、读到缓存时加载还没有结束
				waterfall_scroll.State = WaterFallView.State_OK;
			}
			ToolBox.Log("tag", "msg.arg1:" + msg.arg1);
			switch (msg.arg1) {
			// The first page replaces the list with the posted one and clears the waterfall before
			// its items are added.
			case 0:

				mPullRefreshScrollView.onRefreshComplete();

				mPosintionList = (List<Position>) msg.obj;
				waterfall_scroll.resat();
				AddItemToContainer(PageNum++, PageSize);
				break;

			// Later pages are appended, and only the new tail is added; this relies on an earlier
			// first-page message having set mPosintionList.
			case 1:
				mPullRefreshScrollView.onRefreshComplete();
				mPosintionList.addAll((List<Position>) msg.obj);
				AddItemToContainer(PageNum++, PageSize);
				break;
			// On page 1 this shows an empty-result hint and clears the view; on later pages it
			// shows a last-page hint instead.
			case 2:
				mPullRefreshScrollView.onRefreshComplete();
				if (PageNum == 1) {
					DialogUtil.mToast(Activity_Search.this,
							getString(R.string.hint_search_null), Toast.LENGTH_LONG);
					waterfall_scroll.resat();
				} else {
					DialogUtil.mToast(Activity_Search.this,
							getString(R.string.hint_last_page), Toast.LENGTH_LONG);
				}
				break;
			// Shows the title bar's image button again, hides its progress bar and shows a
			// load-error hint.
			case -1:
				mPullRefreshScrollView.onRefreshComplete();
				setVisibility4RImageButton(View.VISIBLE);
				setVisibility4ProgressBar(View.GONE);
				DialogUtil.mToast(Activity_Search.this,
						getString(R.string.hint_get_data_error), Toast.LENGTH_LONG);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * State_Running is set before the task is queued, so a second onBottom during the load only
	 * shows a hint; the worker reads PageNum and KeyWords when it runs.
	 */
	private void addListPage() {
		waterfall_scroll.State = WaterFallView.State_Running;
		_exeService.execute(new Runnable() {

			@Override
			public void run() {
				Message msg1 = _viewHandler.obtainMessage();
				msg1.arg1 = 3;
				msg1.sendToTarget();
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("method", "gog.commodityListGet");
				paramsMap.put("softOS", "android");
				paramsMap.put("pageNum", PageNum + "");
				if (!ToolBox.isNull(KeyWords)) {
					paramsMap.put("gSearch", KeyWords);
				}
				if(new PreferencesUtil(Activity_Search.this).checkUser()){
					paramsMap.put("gogID", new PreferencesUtil(Activity_Search.this).getAccount());
				}

				HttpUtils httpUtils = null;
				String json = null;
				// When online, the list is fetched by POST and a non-null first page is cached;
				// when offline, only page 1 can be served from the cache, and later pages keep
				// json null.
				if (ToolBox.isConnectivity(Activity_Search.this, false)) {
					httpUtils = new HttpUtils();
					json = httpUtils.syncConnect("http://api.mallapp.example/api/gateway.asp", paramsMap, HttpUtils.HttpMethod.POST);
					if (PageNum == 1 && json != null) {
						// 缓存第一页数据,供离线时使用
						ByteArrayInputStream inputStream = new ByteArrayInputStream(
								json.getBytes());
						new FileUtils().write2SDFromIS(".lamaImg/", "all.lama",
								inputStream);
					}
				} else if (PageNum == 1) {// 只缓存了第一页
					json = new FileUtils().readSDFile(".lamaImg/all.lama");
					if (json != null) {
						msg1 = _viewHandler.obtainMessage();
						msg1.arg1 = 50;
						msg1.sendToTarget();
					}
				}

				// Results are sorted by ReturnID: "1000" posts code 0 or 1, "1001" posts code 2,
				// and anything else, including a null bean, posts -1.
				_coListBean = new JsonUtil().Gson4CoList(json);
				if (_coListBean != null
						&& _coListBean.getReturnID()
								.equals("1000")) {
					// PageSize is set to the number of items received, so the handler adds exactly
					// those items; the two branches differ only in the posted code.
					if (PageNum == 1) {
						PageSize = _coListBean.getCommoditys().size();
						// 通知界面重置瀑布流并加载第一页
						Message msg = _viewHandler.obtainMessage();
						msg.arg1 = 0;
						msg.obj = _coListBean.getCommoditys();
						msg.sendToTarget();
					} else {
						PageSize = _coListBean.getCommoditys().size();
						Message msg = _viewHandler.obtainMessage();
						msg.arg1 = 1;
						msg.obj = _coListBean.getCommoditys();
						msg.sendToTarget();
					}
				} else if (_coListBean != null
						&& _coListBean.getReturnID().equals("1001")) {
					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = 2;
					msg.sendToTarget();
				} else {
					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = -1;
					msg.sendToTarget();
				}
			}
		});
	}

	@Override
	public void onTop() {
	}

	@Override
	public void onBottom() {
		// A new page is requested only when the view is idle; otherwise a different hint is shown
		// and nothing is loaded.
		if (waterfall_scroll.State == WaterFallView.State_OK) {
			DialogUtil.mToast(this, getString(R.string.hint_load_data));
			addListPage();
		} else {
			DialogUtil.mToast(this, getString(R.string.hint_load_data_ed));
		}

	}

	@Override
	public void onScroll() {
	}

	@Override
	public void onAutoScroll(int l, int t, int oldl, int oldt) {

	}

	private void initTitleBar() {
		super.setTitleInfo(R.string.titleBar_info_search);
		super.setLBtnBack();
	}

	private void initWaterFall() {
		// Example: a 1080-pixel-wide display gives three 360-pixel columns.
		item_width = getWindowManager().getDefaultDisplay().getWidth()
				/ column_count;
		mPullRefreshScrollView = (PullToRefreshWaterFall) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WaterFallView>() {
					public void onRefresh(
							PullToRefreshBase<WaterFallView> refreshView) {
						// A pull restarts from page 1 with the current keyword kept.
						PageNum = 1;
						addListPage();
					}
				});
		waterfall_scroll = mPullRefreshScrollView.getRefreshableView();

		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		waterfall_scroll.setOnScrollListener(this);
		// 设置选项
		WaterFallOption option = new WaterFallOption(item_width, column_count);
		waterfall_scroll.initWaterFall(option, waterfall_container);
		// 创建一个handler用来处理每个子项异步加载的图片
		handler = new FlowViewHandler(waterfall_scroll);

	}

	FlowViewHandler handler;
	FlowViewLayout.onItemListener mItemListener = new FlowViewLayout.onItemListener() {

		@Override
		public void onItemClick(int id) {
			Intent _intent = new Intent(Activity_Search.this, CoDetail_Act.class);
			_intent.putExtra("id",
					String.valueOf(mPosintionList.get(id).getgCommodityID()));
			startActivity(_intent);
		}

		@Override
		public void onItemLongClick(int id) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_all_waterfall_act);
		super.initBaseTileBarView();
		_pUtil = new PreferencesUtil(Activity_Search.this);
		initTitleBar();
		initWaterFall();
		mKeywordText = ((EditText) findViewById(R.id.keyword));
		((View) mKeywordText.getParent()).setVisibility(View.VISIBLE);
		findViewById(R.id.keywordbutton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The input is trimmed; a blank entry shows a toast and sends no request, and
				// otherwise the keyboard is hidden and the search restarts at page 1 with the new
				// keyword.
				String keywords = mKeywordText.getText().toString().trim();
		         if(!ToolBox.isNull(keywords)){
		        	 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				        KeyWords = keywords;
				        PageNum = 1;
				        addListPage();
		         }else{
		        	 ToolBox.showToast(Activity_Search.this, "请输入需要搜索的内容.");
		         }
			}
		});
	}
}
