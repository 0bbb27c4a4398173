/*
 * Shows the forum group list under a header of rotating ad pages, and opens either a group's
 * article list or a nested copy of itself for groups that have sub-groups. onCreate adds the ad
 * layout as a list header and then sends two independent requests. onRefresh fills mList through
 * the getData listener, and getAD fetches ad topics through the getAD listener. When topics
 * arrive, setAD fills the ViewPager, adds one indicator dot per page and starts RollHandler, which
 * moves to the next page every RollTime milliseconds and re-posts itself while mHandler is set.
 * onPageSelected keeps the dots in step with the page, and onDestroy drops any pending roll
 * messages.
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.adapter.ADPagerAdapter;
import com.zallaria.adapter.BbsGroupAdapter;
import com.zallaria.jsonbean.Topic;
import com.zallaria.object.Bbs_Group;
import com.zallaria.object.ReturnArrayJson;
import com.util.AsyncImageLoader;
import com.util.ToolBox;
import com.util.http.HttpConnectionUtil;
import com.util.http.NetAsyncTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 论坛
 */
public class HomeLaMaBbs extends BaseTitleBarActivity implements
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

	private ListView mListView;
	private BbsGroupAdapter mAdapter;
	private ArrayList<Bbs_Group> mList;
	private int state;// 1 表示第二级
	
	/**
	 * Delay between automatic page advances, in milliseconds: 4 * 1000 = 4000, so each ad page
	 * stays about four seconds.
	 */
	private long RollTime = 4 * 1000;
	private ViewPager mViewPager;
	private ArrayList<View> mArrayList;
	/**
	 * Number of ad pages, used by RollHandler as the modulus; it is set only in setAD, from a
	 * non-empty topic list and before the handler is created, so it is positive whenever a roll
	 * message runs.
	 */
	private int Size;
	private Handler mHandler;
	private LinearLayout mIndicator;
	private View AD_Layout;
	
	//视图-Tag-position映射
	private HashMap<String, Integer> viewIndex = new HashMap<String, Integer>();
	
	/**
	 * Moves the pager on by one page with wrap-around and re-posts itself; with Size 3 and page 2
	 * showing, it goes to (2 + 1) % 3 = 0. Setting mHandler to null ends the chain after the
	 * message already queued has run.
	 */
	class RollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % Size,
					true);
			if (mHandler != null)
				mHandler.sendMessageDelayed(new Message(), RollTime);
			super.handleMessage(msg);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_bbs);
		initBaseTileBarView();

		// Defaults to 0 for the top-level launch; a nested launch from onItemClick passes 1, which
		// adds a back button and is sent to the server with the group list request.
		state = getIntent().getIntExtra("iyouboxState", 0);

		initTitleBar();

		mListView = (ListView) findViewById(R.id.list);
		
		// Inflated with no parent so it can be added as a list header; the getAD listener removes
		// it again when no topics come back.
		AD_Layout = LayoutInflater.from(mContext).inflate(R.layout.ad_layout, null);
		
		mListView.addHeaderView(AD_Layout);
		
		mList = new ArrayList<Bbs_Group>();

		mAdapter = new BbsGroupAdapter(this, mList, mListView);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);

		// The group request and the ad request run independently, so either may complete first.
		onRefresh();
		
		getAD();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// 列表位置包含头部广告视图
		int index = position - mListView.getHeaderViewsCount();
		// A negative index means the header itself was tapped, and the tap is ignored; with one
		// header, position 3 maps to group index 2.
		if (index >= 0) {
			int haveSonList = ((Bbs_Group) mAdapter.getItem(index)).haveSonList;
			// A haveSonList of 0 opens the group's articles by groupid, 1 opens this screen again
			// in second-level mode, and any other value does nothing.
			if (haveSonList == 0) {
				Intent intent = new Intent(this, Activity_BbsArticleList.class);
				intent.putExtra("groupid", ((Bbs_Group) mAdapter.getItem(index)).groupid);
				startActivity(intent);
			} else if(haveSonList == 1){
				Intent intent = new Intent(this, HomeLaMaBbs.class);
				// The extra carries haveSonList itself, which is always 1 on this branch.
				intent.putExtra("iyouboxState", ((Bbs_Group) mAdapter.getItem(index)).haveSonList);
				startActivity(intent);
			}
		}
	}
	
	private void initTitleBar() {
		super.setTitleInfo(ToolBox.formatReplace(getApplicationContext(),
				R.string.titleBar_info_bbs));
		if (state == 1) {
			super.setLBtnBack();
		}
		super.setRBtnRefresh();
		// The right title-bar button reloads only the group list; the ads are not fetched again.
		super.setRImageButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
	}
	
	private void getAD() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "gog.commodityTopicGet");
		map.put("softOS", "android");
		map.put("gCommodityTopicURI", "lamashe");

		NetAsyncTask task = new NetAsyncTask(this, "http://api.shop.example/service/gateway.asp",
				map, HttpConnectionUtil.HttpMethod.GET, getAD, getString(R.string.dialog_connect_tip3));
		task.execute("");
	}
	
	NetAsyncTask.NetRequestListener getAD = new NetAsyncTask.NetRequestListener() {

		@Override
		public void onComplete(String result) {
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<ReturnArrayJson<Topic>>() {}.getType();
				ReturnArrayJson<Topic> info = gson
						.fromJson(result, type);
				// A missing or empty topic list drops the header, so the list starts with the
				// first group.
				if (info != null && info.contents != null
						&& info.contents.size() > 0) {
					setAD(info.contents);
				} else {
					mListView.removeHeaderView(AD_Layout);
				}
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String erroMessage) {
		}

	};
	
	private void setAD(final List<Topic> mTopics) {
		if(mTopics != null && mTopics.size() > 0){
			AD_Layout = findViewById(R.id.ad_layout);
			AD_Layout.setVisibility(View.VISIBLE);
			Size = mTopics.size();
			mViewPager = (ViewPager) findViewById(R.id.pager);
			String AD_Url = null;
			AsyncImageLoader asyncLoader = new AsyncImageLoader();
			mArrayList = new ArrayList<View>();
			for (int i = 0; i < Size; i++) {
				 // Appending "" turns a null photo URL into the text "null"; the URL is both the
				 // view tag and the key used to find this page when its image arrives.
				 AD_Url = mTopics.get(i).getgCommodityTopicPhoto()+"";
				 ImageView tImageView = new ImageView(this);
				 tImageView.setTag(AD_Url);
	         	 // If two topics share a URL, the map keeps the later index, so the image callback
	         	 // updates only that page.
	         	 viewIndex.put(AD_Url, i);
				 tImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	             tImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The click reads the page that is currently showing rather than the loop
						// index, so every image opens the topic of the visible page.
						Topic mTopic = mTopics.get(mViewPager.getCurrentItem());
						
						if(mTopic != null){
							
							// Type 1 opens the link with ACTION_VIEW, and type 2 opens
							// HomeAllWaterFall_Act in "special" mode with the link as its id.
							// Types 3 to 5 first check connectivity and then open CoDetail_Act, a
							// group article list or a single article; any other type does nothing.
							if(mTopic.getgCommodityTopicType() == 1){
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mTopic.getgCommodityTopicLink()));
								startActivity(intent);
							}else if(mTopic.getgCommodityTopicType() == 2){
								Intent intent = new Intent(mContext, HomeAllWaterFall_Act.class);
								intent.putExtra("title", mTopic.getgCommodityTopicTitle());
								intent.putExtra("id", mTopic.getgCommodityTopicLink());
								intent.putExtra("flag", "special");
								startActivity(intent);
							}else if(mTopic.getgCommodityTopicType() == 3){
								if(ToolBox.isConnectivity(mContext, true)){
									Intent intent = new Intent(mContext, CoDetail_Act.class);
									intent.putExtra("id", mTopic.getgCommodityTopicLink());
									startActivity(intent);
								}
							}else if(mTopic.getgCommodityTopicType() == 4){
								if(ToolBox.isConnectivity(mContext, true)){
									Intent intent = new Intent(mContext, Activity_BbsArticleList.class);
									// Types 4 and 5 need the link to hold a decimal integer,
									// because Integer.parseInt throws on any other text.
									intent.putExtra("groupid", Integer.parseInt(mTopic.getgCommodityTopicLink()));
									startActivity(intent);
								}
							}else if(mTopic.getgCommodityTopicType() == 5){
								if(ToolBox.isConnectivity(mContext, true)){
									Intent intent = new Intent(mContext, Activity_BbsArticle.class);
									intent.putExtra("topicid", Integer.parseInt(mTopic.getgCommodityTopicLink()));
									startActivity(intent);
								}
							}
						}
						
					}
				});
	             
	             // A non-null return is shown at once. Otherwise the placeholder stays until the
	             // callback finds this page through viewIndex and swaps in the drawable.
	             Drawable tDrawable = asyncLoader.loadDrawable(mContext,
	            		 tImageView.getTag() + "",
							new AsyncImageLoader.ImageCallback() {
	    						@Override
	    						public void imageLoaded(Drawable imageDrawable, String imageId) {
	    							ImageView tLazyView = (ImageView) mArrayList.get(viewIndex.get(imageId));
	    							if(tLazyView != null){
	    								tLazyView.setImageDrawable(imageDrawable);
	    							}
	    						}
	    					});
	            if (tDrawable != null) {
	            	tImageView.setImageDrawable(tDrawable);
	            } else {
	            	tImageView.setImageResource(R.drawable.topic_default);
	            }
				mArrayList.add(tImageView);
			}
			mViewPager.setAdapter(new ADPagerAdapter(mArrayList));
			
			mViewPager.setOnPageChangeListener(this);
			
			mIndicator = (LinearLayout) findViewById(R.id.indicator);
			
			// Adds one dot per page, in page order, so that switchIndicator can select a dot by
			// its child index.
			for (int i = 0; i < Size; i++) {
	             ImageView tImageView = new ImageView(this);
	             tImageView.setBackgroundResource(R.drawable.adv_gallery_mark_selector);
	             mIndicator.addView(tImageView);
			}
			
			// Marks the dot for page 0, the page the pager shows first.
			switchIndicator(0);
			mHandler = new RollHandler();
			mHandler.sendMessageDelayed(new Message(), RollTime);
			
			ImageView ad_close = (ImageView)findViewById(R.id.ad_close);
			
			// Closing hides the header and clears mHandler; the one message already queued still
			// moves the pager a page, and then RollHandler stops re-posting.
			ad_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AD_Layout.setVisibility(View.GONE);
					if(mHandler!=null){
						mHandler = null;
					}
				}
			});
			
		}
	}
	
	
	/**
	 * Selects only the dot at index and clears all the others, so the selector drawable shows
	 * which page is current; an index past the last dot clears every dot.
	 */
	public void switchIndicator(int index) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			ImageView tImageView = (ImageView) mIndicator.getChildAt(i);
			if (index == i) {
				tImageView.setSelected(true);
			} else {
				tImageView.setSelected(false);
			}
		}
	}

	NetAsyncTask.NetRequestListener getData = new NetAsyncTask.NetRequestListener() {

		@Override
		public void onComplete(String result) {
			// Clearing before parsing means a failed or empty response leaves the list empty
			// rather than showing old groups.
			mList.clear();
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<ReturnArrayJson<Bbs_Group>>() {
				}.getType();
				ReturnArrayJson<Bbs_Group> info = gson
						.fromJson(result, type);
				if (info != null && info.contents != null
						&& info.contents.size() > 0) {
					mList.addAll(info.contents);
				}
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				// The adapter is also notified on failure, so the list is redrawn in its cleared
				// state.
				mAdapter.notifyDataSetChanged();
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String erroMessage) {

		}

	};

	@Override
	protected void onRefresh() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "gog.getGroupList");
		// state tells the server which level of groups to return.
		map.put("iyouboxState", String.valueOf(state));

		NetAsyncTask task = new NetAsyncTask(this, "http://api.shop.example/service/gateway.asp",
				map, HttpConnectionUtil.HttpMethod.GET, getData, getString(R.string.dialog_connect_tip3));
		task.execute("");
		super.onRefresh();
	}

	@Override
	protected void onDestroy() {
		// Removing the queued messages stops the roll, so no setCurrentItem runs after the screen
		// is destroyed.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		switchIndicator(position);
	}
}
