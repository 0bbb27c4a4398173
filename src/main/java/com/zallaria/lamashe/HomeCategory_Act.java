/*
 * Shows a grid of categories above an optional rotating banner. Tapping a category loads that
 * category's products page by page into a pull-to-refresh, three-column waterfall, and a popup
 * filter re-queries the list by tag ids. Each network call runs on `_exeService` and reports back
 * by posting a `Message` whose `arg1` code `_viewHandler` handles on the main thread. Workers and
 * the handler share `PageNum`, `PageSize`, `_coListInfos`, `_isSwitchView` and `isLoading`. The
 * popup view exists only after the first product page has arrived, because `initPopWindows` runs
 * from message code 0, and the button that opens it is set up at the same moment.
 */
package com.zallaria.lamashe;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.custom.ui.pulltorefresh.PullToRefreshBase;
import com.custom.ui.pulltorefresh.PullToRefreshWaterFall;
import com.custom.ui.waterfall.WaterFallOption;
import com.custom.ui.waterfall.WaterFallView;
import com.custom.ui.waterfall.item.FlowViewHandler;
import com.custom.ui.waterfall.item.FlowViewLayout;
import com.zallaria.adapter.ADPagerAdapter;
import com.zallaria.adapter.CategoryListAdapter;
import com.zallaria.jsonbean.Category;
import com.zallaria.jsonbean.CategoryItem;
import com.zallaria.jsonbean.LabelMap;
import com.zallaria.jsonbean.Position2Switch;
import com.zallaria.jsonbean.Switch;
import com.zallaria.jsonbean.SwitchData;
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

/**
 * 类别
 * 
 */
public class HomeCategory_Act extends BaseTitleBarActivity implements
		WaterFallView.OnScrollListener, ViewPager.OnPageChangeListener {

	/**
	 * Cached pool: each request gets an idle or new worker thread, and its results reach the UI
	 * only through `_viewHandler` messages.
	 */
	ExecutorService _exeService = Executors.newCachedThreadPool();
	// 是否进入详情页
	private boolean isDetail = false;
	// 类别ID
	private int _currCateId = 0;
	// 类别tagName
	private String _currCateName = "";

	private GridView _categoryList = null;

	/**
	 * Filled by the `addListPage` worker and read by the grid adapter and the grid click handler;
	 * it stays null until a category response with code 10 arrives.
	 */
	private List<CategoryItem> _categoryListInfos = null;
	/**
	 * Products shown in the waterfall. Page 1 replaces the list and later pages are appended, and
	 * each waterfall item's id is its index here.
	 */
	private List<Position2Switch> _coListInfos = null;
	/**
	 * Filter tags from the latest first page fetched by `addDetailListPage`; `initPopWindows`
	 * builds the popup from them.
	 */
	private SwitchData _Switch;

	/**
	 * True once the filter popup is confirmed. Scroll-to-bottom and pull-to-refresh then call
	 * `switchData` instead of `addDetailListPage`, and `initTitleBar` resets it to false.
	 */
	private boolean _isSwitchView = false;
	private PopupWindow dialogPop;
	private final int POP_FONT_SIZE = 16;
	private final int POP_FONT_COLOR = R.color.black;
	private View _popView;

	/**
	 * Created as a field initializer, so it is bound to the main thread. Codes: 3 and 10 mean
	 * loading started, 11 categories ready, 0 first product page, 1 next page, 2 nothing more, -1
	 * failure, 100 banner data ready.
	 */
	Handler _viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any result code releases the `isLoading` guard so `onBottom` may request the next
			// page; the two start codes must not, or a second request could begin mid-load. Code
			// 100 also clears it.
			if (msg.arg1 != 3 && msg.arg1 != 10) {// 开始加载的消息不表示加载完毕
				isLoading = false;
			}
			switch (msg.arg1) {
			// 显示Category种类数据
			case 11:
				_categoryList
						.setAdapter(new CategoryListAdapter(mContext,
								_categoryListInfos, _categoryList));
				loadedNow();
				break;
			// 获取数据error
			case -1:
				loadedNow();
				mPullRefreshScrollView.onRefreshComplete();
				// Undoes the increment made before the request. For example, page 3 fails,
				// `PageNum` drops to 2, and the next bottom scroll asks for 3 again.
				if (PageNum > 1) {// 这一页没有取到,下次重新请求
					PageNum--;
				}
				DialogUtil.mToast(mContext, "抱歉，获取数据失败！");
				break;
			// 网络请求中
			case 3:
				loadingNow();
				break;
			// 显示瀑布流数据
			case 0:
				loadedNow();
				// Rebuilds the popup contents each time a first page arrives, from whatever
				// `_Switch` currently holds.
				initPopWindows(_Switch);
				_categoryList.setVisibility(View.GONE);
				if (AD_Layout != null) {
					AD_Layout.setVisibility(View.GONE);
				}
				mPullRefreshScrollView.setVisibility(View.VISIBLE);
				mPullRefreshScrollView.onRefreshComplete();
				// Clears the previous contents before the first page's items are added.
				waterfall_scroll.resat();
				// `PageSize` was set to this page's item count, so only the newly received entries
				// are added.
				AddItemToContainer(PageNum, PageSize);
				initTitleBar4Detail(_currCateName);
				break;
			// 加载更多
			case 1:
				loadedNow();

				mPullRefreshScrollView.onRefreshComplete();
				AddItemToContainer(PageNum, PageSize);
				break;
			// 进度条
			case 10:
				loadingNow();
				break;
			// The banner is built only when the topic list is non-empty.
			case 100:
				if (_topicBean.getgCommodityTopics() != null
						&& _topicBean.getgCommodityTopics().size() > 0) {
					init_AD_Data();
				}
				break;
			case 2:
				loadedNow();
				mPullRefreshScrollView.onRefreshComplete();

				DialogUtil.mToast(mContext, "已经是最后一页了！");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private int item_width;
	private PullToRefreshWaterFall mPullRefreshScrollView;
	private WaterFallView waterfall_scroll;
	private FlowViewHandler handler;
	private LinearLayout waterfall_container;

	/******************* AD *******************/
	private View AD_Layout;
	private LinearLayout mIndicator;
	private ViewPager mViewPager;
	private TopicBean _topicBean;
	private int Size;
	private Handler mHandler;
	private long RollTime = 4000;

	// 是不是正在加载下一页数据
	private Boolean isLoading = false;

	public void onScroll() {
	}

	@Override
	public void onTop() {
	}

	/**
	 * `isLoading` blocks repeat requests while one is in flight; the handler clears it on any
	 * result message.
	 */
	@Override
	public void onBottom() {
		if (!isLoading) {
			isLoading = true;
			ToolBox.showToast(this,
					getString(R.string.splash_loading_info));
			// The page number is advanced before the request. A failure steps it back in the -1
			// handler, and a page-1 result is never taken from here.
			PageNum++;
			if (_isSwitchView) {
				switchData(sex, time, PageNum);
			} else {

				addDetailListPage(_currCateId);
			}

		}
	}

	/**
	 * Builds one waterfall cell. The id `pos` is the index into `_coListInfos`, which the click
	 * listener uses to find the product; the image then loads on the waterfall's own executor.
	 */
	private void AddImage(String file_path, int pos, int height) {
		FlowViewLayout itemImage = new FlowViewLayout(this, "");
		itemImage.setId(pos);
		itemImage.setPadding(0, 2, 0, 2);
		itemImage.setFilePath(file_path);
		itemImage.setItemWidth(waterfall_scroll.mOption.Column_Width);
		itemImage.setErrorImage(waterfall_scroll.mOption.ErrorImage);
		itemImage.setViewHandler(handler);
		itemImage.setItemListener(mItemListener);
		waterfall_scroll.addItem(itemImage, height, 98);
		itemImage.LoadImage(waterfall_scroll.mExecutorService, false);
	}

	/**
	 * Adds the last `pagesize` entries of `_coListInfos`. For example, after 20 items are appended
	 * to a list of 20, indices 20 to 39 are added. Indices from 500 on are never added.
	 */
	private void AddItemToContainer(int pageindex, int pagesize) {
		int c = (pageindex - 1) * pagesize;
		for (int i = _coListInfos.size() - pagesize; i < _coListInfos.size()
				&& i < 500; i++) {
			AddImage("" + _coListInfos.get(i).getData().getgCommodityWaterfallPhoto(), i,
					_coListInfos.get(i).getData().getgCommodityWaterfallPhotoHeight());
		}
	}

	FlowViewLayout.onItemListener mItemListener = new FlowViewLayout.onItemListener() {

		@Override
		public void onItemLongClick(int id) {
		}

		@Override
		public void onItemClick(final int objid) {
			final Intent btnIntent = new Intent(HomeCategory_Act.this.mContext,
					CoDetail_Act.class);
			btnIntent.putExtra("id", String.valueOf(_coListInfos.get(objid)
							.getData().getgCommodityID()));
			startActivity(btnIntent);
		}

	};

	/**
	 * 获取商品数据
	 * 
	 * @param tag
	 *            Category种类ID
	 */
	private void addDetailListPage(final int tag) {
		// 调用网络请求
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				// Code 3 is posted first so the progress bar shows and the filter button hides
				// while the request runs.
				Message msg1 = _viewHandler.obtainMessage();
				msg1.arg1 = 3;
				msg1.sendToTarget();
				Map<String, String> linkedHashMap4Params = new HashMap<String, String>();
				linkedHashMap4Params.put("CategoryTagId", tag + "");
				// `PageNum` is read when the worker runs, not when the request was queued.
				linkedHashMap4Params.put("pageNumber", PageNum + "");

				// The account is sent only when `checkUser` reports a stored user.
				if (new PreferencesUtil(mContext).checkUser()) {
					linkedHashMap4Params.put("gogID", new PreferencesUtil(
							mContext).getAccount());
				}

				// 发起网络请求
				HttpUtils netUtils = new HttpUtils();
				String jsonStrData = netUtils.syncConnect(
						"http://apinet.shop.example/Commodity/Pull/", linkedHashMap4Params,
						HttpUtils.HttpMethod.POST);
				// Json解析
				JsonUtil jsonUtil = new JsonUtil();
				// Code 10 with products adds data. Code 10 with an empty list means past the last
				// page (message 2). Anything else, including a null bean, counts as failure (-1).
				Switch responseBean = jsonUtil.Gson4SwitchList(jsonStrData);

				// 加载更多时 调用接口返回参数没有数据
				if (responseBean != null && responseBean.getCode() == 10
						&& responseBean.getDataList().getCommodities().size() > 0) {
					// 如果是第一页则进行覆盖
					if (PageNum == 1) {
						// A first page replaces both the filter tags and the product list.
						// `PageSize` records how many items `AddItemToContainer` should append.
						_Switch = responseBean.getDataList();
						_coListInfos = responseBean.getDataList().getCommodities();
						PageSize = responseBean.getDataList().getCommodities().size();
						Message msg = _viewHandler.obtainMessage();
						msg.arg1 = 0;
						msg.sendToTarget();
					} else {
						// Later pages extend the list that page 1 created.
						_coListInfos.addAll(responseBean.getDataList()
								.getCommodities());
						PageSize = responseBean.getDataList().getCommodities().size();
						Message msg = _viewHandler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				} else if (responseBean != null && responseBean.getCode() == 10) {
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

	/**
	 * 获取Category种类
	 * 
	 */
	private void addListPage() {
		// 调用网络请求
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				// Code 10 shows the progress bar. Like code 3, it does not clear `isLoading`.
				Message msg1 = _viewHandler.obtainMessage();
				msg1.arg1 = 10;
				msg1.sendToTarget();
				Map<String, String> linkedHashMap4Params = new HashMap<String, String>();
				linkedHashMap4Params.put("gogID", new PreferencesUtil(
						mContext).getAccount());
				String jsonStrData = "";
				// Online, the category JSON is fetched and cached to a file on external storage.
				// Offline, the last cached copy is read instead.
				if (ToolBox.isConnectivity(mContext, false)) {
					// 发起网络请求
					HttpUtils netUtils = new HttpUtils();
					jsonStrData = netUtils.syncConnect(
							"http://apinet.shop.example/Commodity/PullCategoryTags", linkedHashMap4Params,
							HttpUtils.HttpMethod.POST);
					ToolBox.Log("TAG", jsonStrData);
					// 如果返回数据不为空，则写入文件保存；
					if (jsonStrData != null) {
						ByteArrayInputStream stream = new ByteArrayInputStream(
								jsonStrData.getBytes());
						// 保存到System.sd/.lamaImg/category.lama
						FileUtils fUtils = new FileUtils();
						fUtils.write2SDFromIS(".lamaImg/", "category.lama",
								stream);
					}
				} else {
					// 读取sd卡文件
					FileUtils fUtils = new FileUtils();
					jsonStrData = fUtils.readSDFile(".lamaImg/category.lama");
				}
				// Json解析
				JsonUtil jsonUtil = new JsonUtil();
				Category responseBean = jsonUtil.Gson4CategoryList(jsonStrData);
				// Only a code-10 response replaces the list. On any other result, a list loaded
				// earlier is kept and shown again.
				if (responseBean != null && responseBean.getCode() == 10) {
					_categoryListInfos = responseBean.getDataList();
				}
				// Failure is reported only when no category list has ever been loaded.
				if (_categoryListInfos == null) {
					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = -1;
					msg.sendToTarget();
				} else {
					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = 11;
					msg.sendToTarget();
				}
			}
		});
	}

	/**
	 * 获取广告position的数据
	 */
	private void addTopic() {
		// 调用网络请求
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				String jsonStrData = "";
				// The banner follows the same online-fetch / offline-cache pattern, but its cache
				// is written only for a valid response with topics.
				if (ToolBox.isConnectivity(mContext, false)) {
					// 网络请求参数
					Map<String, String> linkedHashMap4Params = new HashMap<String, String>();
					linkedHashMap4Params.put("method",
							"gog.commodityTopicGet");
					linkedHashMap4Params.put("softOS", "android");
					linkedHashMap4Params.put("gCommodityTopicURI", "category");

					// 发起网络请求
					HttpUtils netUtils = new HttpUtils();
					jsonStrData = netUtils.syncConnect("http://api.shop.example/gateway/gateway.asp",
							linkedHashMap4Params, HttpUtils.HttpMethod.POST);
					ToolBox.Log("tag", "Constants.METHOD_TOPIC_GET:"
							+ jsonStrData);
					// Json解析
					JsonUtil jsonUtil = new JsonUtil();
					_topicBean = jsonUtil.Gson4TopicBean(jsonStrData);
					if (_topicBean != null
							&& _topicBean.getReturnID().equals("1000")
							&& _topicBean.getgCommodityTopics().size() > 0) {
						ByteArrayInputStream stream = new ByteArrayInputStream(
								jsonStrData.getBytes());
						// 保存到System.sd/.lamaImg/topci2.lama
						FileUtils fUtils = new FileUtils();
						fUtils.write2SDFromIS(".lamaImg/", "topci2.lama", stream);
					}
				} else {
					// 读取sd卡文件
					FileUtils fUtils = new FileUtils();
					// When offline and no cache file can be read, `_topicBean` keeps any earlier
					// value.
					jsonStrData = fUtils.readSDFile(".lamaImg/topci2.lama");
					if (jsonStrData != null) {
						JsonUtil jsonUtil = new JsonUtil();
						_topicBean = jsonUtil.Gson4TopicBean(jsonStrData);
					}
				}
				// Message 100 is posted only for a valid bean with at least one topic; otherwise
				// the banner stays hidden.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_category_act);
		super.initBaseTileBarView();
		initTitleBar();
		initCategoryListView();
		addTopic();
		initWaterFall();
		_categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int index = position;
				// Taps act only while connected.
				if (ToolBox.isConnectivity(mContext, true)) {
					_currCateName = _categoryListInfos.get(index).getTagName();
					_currCateId = _categoryListInfos.get(index).getId();
					// Resetting to page 1 makes the response take the replace path and switch the
					// screen to the waterfall.
					PageNum = 1;
					// 调用网络请求；获取该类别的商品列表数据
					addDetailListPage(_currCateId);
				}
			}
		});
		// 调用网络请求；获取Category种类列表数据
		addListPage();
	}

	/**
	 * Returns the screen to grid mode, clearing paging, filter mode and the detail flag, and hides
	 * both title-bar buttons.
	 */
	private void initTitleBar() {
		PageNum = 1;
		_isSwitchView = false;
		isDetail = false;
		super.setTitleInfo(R.string.titleBar_info_category);
		super.setVisibility4LImageButton(View.GONE);
		super.setVisibility4RImageButton(View.GONE);

	}

	/**
	 * Runs on every first-page result. It wires the right button to open the filter popup and the
	 * left button to go back to the grid.
	 */
	private void initTitleBar4Detail(String title) {
		PageNum = 1;
		isDetail = true;
		super.setTitleInfo(title);
		super.setRBtnSift();
		super.setRImageButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop(v);
			}
		});
		super.setLBtnBack();
		super.setLImageButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back only swaps visibility; the loaded products stay in memory.
				_categoryList.setVisibility(View.VISIBLE);
				if (AD_Layout != null) {
					AD_Layout.setVisibility(View.VISIBLE);
				}
				mPullRefreshScrollView.setVisibility(View.GONE);
				initTitleBar();
			}
		});
	}

	private void initCategoryListView() {
		_categoryList = (GridView) findViewById(R.id.category_list);
	}

	private void initWaterFall() {
		// Three columns, each a third of the screen width; a 1080 px wide display gives 360 px
		// columns.
		item_width = getWindowManager().getDefaultDisplay().getWidth() / 3;
		mPullRefreshScrollView = (PullToRefreshWaterFall) findViewById(R.id.pull_refresh_scrollview_category);
		// 下拉刷新，重新加载第一页数据
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WaterFallView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<WaterFallView> refreshView) {
						// A pull reloads page 1 in whichever mode is active, so the result
						// replaces the list.
						PageNum = 1;
						if (_isSwitchView) {
							switchData(sex, time, PageNum);
						} else {
							addDetailListPage(_currCateId);
						}

					}
				});
		waterfall_scroll = mPullRefreshScrollView.getRefreshableView();
		waterfall_container = (LinearLayout) this
				.findViewById(R.id.waterfall_container);
		waterfall_scroll.setOnScrollListener(this);
		WaterFallOption option = new WaterFallOption(this.item_width, 3);
		waterfall_scroll.initWaterFall(option, waterfall_container);
		handler = new FlowViewHandler(waterfall_scroll);
	}

	/**
	 * The filter button comes back only in detail mode; the grid screen keeps it hidden.
	 */
	private void loadedNow() {
		if (isDetail) {
			setVisibility4RImageButton(View.VISIBLE);
		}
		setVisibility4ProgressBar(View.GONE);
	}

	/**
	 * Hides the filter button so the popup cannot be opened while a request runs.
	 */
	private void loadingNow() {
		setVisibility4RImageButton(View.GONE);
		setVisibility4ProgressBar(View.VISIBLE);
	}

	/******************* 筛选 *******************/
	final ArrayList<TextView> tvs1 = new ArrayList<TextView>();
	final ArrayList<TextView> tvs2 = new ArrayList<TextView>();
	/**
	 * -1 means nothing is chosen. For `sexIndex`, 10 is the id of the "全部" (all) option.
	 */
	private int sexIndex = -1;
	private int timeIndex = -1;
	private int PageSize = 0;
	private int PageNum = 1;
	/**
	 * Filter values sent as tag ids. `showPop` resets them to null each time the popup opens.
	 */
	private String sex = null;
	private String time = null;

	/**
	 * 初始化pop的数据内容
	 */
	private void initPopWindows(final SwitchData currData) {
		// Inflates a fresh popup view. The confirm button turns the chosen indices into tag-id
		// strings and restarts paging in filter mode.
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_popView = inflater.inflate(R.layout.pop_view2switch,
				null);
		Button btn_ok = (Button) _popView.findViewById(R.id.pop_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 性别
				if (currData.getSexTags() != null
						&& currData.getSexTags().size() > 0) {
					if (sexIndex > -1) {
						// Picking "all" joins every sex tag id with commas. Ids 1 and 2 give
						// "1,2", starting from null as `clearPopViewData` leaves it.
						if (sexIndex == 10) {
							for (LabelMap map : currData.getSexTags()) {
								if (sex == null) {
									sex = map.getId() + "";
								} else {
									sex += "," + map.getId();
								}
							}
						} else {
							// Otherwise `sexIndex` is a position in the sex tag list, because
							// option ids were set to their positions.
							sex = currData.getSexTags().get(sexIndex).getId()
									+ "";
						}
					}
				}
				// 时间
				if (currData.getTimelineTags() != null
						&& currData.getTimelineTags().size() > 0) {
					if (timeIndex > -1) {
						time = currData.getTimelineTags().get(timeIndex)
								.getId()
								+ "";
					}
				}
				// Filter mode is set before the request so later scrolls and refreshes keep using
				// `switchData`.
				_isSwitchView = true;
				PageNum = 1;
				switchData(sex, time, PageNum);

				dialogPop.dismiss();
			}
		});
		if (currData.getSexTags() != null && currData.getSexTags().size() > 0) {
			_popView.findViewById(R.id.pop_radio_group1_layout).setVisibility(
					View.VISIBLE);
			LinearLayout rg = (LinearLayout) _popView
					.findViewById(R.id.pop_radio_group1);
			TextView btn = new TextView(mContext);
			btn.setTextColor(getResources().getColor(POP_FONT_COLOR));
			btn.setText("全部");
			// Id 10 marks the "all" option, and its click handler stores 10 in `sexIndex`.
			btn.setId(10);
			btn.setTextSize(POP_FONT_SIZE);
			initRadioSize1(btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Single choice within the group: clear every entry in `tvs1`, then highlight
					// the tapped view.
					sexIndex = v.getId();
					if (tvs1 != null && tvs1.size() > 0) {
						for (TextView tv : tvs1) {
							tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
									0);
							tv.setBackgroundResource(0);
							initRadioSize1(tv);
						}
					}
					((TextView) v).setBackgroundResource(R.drawable.radio_bg);
					((TextView) v)
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.radio_bt, 0);
					initRadioSize1((TextView) v);
				}
			});
			tvs1.add(btn);
			rg.addView(btn);
			int m = 0;
			for (LabelMap map : currData.getSexTags()) {
				TextView rb = new TextView(mContext);
				rb.setTextColor(getResources().getColor(POP_FONT_COLOR));
				rb.setText(map.getTagName());
				// The view id equals the tag's position in the list, which the confirm handler
				// uses as an index.
				rb.setId(m);
				rb.setTextSize(POP_FONT_SIZE);
				initRadioSize1(rb);
				rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sexIndex = v.getId();
						if (tvs1 != null && tvs1.size() > 0) {
							for (TextView tv : tvs1) {
								tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										0, 0);
								tv.setBackgroundResource(0);
								initRadioSize1(tv);
							}
						}
						((TextView) v)
								.setBackgroundResource(R.drawable.radio_bg);
						((TextView) v)
								.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.radio_bt, 0);
						initRadioSize1((TextView) v);
					}
				});
				tvs1.add(rb);
				rg.addView(rb);
				m++;
			}

		}
		if (currData.getTimelineTags() != null
				&& currData.getTimelineTags().size() > 0) {
			_popView.findViewById(R.id.pop_radio_group2_layout).setVisibility(
					View.VISIBLE);
			LinearLayout rg = (LinearLayout) _popView
					.findViewById(R.id.pop_radio_group2);
			int i = 0;
			for (LabelMap map : currData.getTimelineTags()) {
				TextView rb = new TextView(mContext);
				rb.setTextSize(POP_FONT_SIZE);
				rb.setTextColor(getResources().getColor(POP_FONT_COLOR));
				rb.setText(map.getTagName());
				// Same position-as-id scheme for the timeline group, with highlights managed
				// through `tvs2`.
				rb.setId(i);
				initRadioSize2(rb);
				rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						timeIndex = v.getId();
						if (tvs2 != null && tvs2.size() > 0) {
							for (TextView tv : tvs2) {
								tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										0, 0);
								tv.setBackgroundResource(0);
								initRadioSize2(tv);
							}
						}
						((TextView) v)
								.setBackgroundResource(R.drawable.radio_bg);
						((TextView) v)
								.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.radio_bt, 0);
						initRadioSize2((TextView) v);
					}
				});
				i++;
				tvs2.add(rb);
				rg.addView(rb);
			}
		}

	}

	/**
	 * 清除pop界面的数据
	 */
	private void clearPopViewData() {
		// Resets choices and visible highlights so each popup opening starts with nothing
		// selected.
		sexIndex = -1;
		timeIndex = -1;
		sex = null;
		time = null;
		if (tvs1 != null && tvs1.size() > 0) {
			for (TextView tv : tvs1) {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tv.setBackgroundResource(0);
			}
		}
		if (tvs2 != null && tvs2.size() > 0) {
			for (TextView tv : tvs2) {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tv.setBackgroundResource(0);
			}
		}
	}

	/**
	 * Stretches the option across the row, sharing width with its siblings by weight.
	 */
	private void initRadioSize1(TextView btn1) {
		btn1.setPadding(5, 5, 5, 5);
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rp.weight = 2;
		btn1.setLayoutParams(rp);
	}

	private void initRadioSize2(TextView btn1) {
		btn1.setPadding(15, 5, 15, 5);
	}

	/**
	 * 显示pop
	 */
	public void showPop(View v) {
		// Selections are cleared before the window is shown. `_popView` must already exist, which
		// the code-0 message ensures.
		clearPopViewData();
		// 300 dp wide and focusable.
		dialogPop = new PopupWindow(_popView,
				ToolBox.dip2px(mContext, 300),
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// Gives the window a background, which older Android versions need before a touch outside
		// closes it.
		dialogPop.setBackgroundDrawable(new BitmapDrawable());
		dialogPop.setAnimationStyle(R.style.pop_anim);
		dialogPop.showAsDropDown(v, 0, 5);
	}

	/**
	 * 筛选结果数据
	 * @param sexID
	 * @param timelineID
	 * @param pagenum
	 */
	private void switchData(final String sexID, final String timelineID,
			final int pagenum) {
		// 调用网络请求
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				// Same start message as `addDetailListPage`, so progress shows and `isLoading`
				// stays set.
				Message msg1 = _viewHandler.obtainMessage();
				msg1.arg1 = 3;
				msg1.sendToTarget();
				Map<String, String> linkedHashMap4Params = new HashMap<String, String>();
				// Filters always apply within the current category.
				linkedHashMap4Params.put("CategoryTagId", _currCateId + "");
				linkedHashMap4Params.put("pageNumber", pagenum + "");

				if (new PreferencesUtil(mContext).checkUser()) {
					linkedHashMap4Params.put("gogID", new PreferencesUtil(
							mContext).getAccount());
				}
				// Builds `tagIds`: sex "1,2" with time "5" gives "1,2,5"; only one of them gives
				// that value; neither gives an empty string.
				String stringbuffer = "";
				if (sexID != null) {
					if (timelineID != null) {
						stringbuffer = sexID + ",";
					} else {
						stringbuffer = sexID;
					}
				}
				if (timelineID != null) {
					stringbuffer += timelineID;
				}
				linkedHashMap4Params.put("tagIds", stringbuffer);

				HttpUtils netUtils = new HttpUtils();
				String jsonStrData = netUtils.syncConnect(
						"http://apinet.shop.example/Commodity/Pull/", linkedHashMap4Params,
						HttpUtils.HttpMethod.GET);
				JsonUtil jsonUtil = new JsonUtil();
				Switch responseBean = jsonUtil.Gson4SwitchList(jsonStrData);

				// Same result branches as `addDetailListPage`, except `_Switch` is not replaced,
				// so the popup keeps the tags from the unfiltered first page.
				if (responseBean != null && responseBean.getCode() == 10
						&& responseBean.getDataList().getCommodities().size() > 0) {
					// 覆盖原集合
					// 如果是第一页则进行覆盖
					if (pagenum == 1) {
						_coListInfos = responseBean.getDataList().getCommodities();
						PageSize = responseBean.getDataList().getCommodities().size();
						Message msg = _viewHandler.obtainMessage();
						msg.arg1 = 0;
						msg.sendToTarget();
					} else {
						_coListInfos.addAll(responseBean.getDataList()
								.getCommodities());
						PageSize = responseBean.getDataList().getCommodities().size();
						Message msg = _viewHandler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				} else if (responseBean != null && responseBean.getCode() == 10) {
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

	/***************************** AD ******************************************/
	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dot row in step with manual swipes and auto-rolls.
		switchIndicator(position);
	}

	@Override
	public void onAutoScroll(int l, int t, int oldl, int oldt) {
	}

	/**
	 * Marks only the dot at `position` as selected; the selector background draws the two states.
	 */
	public void switchIndicator(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			ImageView chiclid = (ImageView) mIndicator.getChildAt(i);
			if (position == i) {
				chiclid.setSelected(true);
			} else {
				chiclid.setSelected(false);
			}
		}
	}

	/**
	 * Runs on the main thread through message 100. It builds one page and one dot per topic and
	 * starts auto-rolling.
	 */
	public void init_AD_Data() {
		List<Topic> topciList = _topicBean.getgCommodityTopics();
		if (topciList != null && topciList.size() > 0) {
			AD_Layout = findViewById(R.id.ad_layout);
			AD_Layout.setVisibility(View.VISIBLE);
			Size = topciList.size();
			mViewPager = (ViewPager) findViewById(R.id.pager);
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			ArrayList<View> views = new ArrayList<View>();
			for (int i = 0; i < Size; i++) {
				String url = topciList.get(i).getgCommodityTopicPhoto() + "";
				ImageView childView = new ImageView(this);
				// The URL is the view's tag so the async callback can find its view later with
				// `findViewWithTag`.
				childView.setTag(url);
				childView.setScaleType(ImageView.ScaleType.FIT_XY);
				childView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the pager's current item rather than the loop index. Type 1 opens
						// an http or https link in a viewer, type 2 opens the topic screen with
						// the link as its id, and type 3 opens product details when online.
						Topic topic = _topicBean.getgCommodityTopics().get(
								mViewPager.getCurrentItem());
						if (topic != null) {
							if (topic.getgCommodityTopicType() == 1) {
								Uri linkUri = parseWebLink(topic
										.getgCommodityTopicLink());
								if (linkUri != null) {
									Intent i = new Intent(Intent.ACTION_VIEW,
											linkUri);
									startActivity(i);
								}
							} else if (topic.getgCommodityTopicType() == 2) {
								Intent intent = new Intent(mContext,
										Topic_Act.class);
								intent.putExtra("title",
										topic.getgCommodityTopicTitle());
								intent.putExtra("id",
										topic.getgCommodityTopicLink());
								startActivity(intent);
							} else if (topic.getgCommodityTopicType() == 3) {
								if (ToolBox.isConnectivity(mContext, true)) {
									Intent btnIntent = new Intent(mContext,
											CoDetail_Act.class);
									btnIntent.putExtra("id",
											topic.getgCommodityTopicLink());
									startActivity(btnIntent);
								}
							}
						}
					}
				});

				Drawable asyncImg = asyncImageLoader.loadDrawable(mContext,
						url, new AsyncImageLoader.ImageCallback() {
							@Override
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
				// A drawable already cached by the loader is used at once; otherwise a default
				// image shows until the callback replaces it.
				if (asyncImg != null) {
					childView.setImageDrawable(asyncImg);
				} else {
					childView.setImageResource(R.drawable.default_img);
				}
				views.add(childView);
			}

			mViewPager.setAdapter(new ADPagerAdapter(views));
			mViewPager.setOnPageChangeListener(this);
			mIndicator = (LinearLayout) findViewById(R.id.indicator);
			for (int i = 0; i < Size; i++) {
				ImageView mark = new ImageView(this);
				mark.setBackgroundResource(R.drawable.adv_gallery_mark_selector);
				mIndicator.addView(mark);
			}

			switchIndicator(0);
			// `RollHandler` is created here on the main thread and first fires after `RollTime`
			// ms.
			mHandler = new RollHandler();
			mHandler.sendMessageDelayed(new Message(), RollTime);
			ImageView ad_close = (ImageView) findViewById(R.id.ad_close);
			ad_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Nulling `mHandler` stops further scheduling: a message already pending still
					// fires once, but it does not re-post.
					AD_Layout.setVisibility(View.GONE);
					if (mHandler != null) {
						mHandler = null;
					}
				}
			});
		}
	}

	/**
	 * Returns null for a null link or any scheme other than http or https, compared
	 * case-insensitively after trimming. An ftp link is rejected; an upper-case HTTPS link is
	 * accepted.
	 */
	private Uri parseWebLink(String link) {
		if (link == null) {
			return null;
		}
		Uri uri = Uri.parse(link.trim());
		String scheme = uri.getScheme();
		if (scheme == null
				|| !("http".equalsIgnoreCase(scheme) || "https"
						.equalsIgnoreCase(scheme))) {
			return null;
		}
		return uri;
	}

	/**
	 * Each message advances one page and wraps with `Size`: with 3 pages, item 2 goes to 0. It
	 * schedules the next step only while `mHandler` is non-null.
	 */
	class RollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % Size,
					true);
			if (mHandler != null) {
				mHandler.sendMessageDelayed(new Message(), RollTime);
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		// Removing pending messages keeps the roll from touching the pager after the screen is
		// destroyed.
		if (mHandler != null) {// 离开页面时停止轮播
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}
}
