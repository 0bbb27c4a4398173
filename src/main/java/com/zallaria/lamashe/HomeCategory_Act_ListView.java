/*
 * Shows a list of category tags under an auto-rolling banner of topic images. Tapping a tag
 * switches to a three-column waterfall of product photos that loads more pages when scrolled to
 * the bottom or pulled to refresh, and a popup lets the user filter by sex and timeline tags.
 * Every network load runs as a Runnable on _exeService and reports back to _viewHandler with an
 * arg1 code, and the handler updates the views on the main thread. Workers and handler share
 * PageNum, PageSize, _coListInfos, _switch and _categoryListInfos. Category and topic responses
 * are saved to files so they can be read back when offline.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class HomeCategory_Act_ListView extends BaseTitleBarActivity implements
	WaterFallView.OnScrollListener,ViewPager.OnPageChangeListener {
	/**
	 * Cached pool, so the category, topic and product loads started from onCreate can run at the
	 * same time.
	 */
	ExecutorService _exeService = Executors.newCachedThreadPool();
	/**
	 * True while the waterfall detail view is shown; loadedNow only brings back the right filter
	 * button when it is set.
	 */
	private boolean isDetail = false;
	
	/**
	 * Set from the tapped tag and reused by page loads, filtered loads and the detail title.
	 */
	private int _currCateId = 0;
	private String _currCateName = "";
	private ListView _categoryList = null;
	private List<CategoryItem> _categoryListInfos = null;
	
	/**
	 * Products of every page loaded so far: a first page replaces the list and later pages are
	 * appended, and each waterfall item's id is its index here.
	 */
	private List<Position2Switch> _coListInfos = null;
	
	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	private TopicBean _topicBean;
	/**
	 * Number of banner pages; RollHandler wraps the pager index modulo this value.
	 */
	private int Size;
	private Handler mHandler;
	/**
	 * Delay in milliseconds between automatic banner advances.
	 */
	private long RollTime = 4000;
	private View AD_Layout;
	private LinearLayout waterfall_container;
	private WaterFallView waterfall_scroll;// 瀑布流对象
	/**
	 * One column's width in pixels, e.g. a 1080 px screen gives 1080 / 3 = 360.
	 */
	private int item_width;
	private final int column_count = 3;
	/**
	 * Set by onBottom and cleared by the handler, so only one next-page request is in flight from
	 * scrolling.
	 */
	private Boolean isLoading = false;
	private FlowViewHandler handler;
	private PullToRefreshWaterFall mPullRefreshScrollView ;
	/**
	 * 判断是否是切换数据页面
	 * */
	private boolean _isSwitchView = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_category_act_listview);
		
		super.initBaseTileBarView();
		initTitleBar();
		// The list view must be found before the item listener below is attached, and the
		// waterfall must be set up before any handler message touches it.
		initCategoryListView();
		addTopic();
		initWaterFall();
		_categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The click position counts header views, so subtract them to index the tag list,
				// e.g. one header and position 3 give item 2.
				int itemIndex = position - _categoryList.getHeaderViewsCount();
				if(ToolBox.isConnectivity(mContext, true)){
					_currCateName = _categoryListInfos.get(itemIndex) .getTagName();
					_currCateId = _categoryListInfos.get(itemIndex) .getId();
					// Reset to the first page so the response replaces the product list instead of
					// being appended to it.
					PageNum = 1;
					addDetailListPage(_currCateId);
				}
			}
		});
		addListPage();
	}
	
	@Override
	public void onAutoScroll(int l, int t, int oldl, int oldt) {
	}
	
	private void initWaterFall(){
		item_width = getWindowManager().getDefaultDisplay().getWidth() / column_count;
		mPullRefreshScrollView = (PullToRefreshWaterFall) findViewById(R.id.pull_refresh_scrollview_category);  
		// A pull restarts at page 1 with whichever query is active: filtered when the popup was
		// applied, otherwise the plain tag query.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WaterFallView>() {  
        @Override  
        public void onRefresh(PullToRefreshBase<WaterFallView> refreshView) {  
            PageNum = 1;
				if(_isSwitchView){
					switchData(_sex, _time, PageNum);
				}else{
					addDetailListPage(_currCateId);
				}
        }  
     });  
		waterfall_scroll = mPullRefreshScrollView.getRefreshableView(); 
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);  
		waterfall_scroll.setOnScrollListener(this);
		// Column width and column count drive the waterfall layout.
		WaterFallOption op = new WaterFallOption(item_width, column_count);
        waterfall_scroll.initWaterFall(op, waterfall_container);
		handler = new FlowViewHandler(waterfall_scroll);
	}
	
	/**
	 * Built on the main thread, so workers post here to touch views. arg1 codes: 10 and 3 show
	 * progress; 11 means tags are ready; 100 means banner data is ready; 0 is a first page; 1 is a
	 * further page; 2 means an empty page; -1 is a failure.
	 */
	Handler _viewHandler = new Handler() {
		@Override
		public void handleMessage(Message mesg) {
			// Every code other than the two start codes ends a load, so isLoading is cleared and
			// onBottom may request again.
			if (mesg.arg1 != 3 && mesg.arg1 != 10) {// 开始加载的消息不表示加载完毕
				isLoading = false;
			}
			switch (mesg.arg1) {
			case 11://加载类别标签
				CategoryListAdapter categroyAdapter = new CategoryListAdapter(mContext,
						_categoryListInfos,_categoryList);
				_categoryList.setAdapter(categroyAdapter);
				loadedNow();
				break;
			case 100://广告图片
				if(_topicBean.getgCommodityTopics()!=null&&_topicBean.getgCommodityTopics().size()>0){
					init_AD_Data();
				}
				break;
			case 0: // 相关标签的产品
				loadedNow();
				// The filter popup is rebuilt from _switch; only addDetailListPage sets it, so
				// filtered results reuse the tags from the last unfiltered first page.
				initPopWindows(_switch);
				_categoryList.setVisibility(View.GONE);
				if (AD_Layout != null) {
					AD_Layout.setVisibility(View.GONE);
				}
				mPullRefreshScrollView.setVisibility(View.VISIBLE);
				mPullRefreshScrollView.onRefreshComplete();
				waterfall_scroll.resat();
				// Adds only the newest PageSize entries of _coListInfos to the waterfall.
				AddItemToContainer(PageNum, PageSize);
				initTitleBar4Detail(_currCateName);
				break;
			case 1://更新数据（滚动时有结果）
				loadedNow();
				mPullRefreshScrollView.onRefreshComplete();
				AddItemToContainer(PageNum, PageSize);
				break;
			case 2: // 已是最后一页
				loadedNow();
				mPullRefreshScrollView.onRefreshComplete();
				DialogUtil.mToast(mContext, "已经是最后一页了！");
				break;
			case 3:
				loadingNow();
				break;
			case 10:
				loadingNow();
				break;
			case -1:
				loadedNow();
				mPullRefreshScrollView.onRefreshComplete();
				// Undo the increment made by onBottom so the same page is asked for next time,
				// e.g. page 3 fails, PageNum becomes 2, and the next scroll asks for 3 again.
				if (PageNum > 1) {// 这一页没有取到,下次重新请求
					PageNum--;
				}
				DialogUtil.mToast(mContext, "抱歉，获取数据失败！");
				break;
			default:
				break;
			}
			super.handleMessage(mesg);
		}
	};

	/**
	 * Number of products in the most recently received page.
	 */
	private int PageSize = 0;
	/**
	 * One-based page number sent to the server.
	 */
	private int PageNum = 1;
	
	// 向瀑布流添加一张图片
	private void AddImage( String imageUrl,int item_index,int item_height) {
		FlowViewLayout item = new FlowViewLayout(this,"");
		item.setId(item_index);
		item.setPadding(0, 2, 0, 2);
		item.setFilePath(imageUrl);
		item.setItemWidth(waterfall_scroll.mOption.Column_Width);
		item.setErrorImage(waterfall_scroll.mOption.ErrorImage);
		item.setViewHandler(handler);
		item.setItemListener(mItemListener);
		waterfall_scroll.addItem(item, item_height,98);
		item.LoadImage(waterfall_scroll.mExecutorService, false);
	}

	/**
	 * Adds the tail of the list that the last response appended, e.g. 20 items before and a page
	 * of 10 give size 30, so indexes 20 to 29 are added.
	 */
	private void AddItemToContainer(int pageindex, int pagesize) {
		int item_height = 0;
		pageindex--;
		int count = 0;
		count = pageindex * pagesize;
		for (int i = _coListInfos.size()-pagesize; i < _coListInfos.size(); i++) {
			// Indexes from 500 upward are not added to the waterfall.
			if (i < 500) {
				item_height = _coListInfos.get(i).getData().getgCommodityWaterfallPhotoHeight();
				AddImage(_coListInfos.get(i).getData().getgCommodityWaterfallPhoto()+"",i,item_height);
			}else{
				break;
			}
		}
	}

	private void initCategoryListView() {
		_categoryList = (ListView) findViewById(R.id.category_list);
	}

	@Override
	public void onBottom() {
		if(!isLoading){
			isLoading = true;
			ToolBox.showToast(this, getString(R.string.splash_loading_info));
			PageNum += 1;
			if(_isSwitchView){
				switchData(_sex, _time, PageNum);
			}else{
				addDetailListPage(_currCateId);
			}
		}
	}
	@Override
	public void onTop() {
	}
	@Override
	public void onScroll() {
	}
	/**
	 * 初始化详细标签的标题
	 */
	private void initTitleBar4Detail(String string){
		PageNum =1;
		isDetail = true;
		setTitleInfo(string);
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
				_categoryList.setVisibility(View.VISIBLE);
				if (AD_Layout != null) {
					AD_Layout.setVisibility(View.VISIBLE);
				}
				mPullRefreshScrollView.setVisibility(View.GONE);
				// Back to list mode, which also resets paging and turns the filter mode off.
				initTitleBar();
			}
		});
	}
	/**
	 * 初始化分类页的标题
	 */
	private void initTitleBar() {
		PageNum =1;
		_isSwitchView = false;
		isDetail = false;
		setTitleInfo(R.string.titleBar_info_category);
		super.setVisibility4LImageButton(View.GONE);
		super.setVisibility4RImageButton(View.GONE);
	}
	/**
	 * 加载分类页的相关数据（标签）
	 */
	private void addListPage() {
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				Message cateMesg = _viewHandler.obtainMessage();
				cateMesg.arg1 = 10;
				cateMesg.sendToTarget();
				Map<String, String> params = new HashMap<String, String>();
				params.put("gogID", new PreferencesUtil(mContext).getAccount());
				String cateResult;
				if (ToolBox.isConnectivity(mContext,false)) {
					cateResult = new HttpUtils().syncConnect("http://apinet.shop.example/Commodity/PullCategoryTags",params, HttpUtils.HttpMethod.POST);
					ToolBox.Log("TAG", cateResult);
					if(cateResult != null){
						ByteArrayInputStream is = new ByteArrayInputStream(cateResult.getBytes());
						// Saved so a later offline start can read the same tags.
						new FileUtils().write2SDFromIS(".lamaImg/", "category.lama", is);
					}
					} else {
						cateResult = new FileUtils().readSDFile(".lamaImg/category.lama");
					}
				Category cate = new JsonUtil().Gson4CategoryList(cateResult);
				if (cate != null&&cate.getCode()==10) {
					_categoryListInfos= cate.getDataList();
				} 
				if (_categoryListInfos == null) {
					Message mesg = _viewHandler.obtainMessage();
					mesg.arg1 = -1;
					mesg.sendToTarget();
				}else{
					Message mesg = _viewHandler.obtainMessage();
					mesg.arg1 = 11;
					mesg.sendToTarget();
					}
				}
			});
	}
	//添加详细分类列表(瀑布流)
	private void addDetailListPage(int categoryId){
		final int cateId = categoryId;
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				Message mesg = _viewHandler.obtainMessage();
				mesg.arg1 = 3;
				mesg.sendToTarget();
				Map<String, String> params = new HashMap<String, String>();
				params.put("CategoryTagId", cateId + "");
				params.put("pageNumber", PageNum + "");
				// The account id is sent only when checkUser passes.
				if(new PreferencesUtil(mContext).checkUser()){
					params.put("gogID", new PreferencesUtil(mContext).getAccount());
				}
				HttpUtils httpUtils = new HttpUtils();
				String listResult = httpUtils.syncConnect(
						"http://apinet.shop.example/Commodity/Pull/", params, HttpUtils.HttpMethod.POST);
				Switch listBean = new JsonUtil().Gson4SwitchList(listResult);
				if (listBean != null &&listBean.getCode() == 10 
						&& listBean.getDataList().getCommodities().size() > 0) {
					// The first page also stores the filter tags in _switch for the popup; later
					// pages are appended.
					if (PageNum == 1) {
						_switch = listBean.getDataList();
						_coListInfos = listBean.getDataList().getCommodities();
						PageSize = listBean.getDataList().getCommodities()
								.size();
						Message mesgShow = _viewHandler.obtainMessage();
						mesgShow.arg1 = 0;// 相关标签的产品
						mesgShow.sendToTarget();
					} else {
						_coListInfos.addAll(listBean.getDataList().getCommodities());
						PageSize = listBean.getDataList().getCommodities().size();
						Message mesgUpdate = _viewHandler.obtainMessage();
						mesgUpdate.arg1 = 1;//下滑更新数据
						mesgUpdate.sendToTarget();
					}
				} else if(listBean != null && listBean.getCode() == 10){
					mesg =  _viewHandler.obtainMessage();
					mesg.arg1 = 2;//最后一页了
					mesg.sendToTarget();
				} else {
					Message toastMesg = _viewHandler.obtainMessage();
					toastMesg.arg1 = -1;
					toastMesg.sendToTarget();
				}
			}
		});
	}
	/**
	 * 添加Topic（用于广告）
	 */
	private void addTopic(){
		_exeService.execute(new Runnable(){
			public void run(){
				String topicResult = null;
				if(ToolBox.isConnectivity(mContext, false)){
					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "gog.commodityTopicGet");
					params.put("softOS", "android");
					params.put("gCommodityTopicURI", "category");
					topicResult = new HttpUtils().syncConnect(
							"http://api.shop.example/service/service.asp", params, HttpUtils.HttpMethod.POST);
					ToolBox.Log("tag", "Constants.METHOD_TOPIC_GET:"+topicResult);
					_topicBean = new JsonUtil().Gson4TopicBean(topicResult);
					if(_topicBean != null && 
					_topicBean.getReturnID().equals("1000")&& 
					_topicBean.getgCommodityTopics().size() > 0){
						ByteArrayInputStream is = new ByteArrayInputStream(topicResult.getBytes());
						new FileUtils().write2SDFromIS(".lamaImg/", "topci2.lama",is);
					}
				}else{
					topicResult = new FileUtils().readSDFile(".lamaImg/topci2.lama");
					// The cache read can return null, in which case parsing is skipped and
					// _topicBean keeps its value.
					if(topicResult != null)
					_topicBean = new JsonUtil().Gson4TopicBean(topicResult);
				}
				if(_topicBean != null&& 
						_topicBean.getReturnID().equals("1000")&& 
						_topicBean.getgCommodityTopics().size() > 0){
					Message topicMesg = _viewHandler.obtainMessage();
					topicMesg.arg1 = 100;
					topicMesg.sendToTarget();
				}
			}
		});
	}
	/**
	 * 加载广告页
	 */
	public void init_AD_Data() {
		List<Topic> tops = _topicBean.getgCommodityTopics();
		if(tops != null&&tops.size() > 0){
			AD_Layout = findViewById(R.id.ad_layout);
			AD_Layout.setVisibility(View.VISIBLE);
			Size = tops.size();
			mViewPager = (ViewPager) findViewById(R.id.pager);
			final AsyncImageLoader imageLoader = new AsyncImageLoader();
			ArrayList<View> pagerList = new ArrayList<View>();
			for (int i = 0; i < Size; i++) {
				final String imgUrl = tops.get(i).getgCommodityTopicPhoto()+"";
				ImageView adImageView = new ImageView(this);
				adImageView.setTag(imgUrl);
				adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				adImageView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Uses the pager's current page rather than the loop index, so the shown
						// topic decides the action.
						Topic top = _topicBean.getgCommodityTopics()
								.get(mViewPager.getCurrentItem());
						if (top != null){
							// Type 1 opens the link with ACTION_VIEW, type 2 opens Topic_Act with
							// the link as id, type 3 opens CoDetail_Act only when connected; other
							// types do nothing.
							if(top.getgCommodityTopicType() == 1){
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(top.getgCommodityTopicLink()));
								startActivity(intent);   
							}else if(top.getgCommodityTopicType() == 2){
								Intent topicIntent = new Intent(mContext,Topic_Act.class);
								topicIntent.putExtra("title", top.getgCommodityTopicTitle());
								topicIntent.putExtra("id", top.getgCommodityTopicLink());
								startActivity(topicIntent);
							}else if(top.getgCommodityTopicType() == 3){
								if(ToolBox.isConnectivity(mContext, true)){
									Intent coItent = new Intent(mContext,CoDetail_Act.class);
									coItent.putExtra("id", top.getgCommodityTopicLink());
									startActivity(coItent);
								}
							}
						}
					}
				});
				Drawable cacheImage = imageLoader.loadDrawable(mContext, imgUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,String url) {
								// The view is looked up by its URL tag, so a late callback lands
								// on the matching page.
								ImageView imageView = (ImageView) mViewPager.findViewWithTag(url);
								if (imageView != null && imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cacheImage != null) {
					adImageView.setImageDrawable(cacheImage);
				}else{
					adImageView.setImageResource(R.drawable.default_img);
				}
				pagerList.add(adImageView);
			}
			mViewPager.setAdapter(new ADPagerAdapter(pagerList));
			mViewPager.setOnPageChangeListener(this);

			mIndicator = (LinearLayout) findViewById(R.id.indicator);
			// One indicator dot per banner page, whose selected state marks the current page.
			for (int i = 0; i < Size; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setBackgroundResource(R.drawable.adv_gallery_mark_selector);
				mIndicator.addView(imageView);
			}

			switchIndicator(0);

			mHandler = new RollHandler();
			// The first advance happens RollTime after the banner appears.
			mHandler.sendMessageDelayed(new Message(), RollTime);
			View adClose = findViewById(R.id.ad_close);
			adClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AD_Layout.setVisibility(View.GONE);
					if (mHandler != null) {
						// With mHandler null, RollHandler stops rescheduling after the message
						// already queued runs once more.
						mHandler = null;
					}
				}
			});
		}
	}
	
	/**
	 * Marks only the child at position as selected and clears all the others.
	 */
	public void switchIndicator(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			ImageView imageView = (ImageView) mIndicator.getChildAt(i);
			if (position == i) {
				imageView.setSelected(true);
			} else {
				imageView.setSelected(false);
			}
		}
	}

	/**
	 * Advances one page with wrap-around, e.g. with 4 pages item 3 goes to 0, and reschedules
	 * itself while mHandler is set.
	 */
	class RollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % Size, true);
			if (mHandler != null) {
				mHandler.sendMessageDelayed(new Message(), RollTime);
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {// 离开页面时停止轮播
			// Passing null removes every pending roll message, so the banner stops once the
			// activity is gone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}
	
	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		switchIndicator(position);
	}
	/**
	 * index is the id given in AddImage, i.e. a position in _coListInfos.
	 */
	FlowViewLayout.onItemListener mItemListener = new FlowViewLayout.onItemListener() {
		@Override
		public void onItemLongClick(int index) {
		}
		@Override
		public void onItemClick(int index) {
			Intent it = new Intent(mContext, CoDetail_Act.class);
			it.putExtra("id", _coListInfos.get(index).getData().getgCommodityID()+"");
			startActivity(it);
		}
	};
	/*******************我是分割线 *******************************/
	private SwitchData _switch;
	private View _popView;
	private PopupWindow dialogPop;
	
	/**
	 * Runs each time the popup opens, so chosen tags and highlights from an earlier open are not
	 * applied again.
	 */
	private void clearPopViewData(){
		sexIndex = -1;
		timeIndex = -1;
		_sex = null;
		_time = null;
		
		if(tvs1 != null && tvs1.size() > 0){
			for(TextView tv : tvs1){
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tv.setBackgroundResource(0);
			}
		}
		
		if(tvs2 != null && tvs2.size() > 0){
			for(TextView tv : tvs2){
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tv.setBackgroundResource(0);
			}
		}
	}
	
	/**
	 * Uses the _popView built when a first page arrived, 300 dp wide and focusable; the background
	 * drawable lets outside touches dismiss it.
	 */
	public void showPop(View v) {
		clearPopViewData();
		dialogPop = new PopupWindow(_popView,ToolBox.dip2px(mContext,300),LinearLayout.LayoutParams.WRAP_CONTENT,true);
		dialogPop.setBackgroundDrawable(new BitmapDrawable());
		dialogPop.setAnimationStyle(R.style.pop_anim);
		dialogPop.showAsDropDown(v, 0, 5);
	}

	/**
	 * Inflates a new filter view with a sex group and a timeline group, each shown only when its
	 * tag list is non-empty. OK builds _sex and _time from the chosen indexes and starts a
	 * filtered load from page 1.
	 */
	private void initPopWindows(final SwitchData currData) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_popView = inflater.inflate(R.layout.pop_view2switch,null);
		Button popOk = (Button) _popView.findViewById(R.id.pop_ok);
		popOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(currData.getSexTags() != null && 
						currData.getSexTags().size() > 0 && 
						sexIndex > -1){
					// Id 10 belongs to the "all" option, so every sex tag id is joined with
					// commas, e.g. ids 4 and 7 give "4,7".
					if(sexIndex == 10){
						for(LabelMap sex:currData.getSexTags()){
							if(_sex == null){
								_sex = sex.getId()+"";
							}else{
								_sex +=","+sex.getId();
							}
						}
					}else{
						_sex = currData.getSexTags().get(sexIndex).getId()+"";
					}
				}
				
				if(currData.getTimelineTags() != null && currData.getTimelineTags().size() > 0 && 
						timeIndex > -1){
					_time = currData.getTimelineTags().get(timeIndex).getId()+"";
				}
				_isSwitchView = true;
				PageNum =1;
				switchData(_sex,_time,PageNum);
				dialogPop.dismiss();
			}
		});
		if(currData.getSexTags() != null && currData.getSexTags().size() > 0){
			_popView.findViewById(R.id.pop_radio_group1_layout).setVisibility(View.VISIBLE);
			LinearLayout sexGroup = (LinearLayout) _popView.findViewById(R.id.pop_radio_group1);
			TextView allTv = new TextView(mContext);
			allTv.setTextColor(getResources().getColor(R.color.default_fen));
			allTv.setText("全部");
			// Id 10 marks the "all" entry; the other entries use their list index as id, which the
			// OK handler uses to look up the tag.
			allTv.setId(10);
			allTv.setTextSize(22);
			initRadioSize1(allTv);
			allTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Works as a radio group: every option in tvs1 is cleared, then only the
					// tapped one is highlighted.
					sexIndex = v.getId();
					if(tvs1 != null && tvs1.size() > 0){
						for(TextView tv : tvs1){
							tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							tv.setBackgroundResource(0);
							initRadioSize1(tv);
						}
					}
					((TextView)v).setBackgroundResource(R.drawable.radio_bg);
					((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_bt, 0);
					initRadioSize1((TextView)v);
				}
			});
			tvs1.add(allTv);
			sexGroup.addView(allTv);
			int index = 0;
			for(LabelMap sx : currData.getSexTags()){
				TextView tv = new TextView(mContext);
				tv.setTextColor(getResources().getColor(R.color.default_fen));
				tv.setText(sx.getTagName());
				tv.setId(index);
				tv.setTextSize(22);
				initRadioSize1(tv);
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sexIndex = v.getId();
						if(tvs1 != null && tvs1.size() > 0){
							for(TextView tv : tvs1){
								tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								tv.setBackgroundResource(0);
								initRadioSize1(tv);
							}
						}
						((TextView)v).setBackgroundResource(R.drawable.radio_bg);
						((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_bt, 0);
						initRadioSize1((TextView)v);
					}
				});
				tvs1.add(tv);
				sexGroup.addView(tv);
				index++;
			}
		}
		
		if(currData.getTimelineTags() != null && currData.getTimelineTags().size() > 0){
			_popView.findViewById(R.id.pop_radio_group2_layout).setVisibility(View.VISIBLE);
			LinearLayout timeGroup = (LinearLayout) _popView.findViewById(R.id.pop_radio_group2);
			// Each option's id is its index in the timeline tag list.
			for(int i = 0;i<currData.getTimelineTags().size();i++){
				TextView tv = new TextView(mContext);
				tv.setTextSize(22);
				tv.setTextColor(getResources().getColor(R.color.default_fen));
				tv.setText(currData.getTimelineTags().get(i).getTagName());
				tv.setId(i);
				initRadioSize2(tv);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						timeIndex = v.getId();
						if(tvs2 != null && tvs2.size() > 0){
							for(TextView tv : tvs2){
								tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								tv.setBackgroundResource(0);
								initRadioSize2(tv);
							}
						}
						((TextView)v).setBackgroundResource(R.drawable.radio_bg);
						((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_bt, 0);
						initRadioSize2((TextView)v);
					}
				});
				tvs2.add(tv);
				timeGroup.addView(tv);
			}
		}
	}
	/**
	 * Option views of the two groups, kept so a tap can clear the highlight of every other option.
	 */
	final ArrayList<TextView> tvs1 = new ArrayList<TextView>();
	final ArrayList<TextView> tvs2 = new ArrayList<TextView>();
	/**
	 * -1 means nothing is chosen in that group, and OK then leaves the matching tag string unset.
	 */
	private int sexIndex = -1;
	private int timeIndex = -1;
	/**
	 * Sex options fill the row width with weight 2 and small padding.
	 */
	private void initRadioSize1(TextView tv){
		tv.setPadding(5, 5, 5, 5);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout
		.LayoutParams.WRAP_CONTENT);
		lllp.weight = 2;
		tv.setLayoutParams(lllp);
	}
	private void initRadioSize2(TextView tv){
		tv.setPadding(15, 5, 15, 5);
	}
	/**
	 * 切换留用
	 */
	private String _sex;
	private String _time;
	/**
	 * Works like addDetailListPage but also sends the chosen tag ids, uses a GET request, takes
	 * its page number as an argument, and never changes _switch.
	 */
	private void switchData(final String sex,final String time,final int pageNum){
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				Message mesg = _viewHandler.obtainMessage();
				mesg.arg1 = 3;
				mesg.sendToTarget();
				Map<String, String> params = new HashMap<String, String>();
				params.put("CategoryTagId", _currCateId + "");
				params.put("pageNumber", pageNum + "");
				if(new PreferencesUtil(mContext).checkUser()){
					params.put("gogID", new PreferencesUtil(mContext).getAccount());
				}
				// Joins the two choices with a comma, e.g. sex "4,7" and time "2" give "4,7,2";
				// one choice alone is sent as is, and no choice sends an empty string.
				String tags = "";
				if(sex != null){
					if(time !=null){tags = sex+",";}else{tags = sex;}
				}
				if(time != null){tags +=time;}
				params.put("tagIds",tags);
				HttpUtils httpUtils = new HttpUtils();
				String listResult = httpUtils.syncConnect(
						"http://apinet.shop.example/Commodity/Pull/", params, HttpUtils.HttpMethod.GET);
				Switch listBean = new JsonUtil().Gson4SwitchList(listResult);
				if (listBean != null &&listBean.getCode() == 10 
						&& listBean.getDataList().getCommodities().size() > 0) {
					if (pageNum == 1) {
						_coListInfos = listBean.getDataList().getCommodities();
						PageSize = listBean.getDataList().getCommodities().size();
						Message mesgShow = _viewHandler.obtainMessage();
						mesgShow.arg1 = 0;// 更新UI
						mesgShow.sendToTarget();
					} else {
						_coListInfos.addAll(listBean.getDataList().getCommodities());
						PageSize = listBean.getDataList().getCommodities().size();
						Message mesgUpdate = _viewHandler.obtainMessage();
						mesgUpdate.arg1 = 1;// 对比更新
						mesgUpdate.sendToTarget();
					}
				} else if(listBean != null && listBean.getCode() == 10){
					mesg =  _viewHandler.obtainMessage();
					mesg.arg1 = 2;
					mesg.sendToTarget();
				} else {
					Message toastMesg = _viewHandler.obtainMessage();
					toastMesg.arg1 = -1;
					toastMesg.sendToTarget();
				}
			}
		});
	}
	/**
	 * Hides the right button and shows the progress bar while a load runs.
	 */
	private void loadingNow() {
		setVisibility4RImageButton(View.GONE);
		setVisibility4ProgressBar(View.VISIBLE);
	}
	/**
	 * Ends the progress state, and brings back the filter button only in the detail view.
	 */
	private void loadedNow() {
		if(isDetail){
			setVisibility4RImageButton(View.VISIBLE);
		}
		setVisibility4ProgressBar(View.GONE);
	}
}
