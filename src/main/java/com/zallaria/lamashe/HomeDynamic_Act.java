/*
 * Shows the signed-in user's three paged lists: activity feed, notifications and private messages,
 * with one visible at a time. The three buttons pick a tab through switchButton. If the tab's list
 * is empty it asks on_Refresh for page 0; otherwise on_Change only swaps which list is visible.
 * on_Refresh sends an asynchronous GET, and the matching listener parses the reply with Gson,
 * appends it to the list the adapter shares and, when a full page arrives, installs a scroll
 * listener that requests the next page. Each list keeps its own page counter and has-more flag,
 * and onCreate and onResume gate everything on the stored login.
 */
package com.zallaria.lamashe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import com.custom.ui.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.adapter.DMessageAdapter;
import com.zallaria.adapter.DPrivateMessageAdapter;
import com.zallaria.adapter.DynamicAdapter;
import com.zallaria.object.Dynamic;
import com.zallaria.object.Iyou_Message;
import com.zallaria.object.Iyou_PrivateMessage;
import com.zallaria.object.ReturnArrayJson;
import com.util.DialogUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;
import com.util.http.HttpConnectionUtil;
import com.util.http.NetAsyncTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态，通知，私信
 */
public class HomeDynamic_Act extends BaseTitleBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Index 0 is the feed, 1 notifications and 2 private messages; on_Refresh and on_Change use
	 * the same indices.
	 */
	private Button[] switchButton = new Button[3];// 列表切换按钮

	private MyListView listView_dynamic; // 动态
	private MyListView listView_notifi; // 通知
	private MyListView listView_privatemsg;// 私信列表

	private DynamicAdapter adapter_dynamic; // 动态适配器
	private DMessageAdapter adapter_notifi; // 通知适配器
	private DPrivateMessageAdapter adapter_privatemsg; // 私信适配器

	private List<Dynamic> dynamics; // 动态集合
	private List<Iyou_Message> notifis; // 通知集合
	private List<Iyou_PrivateMessage> privatemsgs; // 私信集合

	/**
	 * Set by the response listeners: true when the last page held PAGESIZE or more items. The
	 * scroll listeners check it before asking for another page.
	 */
	private boolean isMore_A = true, isMore_B = true, isMore_C = true; // 是否可以加载更多
	/**
	 * Next page number to send. on_Refresh sends the current value and then increments it, and a
	 * refresh first resets it to 0. After a reset the first request sends pageNum 0 and PAGE_A
	 * becomes 1, so the next load-more sends 1.
	 */
	private int PAGE_A = 1, PAGE_B = 1, PAGE_C = 1; // 动态、通知、私信列表集合页码
	/**
	 * Also the full-page threshold: a reply shorter than this marks the list as having no more
	 * pages.
	 */
	private int PAGESIZE = 20; // 列表每页加载数量

	/**
	 * Sent as gogID with every request; stays empty until a login has been confirmed.
	 */
	private String userid = ""; // 用户ID
	/**
	 * In onResume, the first resume while logged out only sets this, because onCreate has already
	 * shown the dialog. Later logged-out resumes show the dialog again. Once the user is logged
	 * in, a true flag triggers a feed load.
	 */
	private boolean isDisplay = false; // 登录提示框是否已经弹出
 
	/**
	 * Does nothing when the tab is already selected, so tapping the active tab neither reloads nor
	 * resets paging. Cached items and page numbers survive tab switches.
	 */
	private void switchButton(int index) {
		if (!switchButton[index].isSelected()) {
			for (int i = 0; i < switchButton.length; i++) { // 排他
				if (i == index) {
					switchButton[i].setSelected(true);
				} else {
					switchButton[i].setSelected(false);
				}
			}

			if (index == 0) {
				if (dynamics.size() <= 0) {
					// The response listener makes this list visible, so no on_Change call is
					// needed on this path.
					on_Refresh(index, false);
				} else {
					on_Change(index);
				}
			} else if (index == 1) {
				if (notifis.size() <= 0) {
					on_Refresh(index, false);
				} else {
					on_Change(index);
				}
			} else if (index == 2) {
				if (privatemsgs.size() <= 0) {
					on_Refresh(index, false);
				} else {
					on_Change(index);
				}
			}
		}
	}

	@Override
	protected void initView() {
		// Must run before findViewById, or every lookup below returns null.
		setContentView(R.layout.home_dynamic_act);

		switchButton[0] = (Button) findViewById(R.id.btn_dynamic); // 动态
		switchButton[1] = (Button) findViewById(R.id.btn_notifi); // 通知
		switchButton[2] = (Button) findViewById(R.id.btn_msg); // 私信

		listView_dynamic = (MyListView) findViewById(R.id.listView_dynamic);
		listView_dynamic.setOnItemClickListener(this); // 设置列表点击事件
		listView_dynamic.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh reloads from page 0, dropping the loaded items.
				on_Refresh(0, false); // 动态刷新
			}
		});

		listView_notifi = (MyListView) findViewById(R.id.listView_notifi);
		listView_notifi.setOnItemClickListener(this); // 设置列表点击事件
		listView_notifi.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				on_Refresh(1, false); // 通知刷新
			}
		});

		listView_privatemsg = (MyListView) findViewById(R.id.listView_privatemsg);
		listView_privatemsg.setOnItemClickListener(this); // 设置列表点击事件
		listView_privatemsg.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				on_Refresh(2, false); // 私信刷新
			}
		});

		// Each adapter keeps this same list instance; the listeners change it in place and call
		// notifyDataSetChanged, so these fields must not be reassigned later.
		dynamics = new ArrayList<Dynamic>();
		adapter_dynamic = new DynamicAdapter(mContext, dynamics, listView_dynamic);
		listView_dynamic.setAdapter(adapter_dynamic);

		notifis = new ArrayList<Iyou_Message>();
		adapter_notifi = new DMessageAdapter(mContext, notifis,listView_notifi);
		listView_notifi.setAdapter(adapter_notifi);

		privatemsgs = new ArrayList<Iyou_PrivateMessage>();
		adapter_privatemsg = new DPrivateMessageAdapter(mContext, privatemsgs,listView_privatemsg);
		listView_privatemsg.setAdapter(adapter_privatemsg);

		super.initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dynamic:
			switchButton(0); // 动态
			break;
		case R.id.btn_notifi:
			switchButton(1); // 通知
			break;
		case R.id.btn_msg:
			switchButton(2); // 私信
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The buttons must exist before the login branch attaches listeners or calls switchButton.
		initView();
		
		// Tab clicks are wired only for a logged-in user; otherwise onResume wires them after a
		// later login.
		if (new PreferencesUtil(mContext).checkUser()) {
			switchButton[0].setOnClickListener(this); // 动态
			switchButton[1].setOnClickListener(this); // 通知
			switchButton[2].setOnClickListener(this); // 私信

			userid = new PreferencesUtil(mContext).getAccount(); // 获取用户ID
			switchButton(0); // 显示我的动态

		} else {
			DialogUtil.LoginGuide_Dialog(mContext, MainTabAct._tabHost); // 请先登录
		}
	}
 
	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.listView_dynamic: // 动态
			// The click position counts header views, such as the pull-to-refresh header. With one
			// header, tapping row 3 maps to dynamics index 2.
			position -= listView_dynamic.getHeaderViewsCount();
			ToolBox.Log(TAG, dynamics.get(position).feedtype);
			// Only "topic" and "friend" items open a screen; other feed types are ignored. topicid
			// is a string, and a non-numeric value makes parseInt throw NumberFormatException.
			if ("topic".equals(dynamics.get(position).feedtype)) { // 打开帖子
				Intent intent = new Intent(this, Activity_BbsArticle.class);
				intent.putExtra("topicid", Integer
						.parseInt(((Dynamic) adapter_dynamic.getItem(position)).topicid));
				startActivity(intent);
			} else if ("friend".equals(dynamics.get(position).feedtype)) { // 打开个人空间
				Intent intent = new Intent(mContext, Activity_UserCenter.class);
				intent.putExtra("gogID", dynamics.get(position).gogID);
				mContext.startActivity(intent);
			}
			break;
		case R.id.listView_notifi: // 通知
			position -= listView_notifi.getHeaderViewsCount();
			// Two separate checks on messageType: "group" opens the group's article list and
			// "topic" opens the article; any other type does nothing.
			if ("group".equals(notifis.get(position).messageType)) { // 小组
				Intent intent = new Intent(this, Activity_BbsArticleList.class);
				intent.putExtra("groupid", ((Iyou_Message) adapter_notifi.getItem(position)).groupid);
				startActivity(intent);
			}
			if ("topic".equals(notifis.get(position).messageType)) { // 帖子
				Intent intent = new Intent(this, Activity_BbsArticle.class);
				intent.putExtra("topicid", Integer
						.parseInt(((Iyou_Message) adapter_notifi.getItem(position)).topicid));
				startActivity(intent);
			}
			break;
		case R.id.listView_privatemsg: // 私信
			position -= listView_privatemsg.getHeaderViewsCount();

			// Opens the conversation, passing both the message ID and the other user's ID.
			Intent intent_privatemsg = new Intent(this,Activity_MessageDetail.class);
			intent_privatemsg.putExtra("gMsgID",privatemsgs.get(position).gMsgID); // 私信ID
			intent_privatemsg.putExtra("toGogID",privatemsgs.get(position).gogID); // 用户ID
			startActivity(intent_privatemsg);
			break;
		}
	}

	@Override
	protected void onResume() {
		if (!new PreferencesUtil(mContext).checkUser()) { // 用户是否登录
			if (isDisplay) {
				DialogUtil.LoginGuide_Dialog(mContext, MainTabAct._tabHost); // 显示登录提示对话框
			} else {
				isDisplay = true; // 已显示登录提示框
			}
		} else {
			// A true flag means an earlier resume saw the user logged out, so the feed is loaded
			// now. switchButton(0) loads only if the feed tab is not already selected.
			if (isDisplay) {
				userid = new PreferencesUtil(mContext).getAccount(); // 获取用户ID
				switchButton(0); // 显示我的动态
			}

			// Runs on every logged-in resume; setting the same listener again just replaces it.
			switchButton[0].setOnClickListener(this); // 动态
			switchButton[1].setOnClickListener(this); // 通知
			switchButton[2].setOnClickListener(this); // 私信
		}
		super.onResume();
	}

	/**
	 * 列表切换
	 */
	public void on_Change(int index) {
		// Changes visibility only; no data is fetched or cleared.
		switch (index) {
		case 0: // 动态
			listView_dynamic.setVisibility(View.VISIBLE);
			listView_notifi.setVisibility(View.GONE);
			listView_privatemsg.setVisibility(View.GONE);
			break;
		case 1: // 通知
			listView_notifi.setVisibility(View.VISIBLE);
			listView_dynamic.setVisibility(View.GONE);
			listView_privatemsg.setVisibility(View.GONE);
			break;
		case 2: // 私信
			listView_privatemsg.setVisibility(View.VISIBLE);
			listView_notifi.setVisibility(View.GONE);
			listView_dynamic.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 刷新数据
	 */
	public void on_Refresh(final int tag, boolean isLoad) {
		// tag picks the list. isLoad false clears the list and restarts at page 0, while true
		// appends the next page. Results arrive later in getDynamic, getNotifi or getPrivateMsg.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("gogID", userid); // 用户ID

		switch (tag) {
		case 0: // 动态列表
			if (!isLoad) { // 首次加载或刷新
				dynamics.clear(); // 清空集合
				PAGE_A = 0;
			}
			paramsMap.put("method", "gog.getDynamic");
			// The post-increment sends the current page and advances the counter before the reply
			// arrives.
			paramsMap.put("pageNum", String.valueOf(PAGE_A++)); // 加载页码
			paramsMap.put("pageSize", String.valueOf(PAGESIZE)); // 加载条数
			new NetAsyncTask(mContext, "http://api.service.example/app/service.asp", paramsMap,
					HttpConnectionUtil.HttpMethod.GET, getDynamic, getString(R.string.dialog_connect_tip3)).execute("");
			break;
		case 1: // 通知
			if (!isLoad) { // 首次加载或刷新
				notifis.clear(); // 清空集合
				PAGE_B = 0;
			}
			paramsMap.put("method", "gog.getUserMessage");
			paramsMap.put("pageNum", String.valueOf(PAGE_B++)); // 加载页码
			paramsMap.put("pageSize", String.valueOf(PAGESIZE)); // 加载条数
			new NetAsyncTask(mContext, "http://api.service.example/app/service.asp", paramsMap,
					HttpConnectionUtil.HttpMethod.GET, getNotifi, getString(R.string.dialog_connect_tip3)).execute("");
			break;
		case 2: // 私信
			if (!isLoad) { // 首次加载或刷新
				privatemsgs.clear();
				PAGE_C = 0;
			}
			paramsMap.put("method", "gog.getUserMsgList");
			paramsMap.put("pageNum", String.valueOf(PAGE_C++)); // 加载页码
			paramsMap.put("pageSize", String.valueOf(PAGESIZE)); // 加载条数
			new NetAsyncTask(mContext, "http://api.service.example/app/service.asp", paramsMap,
					HttpConnectionUtil.HttpMethod.GET, getPrivateMsg, getString(R.string.dialog_connect_tip3)).execute("");
			break;
		}
	}

	/*
	 * 动态
	 */
	NetAsyncTask.NetRequestListener getDynamic = new NetAsyncTask.NetRequestListener() {
		@Override
		public void onError(String error) {
			// Stops the pull-to-refresh indicator on both failure and success.
			listView_dynamic.onRefreshComplete();
			ToolBox.showToast(mContext, getString(R.string.toast_error));
		}

		@Override
		public void onComplete(String json) {
			listView_dynamic.onRefreshComplete();
			// Shows this list and hides the others, as on_Change(0) does.
			listView_dynamic.setVisibility(View.VISIBLE);
			listView_notifi.setVisibility(View.GONE);
			listView_privatemsg.setVisibility(View.GONE);

			ReturnArrayJson arrayJson = null;
			try {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic argument, so Gson builds
				// Dynamic elements for contents.
				Type type = new TypeToken<ReturnArrayJson<Dynamic>>() {
				}.getType();
				arrayJson = gson.fromJson(json, type);

				// "1000" is the only ReturnID treated as success. A null parse result or null
				// contents throws NullPointerException, which the catch below turns into the error
				// toast.
				if ("1000".equals(arrayJson.ReturnID)) { // 返回成功
					// A full page means more may follow. A reply of 20 items keeps loading on; one
					// of 15 sets isMore_A false, and any listener already installed then does
					// nothing.
					if (arrayJson.contents.size() >= PAGESIZE) {
						isMore_A = true;
						// Installed again after each full page, replacing the previous one. It
						// fires only when scrolling stops with the adapter's last row visible.
						listView_dynamic.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(
									AbsListView arg0, int scrollState) {
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
										&& isMore_A
										&& arg0.getLastVisiblePosition() == arg0
												.getCount() - 1) {
									on_Refresh(0, true);
								}
							}

							@Override
							public void onScroll(AbsListView arg0,
									int arg1, int arg2, int arg3) {
							}
						});
					} else {
						isMore_A = false;
					}
					// New items are appended after the pages already shown; a refresh has already
					// cleared the list.
					dynamics.addAll(arrayJson.contents);
					adapter_dynamic.notifyDataSetChanged();
				} else { // 返回错误
					ToolBox.showToast(mContext, getString(R.string.toast_error));
				}
			} catch (Exception e) {
				ToolBox.showToast(mContext, getString(R.string.toast_error));
			}
		}
	};

	/*
	 * 通知
	 */
	NetAsyncTask.NetRequestListener getNotifi = new NetAsyncTask.NetRequestListener() {
		@Override
		public void onError(String error) {
			// Same flow as the feed listener, applied to the notification list and its own flag.
			listView_notifi.onRefreshComplete();
			ToolBox.showToast(mContext, getString(R.string.toast_error));
		}

		@Override
		public void onComplete(String json) {
			listView_notifi.onRefreshComplete();
			listView_notifi.setVisibility(View.VISIBLE);
			listView_dynamic.setVisibility(View.GONE);
			listView_privatemsg.setVisibility(View.GONE);

			ReturnArrayJson arrayJson = null;
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<ReturnArrayJson<Iyou_Message>>() {
				}.getType();
				arrayJson = gson.fromJson(json, type);

				// Same success code and full-page rule as the feed; isMore_B controls load-more
				// for notifications.
				if ("1000".equals(arrayJson.ReturnID)) { // 返回成功
					if (arrayJson.contents.size() >= PAGESIZE) {
						isMore_B = true;
						listView_notifi.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(
									AbsListView arg0, int scrollState) {
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
										&& isMore_B
										&& arg0.getLastVisiblePosition() == arg0
												.getCount() - 1) {
									on_Refresh(1, true);
								}
							}

							@Override
							public void onScroll(AbsListView arg0,
									int arg1, int arg2, int arg3) {
							}
						});
					} else {
						isMore_B = false;
					}
					// Appended to the list shared with adapter_notifi, then redrawn.
					notifis.addAll(arrayJson.contents);
					adapter_notifi.notifyDataSetChanged();
				} else { // 返回错误
					ToolBox.showToast(mContext, getString(R.string.toast_error));
				}
			} catch (Exception e) {
				ToolBox.showToast(mContext, getString(R.string.toast_error));
			}
		}
	};

	/*
	 * 私信
	 */
	NetAsyncTask.NetRequestListener getPrivateMsg = new NetAsyncTask.NetRequestListener() {
		@Override
		public void onError(String error) {
			// Same flow again, for private messages with isMore_C.
			listView_privatemsg.onRefreshComplete();
			ToolBox.showToast(mContext, getString(R.string.toast_error));
		}

		@Override
		public void onComplete(String json) {
			listView_privatemsg.onRefreshComplete();
			listView_privatemsg.setVisibility(View.VISIBLE);
			listView_notifi.setVisibility(View.GONE);
			listView_dynamic.setVisibility(View.GONE);

			ReturnArrayJson arrayJson = null;
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<ReturnArrayJson<Iyou_PrivateMessage>>() {
				}.getType();
				arrayJson = gson.fromJson(json, type);

				if ("1000".equals(arrayJson.ReturnID)) { // 返回成功
					if (arrayJson.contents.size() >= PAGESIZE) {
						isMore_C = true;
						listView_privatemsg
								.setOnScrollListener(new AbsListView.OnScrollListener() {
									@Override
									public void onScrollStateChanged(
											AbsListView arg0, int scrollState) {
										if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
												&& isMore_C
												&& arg0.getLastVisiblePosition() == arg0
														.getCount() - 1) {
											on_Refresh(2, true);
										}
									}

									@Override
									public void onScroll(AbsListView arg0,
											int arg1, int arg2, int arg3) {
									}
								});
					} else {
						isMore_C = false;
					}

					// Appended to the list shared with adapter_privatemsg, then redrawn.
					privatemsgs.addAll(arrayJson.contents);
					adapter_privatemsg.notifyDataSetChanged();
				} else { // 返回错误
					ToolBox.showToast(mContext, getString(R.string.toast_error));
				}
			} catch (Exception e) {
				// Unlike the other two listeners, this one appends the exception text to the
				// toast.
				ToolBox.showToast(mContext, getString(R.string.toast_error)+e.toString());
			}
		}
	};

}
