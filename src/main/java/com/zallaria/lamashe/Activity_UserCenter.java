/*
 * Shows a user's profile header and a paged list of their topics, all fetched through
 * "gog.getUserCenter". Each page response rewrites the header and appends its topics, and a full
 * page installs a scroll listener that requests the next page once the list's end is reached. The
 * follow button flips FollowState through "gog.addUserGuanzhu", and the button tags carry the
 * profile's gogID into onClick. Messaging and following require a signed-in user, and a user's own
 * profile hides both buttons.
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.adapter.UserCenter_TopicAdapter;
import com.zallaria.object.ReturnArrayJson;
import com.zallaria.object.UserCenter;
import com.zallaria.object.UserCenter_Topic;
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
 * 用户属性及关注/粉丝
 */
public class Activity_UserCenter extends BaseTitleBarActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener {

	private PreferencesUtil pUtil;

	private ImageView groupicon;
	private TextView groupname;
	private TextView countDynamic;
	private TextView countFans;
	private TextView countGuanzhu;
	private TextView countBaobei;

	private Button messageButton;
	// 关注状态0未关注，1已关注
	private int FollowState = -1;
	private Button followButton;

	private UserCenter_TopicAdapter mAdapter;
	private ListView mListView;
	private ArrayList<UserCenter_Topic> mList;

	/**
	 * Cleared when a page returns fewer than PAGESIZE topics, which stops the scroll listener from
	 * loading more.
	 */
	private boolean isMore = true;
	/**
	 * Next page number to request; onRefresh posts the current value and then increments it, so
	 * calls send 1, 2, 3 and so on.
	 */
	private int PAGE = 1;
	private int PAGESIZE = 20;

	@Override
	protected void initBaseTileBarView() {
		super.initBaseTileBarView();
		setLBtnBack();
	}

	@Override
	protected void initView() {
		pUtil = new PreferencesUtil(mContext);
		setContentView(R.layout.view_usercenter);
		initBaseTileBarView();

		groupicon = (ImageView) findViewById(R.id.groupicon);
		groupname = (TextView) findViewById(R.id.groupname);

		countDynamic = (TextView) findViewById(R.id.countDynamic);
		countFans = (TextView) findViewById(R.id.countFans);
		countGuanzhu = (TextView) findViewById(R.id.countGuanzhu);
		countBaobei = (TextView) findViewById(R.id.countBaobei);

		findViewById(R.id.dynamic).setOnClickListener(this);
		findViewById(R.id.Fans).setOnClickListener(this);
		findViewById(R.id.guanzhu).setOnClickListener(this);
		findViewById(R.id.baobei).setOnClickListener(this);

		followButton = (Button) findViewById(R.id.follow);
		messageButton = (Button) findViewById(R.id.message);

		mList = new ArrayList<UserCenter_Topic>();
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new UserCenter_TopicAdapter(mContext, mList,mListView);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);

		super.initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this, Activity_BbsArticle.class);
		// Opens the topic at the tapped position by its topicid.
		intent.putExtra("topicid",((UserCenter_Topic)mAdapter.getItem(position)).topicid);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		onRefresh();
	}

	@Override
	protected void onRefresh() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "gog.getUserCenter");
		map.put("gogID", getIntent().getStringExtra("gogID"));
		// Sends the viewer's account with the profile id, which is how the response can report
		// isGaunzhu for this pair of users.
		map.put("mygogID", new PreferencesUtil(mContext).getAccount());
		map.put("pageNum", String.valueOf(PAGE++));
		map.put("pageSize", String.valueOf(PAGESIZE));
		new NetAsyncTask(mContext, "http://api.service.example/app/api.asp", map, HttpConnectionUtil.HttpMethod.GET,
				getData, getString(R.string.dialog_connect_tip3))
				.execute("");
		super.onRefresh();
	}

	NetAsyncTask.NetRequestListener getData = new NetAsyncTask.NetRequestListener() {

		@Override
		public void onError(String result) {

		}

		@Override
		public void onComplete(String result) {
			ReturnArrayJson<UserCenter> returnInfo = null;
			List<UserCenter_Topic> mData = null;
			try {
				returnInfo = new Gson().fromJson(result,
						new TypeToken<ReturnArrayJson<UserCenter>>() {
						}.getType());
				if (returnInfo == null)
					return;
				// A missing or empty contents list throws here and is swallowed, so a bad response
				// leaves the screen unchanged.
				mData = returnInfo.contents.get(0).topics;
			} catch (Exception e) {
				return;
			}

			try {
				if (mData != null) {
					// A full page means there may be more: 20 topics keep isMore true, while 13
					// mark the last page. Each full page sets a new scroll listener, replacing the
					// previous one.
					if (returnInfo.contents.get(0).topics.size() >= PAGESIZE) {
						isMore = true;
						// 添加列表滑行监听器
						mListView
								.setOnScrollListener(new AbsListView.OnScrollListener() {

									@Override
									public void onScrollStateChanged(
											AbsListView view, int scrollState) {

										// Loads the next page only when scrolling stops with the
										// last row visible; for example, with 20 rows loaded, that
										// means last visible position 19.
										if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
												&& isMore
												&& view.getLastVisiblePosition() == view
														.getCount() - 1) {
											onRefresh();
										}

									}

									@Override
									public void onScroll(AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {

									}

								});
					} else {
						isMore = false;
					}
					// Runs for every page, so the header is refreshed each time and this page's
					// topics are appended to mList.
					setView(returnInfo.contents.get(0));
				}

			} catch (Exception e) {
			}

		}

	};

	NetAsyncTask.NetRequestListener userGuanzhu = new NetAsyncTask.NetRequestListener() {

		@Override
		public void onError(String result) {

		}

		@Override
		public void onComplete(String result) {
			try {
				ReturnArrayJson<UserCenter> returnInfo = new Gson().fromJson(
						result, new TypeToken<ReturnArrayJson<UserCenter>>() {
						}.getType());
				if ("1000".equals(returnInfo.ReturnID)) {
					// On success, the state flips from 0 to 1; 1 or the initial -1 becomes 0,
					// matching the gAction just sent.
					if(FollowState==0){
						FollowState = 1;
						changeFollowButton(FollowState);
					}else{
						FollowState = 0;
						changeFollowButton(FollowState);
					}
					ToolBox.showToast(mContext, getString(R.string.hint_action_done));
				}
			} catch (Exception e) {
			}

		}

	};

	/**
	 * Also stores the value in the field, so setView and the toggle both keep FollowState in step
	 * with the button. 0 shows the follow style; any other value shows the unfollow style. Padding
	 * is set after the background so the drawable's own padding does not replace it.
	 */
	private void changeFollowButton(int FollowState){
		this.FollowState = FollowState;
		if (FollowState == 0) {
			followButton.setBackgroundResource(R.drawable.default_btn_selector);
			followButton.setText("+关注");
			followButton.setPadding(5, 3, 5, 3);
		} else {
			followButton.setBackgroundResource(R.drawable.default_btn_sp_selector);
			followButton.setText("- 关注");
			followButton.setPadding(5, 3, 5, 3);
		}
	}

	private void setView(UserCenter mUserCenter) {
		Log.i(TAG, "mUserCenter.gogID:"+mUserCenter.gogID+"--"+pUtil.getAccount());
		// Viewing one's own profile hides the follow and message buttons and uses the own-profile
		// title.
		if(pUtil.getAccount().equals(mUserCenter.gogID)){
			setTitleInfo(R.string.titleBar_info_usercenter);
			followButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.GONE);
		}else{
			setTitleInfo(R.string.titleBar_info_usercenter_friend);
		}
		ToolBox.imageLoad((ViewGroup) groupicon.getParent(), groupicon,
				new AsyncImageLoader(), mUserCenter.userhead, this);
		groupname.setText(String.valueOf(mUserCenter.username));

		countDynamic.setText("动态\n" + mUserCenter.countDynamic);
		countFans.setText("粉丝\n" + mUserCenter.countFans);
		countGuanzhu.setText("关注\n" + mUserCenter.countGuanzhu);
		countBaobei.setText("宝贝\n" + mUserCenter.countBaobei);

		changeFollowButton(mUserCenter.isGaunzhu);
		// The profile's gogID is kept in the tags for onClick to read, and the listeners are
		// attached only once data has arrived.
		followButton.setTag(mUserCenter.gogID);
		followButton.setOnClickListener(this);
		messageButton.setTag(mUserCenter.gogID);
		messageButton.setOnClickListener(this);

		mList.addAll(mUserCenter.topics);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.message://留言
			if (new PreferencesUtil(mContext).checkUser()) {
				intent = new Intent(this,
						Activity_SendMessage.class);
				intent.putExtra("gogID", (String)messageButton.getTag());
				startActivity(intent);
			} else {
				DialogUtil.LoginGuide_Dialog(mContext,
						MainTabAct._tabHost);
			}
			break;
		case R.id.follow://关注
			if (new PreferencesUtil(mContext).checkUser()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("method", "gog.addUserGuanzhu");
				map.put("gogID", new PreferencesUtil(mContext).getAccount());
				map.put("friendID", (String)followButton.getTag());
				// gAction 1 asks to follow when not yet following; 0 asks to unfollow. userGuanzhu
				// then flips FollowState only if the server replies "1000".
				if (FollowState == 0) {
					map.put("gAction", String.valueOf(1));
				} else {
					map.put("gAction", String.valueOf(0));
				}
				new NetAsyncTask(this, "http://api.service.example/app/api.asp", map,
						HttpConnectionUtil.HttpMethod.GET, userGuanzhu,
						getString(R.string.dialog_connect_tip3)).execute("");
			} else {
				DialogUtil.LoginGuide_Dialog(mContext,
						MainTabAct._tabHost);
			}
			break;
			case R.id.dynamic://动态
				intent = new Intent(this,HomeDynamic_Act.class);
				// Mode value 2 is passed to HomeDynamic_Act together with both ids; the other
				// entries below open follower, following and favourite lists for the profile's
				// gogID.
				intent.putExtra("HomeDynamic", 2);
				intent.putExtra("gogID", getIntent().getStringExtra("gogID"));
				intent.putExtra("myGogID", new PreferencesUtil(mContext).getAccount());
				startActivity(intent);
				break;
			case R.id.Fans://粉丝
				intent = new Intent(this,Activity_Follow.class);
				intent.putExtra(Activity_Follow.MODE, Activity_Follow.MODE_Fans);
				intent.putExtra("gogID", getIntent().getStringExtra("gogID"));
				intent.putExtra("myGogID",new PreferencesUtil(mContext).getAccount());
				startActivity(intent);
				break;
			case R.id.guanzhu://关注
				intent = new Intent(this,Activity_Follow.class);
				intent.putExtra(Activity_Follow.MODE, Activity_Follow.MODE_Follow);
				intent.putExtra("gogID", getIntent().getStringExtra("gogID"));
				intent.putExtra("myGogID",new PreferencesUtil(mContext).getAccount());
				startActivity(intent);
				break;
			case R.id.baobei://宝贝
				intent = new Intent(this,HomeFav_Act.class);
				intent.putExtra("gogID", getIntent().getStringExtra("gogID"));
				startActivity(intent);
				break;
		}
	}
}
