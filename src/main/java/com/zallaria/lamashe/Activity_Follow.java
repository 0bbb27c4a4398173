/*
 * Shows a paged list of users in one of three modes, chosen by the MODE intent extra: nearby
 * users, followed users or fans. initView builds the ListView and an adapter over the shared
 * mFollows list and picks the server method. It then either fetches at once or first starts a
 * Baidu location client, whose callback stores the coordinates and then fetches. onRefresh sends a
 * GET for the next page, and getData appends the parsed Follows to mFollows. A full page arms a
 * scroll listener that calls onRefresh again at the last row; a short page clears isMore so the
 * listener stops loading. Tapping a row opens that user's center.
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.adapter.UserCenter_FollowAdapter;
import com.zallaria.object.Follows;
import com.zallaria.object.ReturnArrayJson;
import com.util.PreferencesUtil;
import com.util.ToolBox;
import com.util.http.HttpConnectionUtil;
import com.util.http.NetAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Activity_Follow extends BaseTitleBarActivity implements AdapterView.OnItemClickListener{

	/**
	 * Mode values are read from the MODE extra; when the extra is absent, initView falls back to
	 * MODE_Local.
	 */
	public static final int MODE_Local = 0;
	public static final int MODE_Follow = 1;
	public static final int MODE_Fans = 2;
	public static final String MODE = "MODE";
	private ArrayList<Follows> mFollows;
	private ListView mListView;
	private UserCenter_FollowAdapter mAdapter;
	/**
	 * Server method name sent with every page request; initView sets it before the first onRefresh
	 * can run.
	 */
	private String method = "";
	/**
	 * Coordinates stay empty strings until a location arrives; in follow and fans modes they
	 * remain empty but are still sent.
	 */
	private String Latitude = "";
	private String Longitude = "";
	/**
	 * Cleared once a page returns fewer than PAGESIZE items, which makes the scroll listener stop
	 * requesting pages.
	 */
	private boolean isMore = true;
	/**
	 * Next page number to request; onRefresh sends the current value and then increments it, so
	 * requests go 1, 2, 3 and it is never reset here.
	 */
	private int PAGE = 1;
	private int PAGESIZE = 20;

	/**
	 * Stores the coordinates as decimal strings and then triggers the first fetch; if reading the
	 * location throws, a failure toast is shown and nothing is loaded.
	 */
	private void commitLocation(BDLocation location) {
		try {
			Latitude = String.valueOf(location.getLatitude());
			Longitude = String.valueOf(location.getLongitude());
			onRefresh();
		} catch (Exception e) {
			ToolBox.showToast(mContext, "位置信息获取失败.");
		}
	}

	/**
	 * Parses each page into ReturnArrayJson<Follows> and, when contents is non-null, appends it to
	 * mFollows, the same list the adapter holds, then notifies the adapter; error callbacks and
	 * parse exceptions leave the list unchanged.
	 */
	NetAsyncTask.NetRequestListener getData = new NetAsyncTask.NetRequestListener() {
		
		@Override
		public void onError(String error) {
		}
		
		@Override
		public void onComplete(String result) {
			ToolBox.Log(TAG, result);
			try {
				ReturnArrayJson<Follows> json = new Gson().fromJson(
						result, new TypeToken<ReturnArrayJson<Follows>>() {
						}.getType());
				if (json != null && json.contents!=null) {
					// Example with PAGESIZE 20: a page of 20 keeps isMore true and installs a new
					// scroll listener that replaces the previous one; a page of 7 sets isMore
					// false.
					if (json.contents.size() >= PAGESIZE) {
						isMore = true;
						mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								//滚动静止且为加载更多状态
								if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isMore)
								{
									//最后可见条目为最后一个条目时加载下一页
									int last = view.getLastVisiblePosition();
									// Index of the final row; when the last visible position
									// equals it, the list has been scrolled to the bottom.
									int end = view.getCount() - 1;
									if(last == end)	
										onRefresh();
								}
							};
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
								
							};
						});
					}
					else
						isMore = false;
					mFollows.addAll(json.contents);
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Creates a location client bound to this activity and starts it; the result comes back
	 * through onReceiveLocation, where a null location only shows a toast and no fetch happens.
	 */
	private void startBDMap() {
		LocationClient mLocationClient  = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			public void onReceivePoi(BDLocation location) {
			}

			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					ToolBox.showToast(mContext, "位置信息获取失败.");
				} else {
					commitLocation(location);
				}
			}
		});
		mLocationClient.start();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.view_activity_follows);
		initBaseTileBarView();
		setLBtnBack();
		mListView = (ListView) findViewById(R.id.list);
		mFollows = new ArrayList<Follows>();
		mAdapter = new UserCenter_FollowAdapter(mContext,mFollows,mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Local mode defers the first fetch until startBDMap delivers a location; the other two
		// modes fetch immediately.
		switch (getIntent().getIntExtra(MODE, MODE_Local)) {
		case MODE_Local:
			setTitleInfo(R.string.titleBar_info_follow_local);
			method  = "gog.getLocalUser";
			startBDMap();
			break;
		case MODE_Follow:
			setTitleInfo(R.string.titleBar_info_follow);
			method  = "gog.getUserFollow";
			onRefresh();
			break;
		case MODE_Fans:
			setTitleInfo(R.string.titleBar_info_fans);
			method  = "gog.getUserFans";
			onRefresh();
			break;
		}
		super.initView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, Activity_UserCenter.class);
		// The adapter item is cast to Follows, and its gogID becomes the "gogID" extra of the user
		// center screen.
		intent.putExtra("gogID", ((Follows) mAdapter.getItem(position)).gogID);
		startActivity(intent);
	}

	@Override
	protected void onRefresh() {
		// Builds the query: gogID is the viewed user from the intent (String.valueOf turns a
		// missing extra into the text "null"), and myGogID is the stored account.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("method", method);
		paramsMap.put("gogID", String.valueOf(getIntent().getStringExtra("gogID")));
		paramsMap.put("myGogID", new PreferencesUtil(mContext).getAccount());
		paramsMap.put("userLatitude", Latitude);
		paramsMap.put("userLongitude", Longitude);
		// Post-increment: the first call sends pageNum 1 and leaves PAGE at 2 for the next
		// scroll-triggered call.
		paramsMap.put("pageNum", String.valueOf(PAGE++));
		paramsMap.put("pageSize", String.valueOf(PAGESIZE));
		NetAsyncTask mTask = new NetAsyncTask(this,
				"http://api.mallapp.example/api/gateway.asp", paramsMap, HttpConnectionUtil.HttpMethod.GET, getData,
				getString(R.string.dialog_connect_tip3));
		mTask.execute("");
		super.onRefresh();
	}
}
