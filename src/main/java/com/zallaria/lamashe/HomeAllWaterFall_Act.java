/*
 * Shows a three-column waterfall of commodity images with pull-to-refresh, paging, keyword search
 * and an auto-rolling banner carousel. Network work runs on a cached thread pool: addListPage
 * posts to one of two endpoints depending on fromFlag, fills mPosintionList and PageSize, then
 * sends an arg1 code to _viewHandler, which on the UI thread appends the newest page and advances
 * PageNum. addTopic fetches the banner data, or reads it from a cache file when offline, then
 * sends code 100 so init_AD_Data builds the ViewPager and indicator dots. addListPage sets
 * waterfall_scroll.State to Running before each fetch, and every handled message sets it back to
 * OK; onBottom checks this state before asking for more.
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.custom.ui.pulltorefresh.PullToRefreshBase;
import com.custom.ui.pulltorefresh.PullToRefreshWaterFall;
import com.custom.ui.waterfall.WaterFallOption;
import com.custom.ui.waterfall.WaterFallView;
import com.custom.ui.waterfall.item.FlowViewHandler;
import com.custom.ui.waterfall.item.FlowViewLayout;
import com.zallaria.adapter.ADPagerAdapter;
import com.zallaria.jsonbean.CommodityList;
import com.zallaria.jsonbean.Position;
import com.zallaria.jsonbean.Position2Switch;
import com.zallaria.jsonbean.Switch;
import com.zallaria.jsonbean.Topic;
import com.zallaria.jsonbean.TopicBean;
import com.util.AsyncImageLoader;
import com.util.DialogUtil;
import com.util.FileUtils;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeAllWaterFall_Act extends BaseTitleBarActivity implements
		WaterFallView.OnScrollListener, ViewPager.OnPageChangeListener {
	private PreferencesUtil _pUtil = null;
	private PullToRefreshWaterFall mPullRefreshScrollView;
	private WaterFallView waterfall_scroll;
	private LinearLayout waterfall_container;
	/**
	 * Number of banner topics, set in init_AD_Data; RollHandler uses it as the modulus for
	 * wrapping pages.
	 */
	private int Size;
	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	
	private int item_width;

	/**
	 * Length of the most recently fetched page; AddItemToContainer draws only the last PageSize
	 * entries of mPosintionList.
	 */
	private int PageSize = 0;
	/**
	 * One-based page to request next; refresh and search reset it to 1, and the handler
	 * post-increments it after drawing, so after page 1 is drawn it holds 2.
	 */
	private int PageNum = 1;
	/**
	 * Item view ids are indexes into this list, and onItemClick reads it back by that index.
	 */
	private List<Position> mPosintionList = null;

	/**
	 * When non-empty, the non-special request adds it as gSearch; pull-to-refresh clears it.
	 */
	private String KeyWords = "";
	private ExecutorService _exeService = Executors.newCachedThreadPool();

	/**
	 * Last parsed non-special response, read later by handler case 11 and by initNotice.
	 */
	private CommodityList _coListBean;
	private TopicBean _topicBean;

	private String fromFlag;// 过滤标志 special：专题进来的

	private final int column_count = 3;// 定义列数

	/**
	 * Created on the UI thread, so background results are handled there; arg1 codes are 0 first
	 * page, 1 next page, 2 no more data, -1 failure, 10 notice, 11 update, 100 banner ready.
	 */
	private Handler _viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reset for every message so onBottom can start another fetch once any result has
			// arrived.
			waterfall_scroll.State = WaterFallView.State_OK;
			switch (msg.arg1) {
			case 11:// 弹出升级对话框
				DialogUtil.upDate_Dialog(HomeAllWaterFall_Act.this,
						_coListBean.getUpdateDescription(),
						_coListBean.getSoftUrl());
				break;
			case 10:// 弹出通知对话框
				DialogUtil.notice_Dialog(HomeAllWaterFall_Act.this,
						(String) msg.obj);
				break;
			case 100:// 加载轮播图
				if (_topicBean.getgCommodityTopics() != null
						&& _topicBean.getgCommodityTopics().size() > 0) {
					init_AD_Data();
				}
				break;
			case 0:// 开始加载商品
				mPullRefreshScrollView.onRefreshComplete();
				waterfall_scroll.resat();
				// Passes the page just fetched and then advances PageNum, e.g. drawing page 1
				// leaves PageNum at 2 for the next request.
				AddItemToContainer(PageNum++, PageSize);
				// isFirst makes the notice check run once per activity instance, after the first
				// page has set _coListBean.
				if (!isFirst) {
					isFirst = true;
					initNotice();// 初始化通知对话框
				}
				break;
			case 1:// 继续加载商品
				mPullRefreshScrollView.onRefreshComplete();
				AddItemToContainer(PageNum++, PageSize);
				break;
			case 2:// 数据加载完毕
				mPullRefreshScrollView.onRefreshComplete();
				// PageNum still being 1 means nothing was drawn since the last reset, so the
				// result is an empty list rather than the end of paging.
				if (PageNum == 1) {
					DialogUtil.mToast(HomeAllWaterFall_Act.this, "没有相关内容.",
							Toast.LENGTH_LONG);
					waterfall_scroll.resat();
				} else {
					DialogUtil.mToast(HomeAllWaterFall_Act.this, "已经是最后一页了.",
							Toast.LENGTH_LONG);
				}
				break;
			case -1:
				mPullRefreshScrollView.onRefreshComplete();
				setVisibility4RImageButton(View.VISIBLE);
				setVisibility4ProgressBar(View.GONE);
				DialogUtil.mToast(HomeAllWaterFall_Act.this, "抱歉，获取数据失败！",
						Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private FlowViewHandler handler;

	private void initTitleBar() {
		// Special mode takes its title from the intent and shows a back button; otherwise the
		// right button opens Activity_Search.
		if (fromFlag.equals("special")) {
			super.setTitleInfo(getIntent().getStringExtra("title"));
			super.setLBtnBack();
		} else {
			super.setTitleInfo(R.string.titleBar_info_all);// 设置标题
			super.setVisibility4LImageButton(View.INVISIBLE);
			super.setRBtnSearch();
			super.setRImageButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(HomeAllWaterFall_Act.this,
							Activity_Search.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 初始化瀑布流
	 */
	private void initWaterFall() {
		// One third of the screen width, e.g. 720 px gives 240 px per column.
		item_width = getWindowManager().getDefaultDisplay().getWidth() / 3;// 每个项目框的宽度
		mPullRefreshScrollView = (PullToRefreshWaterFall) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WaterFallView>() {
					public void onRefresh(
							PullToRefreshBase<WaterFallView> refreshView) {
						// Refresh drops any search so page 1 of the unfiltered list is reloaded;
						// mKeywordText is assigned in onCreate before a refresh can fire.
						KeyWords = "";
						mKeywordText.setText("");
						PageNum = 1;
						addListPage();
					}
				});
		waterfall_scroll = mPullRefreshScrollView.getRefreshableView();
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		waterfall_scroll.setOnScrollListener(this);
		WaterFallOption mOption = new WaterFallOption(item_width, column_count);// 定义瀑布流的列数
		waterfall_scroll.initWaterFall(mOption, waterfall_container);
		// One FlowViewHandler wrapping the scroll view is shared by every item through
		// setViewHandler.
		handler = new FlowViewHandler(waterfall_scroll);
	}

	private boolean isFirst;

	/**
	 * 初始化
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_all_waterfall_act);
		super.initBaseTileBarView();
		_pUtil = new PreferencesUtil(this);
		// equals is called on this value directly, so the starting intent must carry a "flag"
		// extra.
		fromFlag = getIntent().getStringExtra("flag");
		if (fromFlag.equals("special")) {
			// Only special mode creates the list up front, because that path clears and adds to
			// it; the other path assigns the list parsed from the response.
			mPosintionList = new ArrayList<Position>();
		}
		initTitleBar();// 初始化标题栏
		initWaterFall();// 初始化瀑布流
		// Banner and first-page fetches are queued together and may finish in either order.
		addTopic();
		addListPage();
		mKeywordText = (EditText) findViewById(R.id.keyword);
		findViewById(R.id.keywordbutton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Blank input only shows a toast; otherwise the keyword restarts paging at
						// page 1.
						String key = mKeywordText.getText().toString().trim();
						if (!ToolBox.isNull(key)) {
							KeyWords = key;
							PageNum = 1;
							addListPage();
						} else {
							ToolBox.showToast(HomeAllWaterFall_Act.this,
									"请输入需要搜索的内容.");
						}
					}
				});
	}

	FlowViewLayout.onItemListener mItemListener = new FlowViewLayout.onItemListener() {
		@Override
		public void onItemLongClick(int arg0) {
		}

		@Override
		public void onItemClick(int position) {
			Intent intent = new Intent(HomeAllWaterFall_Act.this,
					CoDetail_Act.class);
			// position is the id given in AddImage, which is the item's index in mPosintionList.
			intent.putExtra("id", String.valueOf(mPosintionList.get(position)
					.getgCommodityID()));
			startActivity(intent);
		}
	};

	/**
	 * 添加图片的方法
	 * 
	 * @param imgUrl
	 *            图片的URL地址
	 * @param id
	 *            项目的ID
	 * @param height
	 *            图片的高度
	 */
	private void AddImage(String imgUrl, int id, int height) {

		// Builds one item view, registers it with the waterfall at the given height, and only then
		// starts loading its image on the waterfall's executor.
		FlowViewLayout mFlowViewLayout = new FlowViewLayout(
				HomeAllWaterFall_Act.this, "");
		mFlowViewLayout.setId(id);
		mFlowViewLayout.setPadding(0, 2, 0, 2);
		mFlowViewLayout.setFilePath(imgUrl);
		mFlowViewLayout.setItemWidth(waterfall_scroll.mOption.Column_Width);
		mFlowViewLayout.setErrorImage(waterfall_scroll.mOption.ErrorImage);
		mFlowViewLayout.setViewHandler(handler);
		mFlowViewLayout.setItemListener(mItemListener);
		waterfall_scroll.addItem(mFlowViewLayout, height, 98);
		mFlowViewLayout.LoadImage(waterfall_scroll.mExecutorService, false);
	}

	/**
	 * 将最新一页的数据添加到瀑布流中
	 */
	private void AddItemToContainer(int pageindex, int pageSize) {
		int t = (pageindex - 1) * pageSize;
		// Starts at size minus pageSize, so only the newest page is drawn, e.g. 40 items with
		// pageSize 20 draws indexes 20 to 39; indexes of 500 or more are never drawn.
		for (int i = mPosintionList.size() - pageSize; i < mPosintionList.size() && i < 500 ; i++) {
			AddImage(mPosintionList.get(i).getgCommodityWaterfallPhoto(), i,
					mPosintionList.get(i).getgCommodityWaterfallPhotoHeight());
		}
	}

	/**
	 * 分页获取商品数据
	 */
	private void addListPage() {
		// Set before the worker starts so onBottom cannot queue a second request while this one
		// runs.
		waterfall_scroll.State = WaterFallView.State_Running;
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				// Logged-in users have their account sent as gogID.
				if (new PreferencesUtil(HomeAllWaterFall_Act.this).checkUser()) {
					para.put("gogID",
							new PreferencesUtil(HomeAllWaterFall_Act.this)
									.getAccount());// 加上用户名。
				}
				String content;
				if (fromFlag.equals("special")) {// 专题
					para.put("CategoryTagId",
							getIntent().getStringExtra("id"));
					para.put("pageNumber", "" + PageNum);
					content = getContent(
							"http://apinet.mall.example/Commodity/Pull/", para);
					Switch listBean = new JsonUtil()
							.Gson4SwitchList(content);
					// Success needs code 10 and a non-empty commodity list; code 10 with no items
					// means the end of data, and anything else, including a failed parse, reports
					// failure.
					if (listBean != null && listBean.getCode() == 10
							&& listBean.getDataList().getCommodities().size() > 0) {
						List<Position2Switch> commodities = listBean
								.getDataList().getCommodities();
						// Page 1 clears the list, so PageSize equals its size; later pages append
						// and PageSize is the page length, which keeps the tail loop in
						// AddItemToContainer aligned.
						if (PageNum == 1) {
							mPosintionList.clear();
							for (int i = 0; i < commodities.size(); i++) {
								mPosintionList.add(commodities.get(i)
										.getData());
							}
							PageSize = mPosintionList.size();
							sendMessage(0);
						} else {
							PageSize = commodities.size();
							for (int i = 0; i < commodities.size(); i++) {
								mPosintionList.add(commodities.get(i)
										.getData());
							}
							sendMessage(1);
						}
					} else {
						if (listBean != null && listBean.getCode() == 10) {
							sendMessage(2);
						} else {
							sendMessage(-1);
						}
					}
				} else {// 首页或者搜索页
					para.put("method", "gog.commodityListGet");
					para.put("softOS", "android");
					para.put("pageNum", "" + PageNum);
					if (!ToolBox.isNull(KeyWords)) {// 搜索页面
						para.put("gSearch", KeyWords);
					}
					content = getContent("http://api.mall.example/api/gateway.asp", para);
					_coListBean = new JsonUtil().Gson4CoList(content);
					// Return id "1000" carries data and "1001" means no more pages; any other
					// value or a null bean reports failure.
					if (_coListBean != null&& _coListBean.getReturnID().equals("1000")) {
						if (PageNum == 1) {
							// Page 1 replaces the list reference; later pages append into that
							// same list.
							mPosintionList = _coListBean.getCommoditys();
							PageSize = _coListBean.getCommoditys().size();
							sendMessage(0);
						} else {
							PageSize = _coListBean.getCommoditys().size();
							mPosintionList.addAll(_coListBean.getCommoditys());
							sendMessage(1);
						}
					} else {
						if (_coListBean != null&& _coListBean.getReturnID().equals("1001")) {
							sendMessage(2);
						} else {
							sendMessage(-1);
						}
					}
				}
			}
		});
	}

	/**
	 * 获取首页轮播数据
	 */
	private void addTopic() {
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				// Online, the raw JSON is cached to topic1.lama only when it parses with a success
				// id and topics; offline, the cached copy is parsed instead.
				if (ToolBox.isConnectivity(HomeAllWaterFall_Act.this, false)) {
					Map<String, String> para = new HashMap<String, String>();
					para.put("method", "gog.commodityTopicGet");
					para.put("softOS", "android");
					para.put("gCommodityTopicURI", "all");
					String topicConten = new HttpUtils().syncConnect(
							"http://api.mall.example/api/gateway.asp", para,
							HttpUtils.HttpMethod.POST);
					_topicBean = new JsonUtil().Gson4TopicBean(topicConten);
					if (_topicBean != null
							&& _topicBean.getReturnID().equals("1000")
							&& _topicBean.getgCommodityTopics().size() > 0) {
						ByteArrayInputStream is = new ByteArrayInputStream(
								topicConten.getBytes());
						new FileUtils().write2SDFromIS(".lamaImg/",
								"topic1.lama", is);
					}
				} else {
					String topicConten = new FileUtils().readSDFile(".lamaImg/"
							+ "topic1.lama");
					if (topicConten != null) {
						_topicBean = new JsonUtil().Gson4TopicBean(topicConten);
					}
				}
				// Message 100 is sent only for valid banner data, so init_AD_Data always receives
				// a non-empty topic list.
				if (_topicBean != null
						&& _topicBean.getReturnID().equals("1000")
						&& _topicBean.getgCommodityTopics().size() > 0) {
					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = 100;
					msg.sendToTarget();
				}
			}
		});
	}

	/**
	 * 得到数据
	 */
	private String getContent(final String url, Map<String, String> para) {
		String content = null;
		// Online, the response is posted for and cached as all.lama when it is page 1 of the
		// non-special list; offline, only page 1 can come from that cache, and other pages return
		// null.
		if (ToolBox.isConnectivity(this, false)) {
			content = new HttpUtils().syncConnect(url, para,
					HttpUtils.HttpMethod.POST);
			if (PageNum == 1 && content != null && !fromFlag.equals("special")) {// 专题的数据不是首页列表,不写入其缓存
				ByteArrayInputStream is = new ByteArrayInputStream(
						content.getBytes());
				new FileUtils().write2SDFromIS(".lamaImg/", "all.lama", is);
			}
		} else if (PageNum == 1) {// 只缓存了第一页
			content = new FileUtils().readSDFile(".lamaImg/" + "all.lama");
			if (content != null) {
				// Code 50 matches no case, so the handler only resets the scroll state.
				sendMessage(50);
			}
		}
		return content;
	}

	/**
	 * Obtains the message from _viewHandler so the code is handled on the UI thread.
	 */
	private void sendMessage(int arg1) {
		Message msg = _viewHandler.obtainMessage();
		msg.arg1 = arg1;
		msg.sendToTarget();
	}

	private void initNotice() {
		// Shows the notice only when the server id exceeds the stored one, then stores it, e.g.
		// stored 3 and server 5 shows once and saves 5.
		if (_coListBean != null
				&& _pUtil.getDialogNotice_id() < _coListBean.getNoticeID()) {
			Message msg = _viewHandler.obtainMessage();
			msg.arg1 = 10;
			msg.obj = _coListBean.getNoticeInfo();
			msg.sendToTarget();
			_pUtil.setDialogNotice_id(_coListBean.getNoticeID());
		}
	}

	private View AD_Layout;
	/**
	 * Delay in milliseconds between automatic banner advances.
	 */
	private long RollTime = 4000L;

	/**
	 * 初始化轮播图
	 */
	public void init_AD_Data() {
		List<Topic> mlist = _topicBean.getgCommodityTopics();
		if (mlist != null && mlist.size() > 0) {
			AD_Layout = (View) findViewById(R.id.ad_layout);// 广告
			AD_Layout.setVisibility(View.VISIBLE);
			Size = mlist.size();
			mViewPager = (ViewPager) findViewById(R.id.pager);
			// 异步加载图片
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			ArrayList<View> viewList = new ArrayList<View>();
			for (int i = 0; i < Size; i++) {
				String imageUrl = ""
						+ _topicBean.getgCommodityTopics().get(i)
								.getgCommodityTopicPhoto();
				// 使用ImageView显示图片
				ImageView imageView = new ImageView(this);
				// The URL tag lets the asynchronous callback find this ImageView through
				// findViewWithTag after the loop has finished.
				imageView.setTag(imageUrl);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the pager's current item, not the loop index; type 1 opens the link
						// in a viewer, 2 opens Topic_Act, 3 opens CoDetail_Act when connected, and
						// other types do nothing.
						Topic _mTopic = _topicBean.getgCommodityTopics().get(
								mViewPager.getCurrentItem());
						if (_mTopic != null) {
							if (_mTopic.getgCommodityTopicType() == 1) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(_mTopic
												.getgCommodityTopicLink()));
								startActivity(intent);
							} else if (_mTopic.getgCommodityTopicType() == 2) {
								Intent intent = new Intent(
										HomeAllWaterFall_Act.this,
										Topic_Act.class);
								intent.putExtra("title",
										_mTopic.getgCommodityTopicTitle());
								intent.putExtra("id",
										_mTopic.getgCommodityTopicLink());
								startActivity(intent);
							} else if (_mTopic.getgCommodityTopicType() == 3) {
								if (ToolBox.isConnectivity(
										HomeAllWaterFall_Act.this, true)) {
									Intent intent = new Intent(
											HomeAllWaterFall_Act.this,
											CoDetail_Act.class);
									intent.putExtra("id",
											_mTopic.getgCommodityTopicLink());
									startActivity(intent);
								}
							}
						}
					}
				});
				Drawable cachedImage = imageLoader.loadDrawable(
						HomeAllWaterFall_Act.this, imageUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) mViewPager
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});
				// A cached drawable shows at once; otherwise a placeholder stays until the
				// callback replaces it.
				if (cachedImage != null) {
					imageView.setImageDrawable(cachedImage);
				} else {
					imageView.setImageResource(R.drawable.background_corners);
				}
				// 添加View
				viewList.add(imageView);
			}
			// 为ViewPager设置Adapter
			mViewPager.setAdapter(new ADPagerAdapter(
					viewList));
			// 监听事件
			mViewPager.setOnPageChangeListener(this);

			// init indicator
			mIndicator = (LinearLayout) findViewById(R.id.indicator);

			// Adds one indicator dot per topic, using a selector background that follows each
			// dot's selected state.
			for (int i = 0; i < Size; i++) {
				ImageView mark = new ImageView(this);
				mark.setBackgroundResource(R.drawable.adv_gallery_mark_selector);
				mIndicator.addView(mark);
			}
			switchIndicator(0);

			// 开启轮询
			mHandler = new RollHandler();
			// First advance happens after RollTime, and RollHandler reschedules itself from then
			// on.
			mHandler.sendMessageDelayed(new Message(), RollTime);
			ImageView ad_clo = (ImageView) findViewById(R.id.ad_close);
			ad_clo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing mHandler stops RollHandler from rescheduling after its pending
					// message runs.
					AD_Layout.setVisibility(View.GONE);
					if (mHandler != null) {
						mHandler = null;
					}
				}
			});
		}
	}

	// 定义Viewpager的页码改变的效果
	public void switchIndicator(int selectItems) {
		// Exactly the dot at selectItems is selected, and all others are cleared.
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			ImageView mark = (ImageView) mIndicator.getChildAt(i);
			if (selectItems == i) {
				mark.setSelected(true);
			} else {
				mark.setSelected(false);
			}
		}
	}

	// 定义Hanlder，进行循环执行，达到轮询的效果
	class RollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Wraps to the first page, e.g. Size 3 with current item 2 moves to 0.
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % Size,
					true);
			if (mHandler != null) {
				mHandler.sendMessageDelayed(new Message(), RollTime);
			}
			super.handleMessage(msg);
		}
	}

	private Handler mHandler;

	@Override
	protected void onDestroy() {
		if (mHandler != null) {// 离开页面时停止轮播
			// Removes queued roll messages so nothing advances the pager after the activity is
			// gone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {// 滚动状态改变时调用
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {// 当前页面被滚动时调用
	}

	@Override
	public void onPageSelected(int arg0) {// 当一个新的页面被选中时调用
		switchIndicator(arg0);
	}

	@Override
	public void onAutoScroll(int l, int t, int oldl, int oldt) {
	}

	@Override
	public void onTop() {
	}

	@Override
	public void onBottom() {
		// Loads the next page only when no fetch is running; otherwise it only shows a hint.
		if (waterfall_scroll.State == WaterFallView.State_OK) {// 正在加载时不重复请求
			DialogUtil.mToast(this, getString(R.string.hint_load_data));
			addListPage();
		} else {
			DialogUtil.mToast(this, getString(R.string.hint_load_data_ed));
		}
	}

	@Override
	public void onScroll() {
	}

	private EditText mKeywordText;
}
