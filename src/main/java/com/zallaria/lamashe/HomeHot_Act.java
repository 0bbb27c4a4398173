/*
 * Shows a paged list of hot commodities whose list header is a rotating banner of topics. Two
 * tasks on a thread pool fetch the list page and the topics by POST. Each caches its reply on
 * external storage and reads that cache when offline. Each then posts a Message whose arg1 code
 * tells _viewHandler, on the UI thread, how to update the views. _pageNum is shared: refreshes
 * reset it to 1, the footer "more" button raises it, and a failed load lowers it again.
 */
package com.zallaria.lamashe;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.ui.MyListView;
import com.custom.ui.MyListView.OnRefreshListener;
import com.zallaria.adapter.AdvGalleryAdapter;
import com.zallaria.adapter.HotCoList_Adapter;
import com.zallaria.jsonbean.CommodityInfo_Mid;
import com.zallaria.jsonbean.HotCommodityList;
import com.zallaria.jsonbean.Topic;
import com.zallaria.jsonbean.TopicBean;
import com.util.DialogUtil;
import com.util.FileUtils;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.Timer4Gallery;
import com.util.ToolBox;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeHot_Act extends BaseTitleBarActivity{
	/**
	 * Static, so it outlives one instance. addListPage builds a new adapter when this is null or
	 * the page is 1, and otherwise appends to the existing one.
	 */
	public static HotCoList_Adapter _hotListAdapter;
	private LinearLayout _footer_loading = null, _list_footer = null; // 脚布局footer
	private TextView _footer_more = null;
	private MyListView _p2rList;
	/**
	 * Read by the worker thread when it builds the request, so a change made before addListPage
	 * decides which page is fetched.
	 */
	private int _pageNum = 1; // 页码
	private TopicBean _topicBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_hot_act);
		super.initBaseTileBarView(); 
		// listHeader must exist before initList, which adds it to the list as a header.
		listHeader = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.adv_gallery, null);
		initTitleBar();
		initList();
		initListFooter();
		// The list and topic fetches run at the same time. Handler cases 0 and 100 settle the
		// header, whichever reply arrives first.
		addListPage();
		addTopic();
		
		_p2rList.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				_pageNum = 1;
				addListPage();
			}
		});
		_footer_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If this page fails, case -1 lowers _pageNum again, so pressing "more" retries
				// the same page.
				if(ToolBox.isConnectivity(HomeHot_Act.this, true)){
					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = 4;
					msg.sendToTarget();
					_pageNum++;
					addListPage();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// galleryTimer is set only when there is more than one topic; cancelling it stops the
		// banner's auto-scroll.
		if(galleryTimer!=null){
			galleryTimer.timer.cancel();
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler _viewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes: -1 failure, 0 first page ready, 1 more items to append, 2 no more pages, 4
			// loading started, 100 topics ready.
			switch (msg.arg1) {
			case -1:
				_pageNum--; // 失败的页，下次再加载
				_p2rList.onRefreshComplete();
				showFooterMoreBar();
				DialogUtil.mToast(HomeHot_Act.this, "抱歉，获取数据失败！", Toast.LENGTH_LONG);
				break;
			case 0:
				_p2rList.onRefreshComplete();
				showFooterMoreBar();
				_p2rList.setAdapter(_hotListAdapter);
				// Until a topic reply with "1000" is stored, the empty banner header is removed;
				// case 100 adds it back.
				if(_topicBean==null){
					_p2rList.removeHeaderView(listHeader);
				}
				if(_topicBean!=null && !_topicBean.getReturnID().equals("1000")){
					_p2rList.removeHeaderView(listHeader);
				}
				break;
			case 1:
				showFooterMoreBar();
				_coListInfos.addAll((List<CommodityInfo_Mid>) msg.obj);
				_hotListAdapter.notifyDataSetChanged();
				break;
			case 2:
				_p2rList.onRefreshComplete();
				dismissFooter();
				DialogUtil.mToast(HomeHot_Act.this, "已经是最后一页了！", Toast.LENGTH_LONG);
				break;
			case 4:
				showFooterLoadingBar();
				break;
			case 100:
				if(_p2rList.getHeaderViewsCount()<2) _p2rList.addHeaderView(listHeader);// 列表先于广告返回时头部已被移除
				init_Gallery_Data();
				break;
			}
			// Runs after every case, so unknown codes also fall through harmlessly to the base
			// handler.
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("InflateParams")
	private void initListFooter(){
		_list_footer = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.colist_footer, null);
		_footer_more = (TextView)_list_footer.findViewById(R.id.tv_more);
		_footer_loading = (LinearLayout)_list_footer.findViewById(R.id.loading);
		// The footer is added once; the three methods below only switch which of its two children
		// is visible.
		_p2rList.addFooterView(_list_footer);
	}
	
	/**
	 * Loading state: the title-bar refresh button is swapped for its progress bar and the footer
	 * shows the spinner.
	 */
	private void showFooterLoadingBar(){
		super.setVisibility4RImageButton(View.GONE);
		super.setVisibility4ProgressBar(View.VISIBLE);
		
		_footer_more.setVisibility(View.GONE);
		_footer_loading.setVisibility(View.VISIBLE);
	}
	
	private void showFooterMoreBar(){
		super.setVisibility4RImageButton(View.VISIBLE);
		super.setVisibility4ProgressBar(View.GONE);
		
		_footer_loading.setVisibility(View.GONE);
		_footer_more.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Used after the last page: both footer views are hidden, so "more" cannot be pressed again.
	 */
	private void dismissFooter(){
		super.setVisibility4RImageButton(View.VISIBLE);
		super.setVisibility4ProgressBar(View.GONE);
		
		_footer_more.setVisibility(View.GONE);
		_footer_loading.setVisibility(View.GONE);
	}
	
	private void initList(){
		_p2rList = (MyListView) this.findViewById(R.id.hot_list);
		_p2rList.setHeaderDividersEnabled(false);
		addHeader4ListView(_p2rList);
	}

	private void initTitleBar(){
		super.setTitleInfo(R.string.titleBar_info_hot);
		setLBtnBack();
		super.setRBtnRefresh();
		super.setRImageButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_pageNum = 1;
				addListPage();
			}
		});
	}
	
	/**
	 * A cached pool gives each call its own thread, so repeated refreshes can overlap.
	 */
	private ExecutorService _exeService = Executors.newCachedThreadPool();
	
	/**
	 * Backs the adapter; case 1 adds to this same list before notifying it.
	 */
	private List<CommodityInfo_Mid> _coListInfos = null;
	@SuppressWarnings("unchecked")
	private void addListPage(){
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = _viewHandler.obtainMessage();
				msg.arg1 = 4;
				msg.sendToTarget();
				String resultJson;
				Map<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("method", "gog.commodityHotListGet");
				nameValuePairs.put("pageNum", "" + _pageNum);
				nameValuePairs.put("gogID", new PreferencesUtil(HomeHot_Act.this).getAccount());
				if(ToolBox.isConnectivity(HomeHot_Act.this, false)){
					resultJson = new HttpUtils().syncConnect("http://api.shop.example/app/app.asp", nameValuePairs, HttpUtils.HttpMethod.POST);
					// Only page 1 is cached. Offline, any page request reads that same first-page
					// file.
					if(resultJson!=null && _pageNum==1){
						ByteArrayInputStream input = new ByteArrayInputStream(resultJson.getBytes());
						new FileUtils().write2SDFromIS(".lamaImg/", "hot.lama", input);
					}
				}else{
					resultJson = new FileUtils().readSDFile(".lamaImg/hot.lama");//无网络时读取缓存
				}
				// A null result, from a missing cache or an unparsable reply, becomes code -1.
				HotCommodityList list = new JsonUtil().Gson4HotList(resultJson);
				if(list==null){
					Message msgFail = _viewHandler.obtainMessage();
					msgFail.arg1 = -1;
					msgFail.sendToTarget();
				}else if(list!=null && list.getReturnID().equals("1000")){
					// Example: a refresh sets _pageNum to 1, so the adapter is rebuilt and code 0
					// sets it on the list. For page 3 with an adapter already present, code 1
					// carries only the new items to append.
					if(_hotListAdapter==null || _pageNum==1){
						_coListInfos = list.getCommoditys();
						_hotListAdapter = new HotCoList_Adapter(HomeHot_Act.this, _coListInfos, _p2rList);
						Message sucMsg = _viewHandler.obtainMessage();
						sucMsg.arg1 = 0;
						sucMsg.sendToTarget();
					}else{
						Message sucMsg = _viewHandler.obtainMessage();
						sucMsg.arg1 = 1;
						sucMsg.obj = list.getCommoditys();
						sucMsg.sendToTarget();
					}
				}else{
					// "1001" marks the end of the list. Any other return ID is treated as a
					// failure.
					if(list.getReturnID().equals("1001")){
						Message sucMsg = _viewHandler.obtainMessage();
						sucMsg.arg1 = 2;
						sucMsg.sendToTarget();
					}else{
						Message failMsg = _viewHandler.obtainMessage();
						failMsg.arg1 = -1;
						failMsg.sendToTarget();
					}
				}
			};
		});
	}

	private void addHeader4ListView(ListView list){
		list.addHeaderView(listHeader);
	}
	
	private RadioGroup _radioGroup = null;
	private LinearLayout listHeader = null;
	private void init_Gallery_Data(){
		// Does nothing unless the stored topic reply has return ID "1000".
		if(_topicBean!=null && _topicBean.getReturnID().equals("1000")){
			header_adv_gallery = (Gallery)listHeader.findViewById(R.id.news_advs_gallery);
			_radioGroup = (RadioGroup)listHeader.findViewById(R.id.news_advs_gallery_radioGroup);
			galleryAdapter = new AdvGalleryAdapter(this, _topicBean.getgCommodityTopics(), header_adv_gallery);
			header_adv_gallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	// Gallery positions start near Integer.MAX_VALUE / 2, so the modulo maps them
		        	// back to a topic. With 3 topics, position 1073741823 gives index 0.
		        	Topic topic = _topicBean.getgCommodityTopics().get(position%_topicBean.getgCommodityTopics().size());
		        	// Type 1 opens the link in a browser, type 2 opens a topic screen and type 3
		        	// opens a commodity detail. Any other type does nothing.
		        	if(topic.getgCommodityTopicType()==1){
		        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(topic.getgCommodityTopicLink()));
		        		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		        		// Clearing the component and selector leaves the intent to be resolved
		        		// only by its action, data and browsable category.
		        		intent.setComponent(null);
		        		intent.setSelector(null);
						startActivity(intent);
		        	}else if(topic.getgCommodityTopicType()==2){
		        		Intent intent = new Intent(HomeHot_Act.this, Topic_Act.class);
		        		intent.putExtra("title", topic.getgCommodityTopicTitle());
						intent.putExtra("id", topic.getgCommodityTopicLink());
						startActivity(intent);
		        	}else if(topic.getgCommodityTopicType()==3){
		        		// Passing true here differs from the background checks, which pass false.
		        		if(ToolBox.isConnectivity(HomeHot_Act.this, true)){
		        			Intent intent = new Intent(HomeHot_Act.this, CoDetail_Act.class);
		        			intent.putExtra("id", topic.getgCommodityTopicLink());
		        			startActivity(intent);
		        		}
		        	}
				}
			});
			header_adv_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The radio button IDs are the topic indexes set in the loop below, so this
					// checks the dot that matches the shown topic.
					_radioGroup.check(position%_topicBean.getgCommodityTopics().size());
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			for (int i = 0; i < _topicBean.getgCommodityTopics().size(); i++) {
				RadioButton rb = new RadioButton(this);
				rb.setId(i);
				rb.setButtonDrawable(R.drawable.adv_gallery_mark_selector);
				// The dots only mark the current topic; taps on them are ignored.
				rb.setClickable(false);
				_radioGroup.addView(rb);
		    }
			header_adv_gallery.setAdapter(galleryAdapter);
			// Starting in the middle leaves room to scroll both ways; the listeners' modulo keeps
			// indexes in range.
			header_adv_gallery.setSelection(Integer.MAX_VALUE / 2);
			galleryAdapter.notifyDataSetChanged();
			// A single topic gets no timer. Otherwise it advances the banner every 5000 ms after a
			// first delay of 5000 ms.
			if(_topicBean.getgCommodityTopics().size()>1){
				galleryTimer = new Timer4Gallery(HomeHot_Act.this, header_adv_gallery, galleryAdapter);
				galleryTimer.timer.schedule(galleryTimer.task, 5000, 5000);
			}
		}
	}
	
	private Gallery header_adv_gallery = null;
	private AdvGalleryAdapter galleryAdapter = null;
	private Timer4Gallery galleryTimer = null;
	/**
	 * Fetches the banner topics, falling back to the cached topic3.lama when offline.
	 */
	private void addTopic(){
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				if(ToolBox.isConnectivity(HomeHot_Act.this, false)){
					Map<String, String> nameValuePairs = new HashMap<String, String>();
					nameValuePairs.put("method", "gog.commodityTopicGet");
					nameValuePairs.put("softOS", "android");
					nameValuePairs.put("gCommodityTopicURI", "hot");
					String resultJson = new HttpUtils().syncConnect("http://api.shop.example/app/app.asp", nameValuePairs, HttpUtils.HttpMethod.POST);
					_topicBean = new JsonUtil().Gson4TopicBean(resultJson);
					// Only a successful, non-empty reply overwrites the cache, so an empty reply
					// keeps the last good banner file.
					if(_topicBean!=null && _topicBean.getReturnID().equals("1000") && _topicBean.getgCommodityTopics().size()>0){
						ByteArrayInputStream input = new ByteArrayInputStream(resultJson.getBytes());
						new FileUtils().write2SDFromIS(".lamaImg/", "topic3.lama", input);
					}
				}else{
					String resultJson = new FileUtils().readSDFile(".lamaImg/topic3.lama");//无网络时读取缓存
					// With no cache file, _topicBean stays null and case 0 removes the header.
					if(resultJson!=null){
						_topicBean = new JsonUtil().Gson4TopicBean(resultJson);
					}
				}
				// Code 100 is sent only for a successful reply with at least one topic; in every
				// other case the header stays removed.
				if(_topicBean!=null && _topicBean.getReturnID().equals("1000") && _topicBean.getgCommodityTopics().size()>0){
					Message msg = _viewHandler.obtainMessage();
					msg.arg1 = 100;
					msg.sendToTarget();
				}
			}
		});
	}
}
