/*
 * Shows Follows entries in item_follow_list rows with avatar, username plus optional distance, fan
 * and follow counts, and a follow toggle button. When the user is logged in, tapping the button
 * sends a GET request through NetAsyncTask with the account ID, the friend's ID and gAction 1 to
 * follow or 0 to unfollow. A response whose ReturnID is "1000" flips the item's isGaunzhu,
 * restyles the tapped button, refreshes the list and shows a toast. A logged-out user gets the
 * login guide on MainTabAct._tabHost instead.
 */
package com.zallaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.lamashe.MainTabAct;
import com.zallaria.lamashe.R;
import com.zallaria.object.Follows;
import com.zallaria.object.ReturnArrayJson;
import com.zallaria.object.UserCenter;
import com.util.AsyncImageLoader;
import com.util.DialogUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;
import com.util.http.HttpConnectionUtil;
import com.util.http.NetAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserCenter_FollowAdapter extends ArrayAdapter<Follows> {
	private Context mContext;
	private LayoutInflater mInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private ListView mListView;

	public UserCenter_FollowAdapter(Context context, ArrayList<Follows> data,
			ListView lv) {
		// Resource and text-view IDs are 0 because getView is overridden and inflates its own
		// layout.
		super(context, 0, 0, data);
		mInflater = LayoutInflater.from(context);
		// A fresh loader per adapter, passed to ToolBox.imageLoad together with the list view.
		mAsyncImageLoader = new AsyncImageLoader();
		mContext = context;
		mListView = lv;
	}

	class ViewHolder {
		public ImageView groupicon;
		public TextView username;
		public View followButton;
		public TextView countFans;
		public TextView countGuanzhu;
	}
	/**
	 * Change follow btn by status
	 * 
	 * @param isGaunzhu
	 * @param f
	 */
	private void changeFollowButton(int isGaunzhu, Button f) {
		f.setPadding(5, 3, 5, 3);
		// 0 means not followed and shows the add action; every other value counts as followed and
		// shows the remove action.
		if (isGaunzhu == 0) {
			f.setBackgroundResource(R.drawable.default_btn_selector);
			f.setText("+关注");
		} else {
			f.setBackgroundResource(R.drawable.default_btn_sp_selector);
			f.setText("-关注");
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_follow_list, null);
			holder.groupicon = (ImageView) convertView
					.findViewById(R.id.groupicon);
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			// Stored as a View but cast to Button wherever it is styled, so the layout's follow
			// view must be a Button.
			holder.followButton = (View) convertView.findViewById(R.id.follow);
			holder.followButton.setPadding(5, 3, 5, 3);
			holder.countFans = (TextView) convertView
					.findViewById(R.id.countFans);
			holder.countGuanzhu = (TextView) convertView
					.findViewById(R.id.countGuanzhu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured as final for the click listener; the network callback instead re-reads the item
		// by position when the response arrives.
		final Follows current = (Follows) this.getItem(position);

		ToolBox.imageLoad(mListView, holder.groupicon, mAsyncImageLoader,
				current.userhead, mContext, R.drawable.default_user);

		// With username "abc" and distance "1.2km" the text is "abc(1.2km)"; an empty distance
		// shows the name alone.
		if (ToolBox.isEmpty(current.distance)) {
			holder.username.setText(current.username);
		} else {
			holder.username.setText(current.username + "(" + current.distance + ")");
		}
		// Restyled on every bind because a recycled row still carries the previous item's button
		// look.
		changeFollowButton(((Follows) this.getItem(position)).isGaunzhu,
				(Button) holder.followButton);
		// The listener is replaced each bind so it refers to this row's current item and position.
		holder.followButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				if (new PreferencesUtil(mContext).checkUser()) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "gog.addUserGuanzhu");
					params.put("gogID", new PreferencesUtil(mContext)
							.getAccount());
					params.put("friendID", current.gogID);
					// The requested action is the opposite of the current state: 0 sends gAction
					// 1, any other value sends gAction 0.
					if (current.isGaunzhu == 0) { // follow
						params.put("gAction", String.valueOf(1));
					} else { // cancel follow
						params.put("gAction", String.valueOf(0));
					}
					NetAsyncTask mNetAsyncTask = new NetAsyncTask(
							mContext,
							"http://api.example/svc/main.asp",
							params,
							HttpConnectionUtil.HttpMethod.GET,
							new NetAsyncTask.NetRequestListener() {

								@Override
								public void onComplete(String result) {
									// Any parse or other exception is caught and ignored, and
									// onError is empty, so a failed request leaves the item and
									// button unchanged.
									try {
										Gson gson = new Gson();
										ReturnArrayJson returnJson = gson
												.fromJson(
														result,
														new TypeToken<ReturnArrayJson<UserCenter>>() {
														}.getType());
										// Only ReturnID "1000" is treated as success; the toggle
										// then reads the item at response time, so 0 becomes 1 and
										// the button turns to "-关注", or the reverse.
										if ("1000".equals(returnJson
												.ReturnID)) {
											if (((Follows) UserCenter_FollowAdapter.this
													.getItem(position)).isGaunzhu == 0) {
												((Follows) UserCenter_FollowAdapter.this
														.getItem(position)).isGaunzhu = 1;
												changeFollowButton(
														((Follows) UserCenter_FollowAdapter.this
																.getItem(position)).isGaunzhu,
														(Button) v);
											} else {
												((Follows) UserCenter_FollowAdapter.this
														.getItem(position)).isGaunzhu = 0;
												changeFollowButton(
														((Follows) UserCenter_FollowAdapter.this
																.getItem(position)).isGaunzhu,
														(Button) v);
											}
											notifyDataSetChanged(); // v may now show another row's user
											ToolBox.showToast(
													mContext,
													mContext.getString(R.string.hint_action_done));
										}
									} catch (Exception e) {
									}

								}

								@Override
								public void onError(String result) {
								}
							}, mContext.getString(R.string.dialog_connect_tip3));

					// The request runs in the background with an empty-string argument; the result
					// arrives in onComplete.
					mNetAsyncTask.execute("");
				} else {
					DialogUtil.LoginGuide_Dialog(mContext,
							MainTabAct._tabHost);
				}
			}
		});

		// Counts are shown as given by the item, with labels for fans and follows.
		holder.countFans.setText("粉丝: " + String.valueOf(current.countFans));
		holder.countGuanzhu.setText("关注:" + String.valueOf(current.countGuanzhu));
		return convertView;
	}

}
