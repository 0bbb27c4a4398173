/*
 * Drives the settings screen: it shows the signed-in account card, Sina Weibo binding state and
 * three swappable panels (home, notice, share to friends), and wires every row to its action.
 * Network and disk work runs on a shared cached thread pool, and results come back through two
 * main-thread Handlers that switch on arg1 codes, so worker code never touches views directly.
 * User info flows from the server (or from SharedPreferences-backed PreferencesUtil when offline)
 * into setUserInfo, which also persists it for later offline use. Panel switches always route
 * through showHome/show2Friends, which also reset the title bar buttons.
 */
package com.zallaria.lamashe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.ui.CustomDialog;
import com.custom.ui.waterfall.cache.DiskLruCache;
import com.zallaria.constants.Constants;
import com.zallaria.jsonbean.Update;
import com.zallaria.jsonbean.UserCard;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.util.AsyncImageLoader;
import com.util.DialogHttpTask;
import com.util.DialogUtil;
import com.util.FileUtils;
import com.util.HttpUtils;
import com.util.HttpUtils.HttpMethod;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description [页面-首页-设置]
 */
public class HomeSetup_Act extends BaseTitleBarActivity {

	/**
	 * Three stacked panels of which only one is shown at a time; showHome, show2Friends and
	 * showNotice set one VISIBLE and hide the others.
	 */
	LinearLayout setup_home, setup_notice, setup_friends, account_photoinfo;
	TextView friends_mail, friends_SMS, friends_weibo, repass, help, about, logout,
			suggestion, version, clearCache, sina, account_email, account_gogid,
			account_name, toFriends;
	ImageView account_photo;

	AsyncImageLoader _imageLoader = new AsyncImageLoader();
	/**
	 * Cached pool: threads are created on demand and idle ones reused, so cache clearing, user
	 * info loading, avatar download and version checks may run concurrently.
	 */
	ExecutorService _executerService = Executors.newCachedThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_setup_act);
		super.initBaseTileBarView();
		this.initView();
		this.initTitleBar();

		// Signed-in users get a server fetch, which shows the loading state and may fill the card
		// asynchronously; others just get the default avatar and an empty card.
		if (new PreferencesUtil(HomeSetup_Act.this).checkUser()) {
			this.initUserData();
		} else {
			this.initUnLoginData();
		}
		friends_weibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The app name is substituted into both format placeholders of the share text.
				String str = String.format(getResources().getString(R.string.share2friend2weibo_text), getResources().getString(R.string.app_name),
								getResources().getString(R.string.app_name));
				if (ToolBox.isConnectivity(HomeSetup_Act.this, true)) {
					// Only a bound account goes to the share screen with the prepared text;
					// otherwise the user is sent to the bind screen first with isBind set.
					if (new PreferencesUtil(HomeSetup_Act.this).checkSinaBind()) {
						Intent share2Weibo = new Intent(HomeSetup_Act.this,Share2Weibo_Act.class);
						share2Weibo.putExtra("titleInfo", str);
						share2Weibo.putExtra("is2friends", true);
						startActivity(share2Weibo);
					} else {
						Intent WeiBo = new Intent(HomeSetup_Act.this,WeiBo_Act.class);
						WeiBo.putExtra("isBind", true);
						startActivity(WeiBo);
					}
				}
			}
		});
		friends_SMS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				ToolBox.share2SMS(HomeSetup_Act.this, ToolBox.formatReplace(getApplicationContext(),R.string.share2friend2SMS_text));
			}
		});
		friends_mail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The attachment lives at a fixed SD path and is written from the bundled drawable
				// only when absent, so later shares reuse the same file.
				File file = new File(Constants.SD_ROOT + ".lamaImg/share.jpg");
				if (!file.exists()) {
					// 先存好附件图片再写邮件
					try {
						FileUtils.SavePicture(Constants.SD_ROOT+ ".lamaImg/share.jpg",((BitmapDrawable) getResources().getDrawable(R.drawable.share_img)).getBitmap());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ToolBox.share2Email(HomeSetup_Act.this, "", ToolBox.formatReplace(getApplicationContext(),R.string.share2friend2mail_subject),
												ToolBox.formatReplace(getApplicationContext(),R.string.share2friend2mail_text), file);
			}
		});
		toFriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sharing to friends requires sign-in; guests get the login guide dialog instead
				// of the panel swap.
				if (new PreferencesUtil(HomeSetup_Act.this).checkUser()) {
					show2Friends();
				} else {
					DialogUtil.LoginGuide_Dialog(HomeSetup_Act.this);
				}
			}
		});

		// 帮助
		help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent custome_webView = new Intent(HomeSetup_Act.this,
						CustomeWebView.class);
				custome_webView.putExtra("url",
						"http://docs.app-backend.example/app/help.html");
				startActivity(custome_webView);
			}
		});

		// 关于APP
		about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent custome_webView = new Intent(HomeSetup_Act.this,
						CustomeWebView.class);
				custome_webView.putExtra("url",
						"http://docs.app-backend.example/app/about.html");
				startActivity(custome_webView);
			}
		});

		// 修改密码
		repass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The connectivity check runs before the sign-in check, so offline guests see only
				// the connectivity feedback, not the login guide.
				if (ToolBox.isConnectivity(HomeSetup_Act.this, true)) {
					if (new PreferencesUtil(HomeSetup_Act.this).checkUser()) {
						Intent myRePass_Act = new Intent(HomeSetup_Act.this,
								RePass_Act.class);
						startActivity(myRePass_Act);
					} else {
						DialogUtil.LoginGuide_Dialog(HomeSetup_Act.this);
					}
				}
			}
		});

		// 版本更新
		version.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ToolBox.isConnectivity(HomeSetup_Act.this, true)) {
					UmengUpdateAgent.update(getParent());
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent
							.setUpdateListener(new UmengUpdateListener() {
								@Override
								public void onUpdateReturned(int updateStatus,
										UpdateResponse updateInfo) {
									// Status codes other than 0, 1 and 3 fall through silently
									// with no feedback to the user.
									switch (updateStatus) {
									case 0: // has update
										UmengUpdateAgent.showUpdateDialog(
												HomeSetup_Act.this, updateInfo);
										break;
									case 1: // has no update
										ToolBox.showToast(HomeSetup_Act.this, "已经是最新版本.");
										break;
									case 3: // time out
										ToolBox.showToast(HomeSetup_Act.this, "网络连接超时.");
										break;
									}
								}
							});
				}
			}
		});

		// 意见反馈
		suggestion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ToolBox.isConnectivity(HomeSetup_Act.this, true)) {
					UMFeedbackService.openUmengFeedbackSDK(HomeSetup_Act.this);
				}
			}
		});

		// 清除缓存
		clearCache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing runs off the UI thread; every outcome, including an exception, posts a
				// message so the user always gets a toast from _viewHandler.
				_executerService.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// 清除缓存
							DiskLruCache.clearCache(HomeSetup_Act.this, "http");
							// Code 0 ("please wait") is posted only after the HTTP disk cache is
							// already cleared, just before the slower image directory cleanup
							// starts.
							Message msg1 = _viewHandler.obtainMessage();
							msg1.arg1 = 0;
							msg1.sendToTarget();
							// Success (1) or failure (-1) depends only on the image directory
							// cleanup result; the earlier HTTP cache step has no code of its own.
							if (ToolBox.clearCachePath4Max(Constants.SD_ROOT
									+ ".lamaImg/", 0)) {
								Message msg = _viewHandler.obtainMessage();
								msg.arg1 = 1;
								msg.sendToTarget();
							} else {
								Message msg = _viewHandler.obtainMessage();
								msg.arg1 = -1;
								msg.sendToTarget();
							}
						} catch (Exception e) {
							Message msg = _viewHandler.obtainMessage();
							msg.arg1 = -1;
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
				});
			}
		});

		// 编辑个人资料
		account_photoinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (new PreferencesUtil(HomeSetup_Act.this).checkUser()) {
					Intent myReRegister_Act = new Intent(HomeSetup_Act.this,
							ReRegister_Act.class);
					// Request code 2000 is matched in onActivityResult to reload the account card
					// when the edit screen returns.
					startActivityForResult(myReRegister_Act, 2000);
				} else {
					DialogUtil.LoginGuide_Dialog(HomeSetup_Act.this);
				}
			}
		});

		// 绑定/解绑新浪微博
		sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Guest, bound and unbound cases are handled in that order; only binding needs a
				// connection, since unbinding just clears local preferences.
				if (new PreferencesUtil(HomeSetup_Act.this).checkUser()) {
					if (new PreferencesUtil(HomeSetup_Act.this).checkSinaBind()) {
						unbindSina_Dialog(HomeSetup_Act.this, new PreferencesUtil(HomeSetup_Act.this));
					} else {
						if (ToolBox.isConnectivity(HomeSetup_Act.this, true)) {
							Intent myWeiBo = new Intent(HomeSetup_Act.this,WeiBo_Act.class);
							myWeiBo.putExtra("isBind", true);
							startActivity(myWeiBo);
						}
					}
				} else {
					DialogUtil.LoginGuide_Dialog(HomeSetup_Act.this);
				}
			}

		});

		// 注销用户
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogUtil.Logout_Dialog(HomeSetup_Act.this,new PreferencesUtil(HomeSetup_Act.this));
			}
		});
	}

	@Override
	protected void onResume() {
		// 如果不显示"用户名",有必要再次重新初始化Data
		if(ToolBox.isConnectivity(this, false)){
			// The refetch happens only when online, signed in and the name field is still empty,
			// e.g. after an earlier load failed or the user signed in elsewhere; it also forces
			// the home panel back.
			if(TextUtils.isEmpty(account_name.getText()) && new PreferencesUtil(this).checkUser()){
				this.showHome();
				this.initUserData();
			}
		}
		// Run on every resume so the Sina row reflects a bind or unbind done on another screen.
		initSinaInfo();
		super.onResume();
	}

	@Override
	protected void onStart() {
		// 默认显示首页
		this.showHome();
		super.onStart();

	}

	@Override
	protected void initView() {
		account_photoinfo=(LinearLayout)findViewById(R.id.account_photoinfo);
		friends_mail = (TextView) findViewById(R.id.friends_mail);
		friends_SMS = (TextView) findViewById(R.id.friends_SMS);
		friends_weibo = (TextView) findViewById(R.id.friends_weibo);
		// The Weibo share row is hidden when no account is bound at view setup time; later binding
		// does not make it visible here.
		if(!new PreferencesUtil(mContext).checkSinaBind()){
			friends_weibo.setVisibility(View.GONE);
		}
		
		repass = (TextView) findViewById(R.id.setup_tv_repass);
		version = (TextView) findViewById(R.id.setup_tv_version);
		suggestion = (TextView) findViewById(R.id.setup_tv_suggestion);
		clearCache = (TextView) findViewById(R.id.setup_tv_clearCache);
		sina = (TextView) findViewById(R.id.setup_tv_sina);

		account_email = (TextView) findViewById(R.id.account_email);
		account_gogid = (TextView) findViewById(R.id.account_gogid);
		account_name = (TextView) findViewById(R.id.account_name);
		account_photo = (ImageView) findViewById(R.id.account_photo);
		toFriends = (TextView) findViewById(R.id.setup_tv_2friends);
		logout = (TextView) findViewById(R.id.setup_tv_logout);
		help = (TextView) findViewById(R.id.setup_tv_help);
		about = (TextView) findViewById(R.id.setup_tv_about);
		setup_home = (LinearLayout) findViewById(R.id.setup_home);
		setup_notice = (LinearLayout) findViewById(R.id.setup_notice);
		setup_friends = (LinearLayout) findViewById(R.id.setup_2friends);
		// Appended, not set, so the layout's label text is kept and followed by e.g. " (v1.2)".
		version.append(" (v" + ToolBox.getVersion(this) + ")");
		super.initView();
	}

	/**
	 * 显示新浪微博账号绑定状态 *
	 */
	private void initSinaInfo() {
		// Bound: shows the stored Weibo name and the highlighted right icon; unbound keeps the
		// current text and shows the unhighlighted icon.
		if (new PreferencesUtil(this).checkSinaBind()) {
			sina.setText(new PreferencesUtil(this).getWeiboName());
			sina.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sina_weibo_icon, 0, R.drawable.like_hl, 0);
		} else {
			sina.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sina_weibo_icon, 0, R.drawable.like_un, 0);
		}
	}

	/** 清除缓存结果提示 **/
	Handler _viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes posted by the cache-clearing task: 0 in progress, 1 done, -1 failure or
			// nothing to clear; other values are ignored.
			switch (msg.arg1) {
			case -1:
				DialogUtil.mToast(HomeSetup_Act.this, "已无图片缓存！", Toast.LENGTH_SHORT);
				break;
			case 1:
				DialogUtil.mToast(HomeSetup_Act.this, "清理完毕！", Toast.LENGTH_SHORT);
				break;
			case 0:
				DialogUtil.mToast(HomeSetup_Act.this, "请稍候...", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 用户信息与版本检验结果处理 **/
	Handler _viewHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			// Version-check codes (-10, 10, 11) re-enable the version row; user info codes (0, 1,
			// -1) drive the loading spinner and the refresh button.
			switch (msg.arg1) {
			case -10:
				version.setClickable(true);
				DialogUtil.mToast(HomeSetup_Act.this, "检验新版本失败，请重试！", Toast.LENGTH_SHORT);
				break;
			case 10:
				version.setClickable(true);
				DialogUtil.upDate_Dialog(HomeSetup_Act.this, ((Update) msg.obj).getUpdateDescription(), ((Update) msg.obj).getSoftUrl());
				break;
			case 11:
				version.setClickable(true);
				DialogUtil.mToast(HomeSetup_Act.this, "您已经是最新版本，感谢您的使用！", Toast.LENGTH_SHORT);
				break;
			case 1:
				// obj may be null when posted by the offline branch of initUserData, in which case
				// setUserInfo falls back to the locally stored fields.
				setUserInfo((UserCard) msg.obj);
				setVisibility4RImageButton(View.VISIBLE);
				dismissLoading();
				break;
			case -1:
				DialogUtil.mToast(HomeSetup_Act.this, "暂无用户信息！", Toast.LENGTH_SHORT);
				setVisibility4RImageButton(View.VISIBLE);//加载错误时,显示刷新按钮
				dismissLoading();
				break;
			case 0:
				// The refresh button is hidden while loading, so it cannot start a second fetch
				// until code 1 or -1 shows it again.
				setVisibility4RImageButton(View.GONE);
				showLoading();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 初始化标题栏
	private void initTitleBar() {
		super.setTitleInfo(R.string.titleBar_info_setup);
		setLBtnBack();
		super.setRBtnRefresh();
		// The right button simply reloads user info; it is also set again by showHome, since that
		// calls this method.
		super.setRImageButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initUserData();
			}
		});
		super.setVisibility4RImageButton(View.VISIBLE);
	}

	/** 未登录时显示默认头像 ***/
	private void initUnLoginData() {
		account_photo.setImageResource(R.drawable.ic_launcher);
	}

	/** 初始化用户信息 ***/
	private void initUserData() {
		// Posts code 0 first so the spinner appears before the blocking request; exactly one
		// result message (1 or -1) follows.
		_executerService.execute(new Runnable() {
			@Override
			public void run() {
				Message msg0 = _viewHandler2.obtainMessage();
				msg0.arg1 = 0;
				msg0.sendToTarget();

				PreferencesUtil pUtil = new PreferencesUtil(HomeSetup_Act.this);
				String userName = pUtil.getAccount();
				// Passing false asks ToolBox for a quiet check here, unlike the click handlers,
				// which pass true.
				if(ToolBox.isConnectivity(HomeSetup_Act.this, false)){
					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "gog.getUserInfo");
					params.put("gogID", userName);
					String json = new HttpUtils().syncConnect("http://api.app-backend.example/service/service.asp",params,HttpMethod.POST);

					UserCard user= new JsonUtil().Gson4UserCard(json);
					// Return ID "1000" is the success code; a null parse result or any other ID is
					// reported as -1 ("no user info").
					if(user!=null && user.getReturnID().equals("1000")){
						Message msg1 = _viewHandler2.obtainMessage();
						msg1.arg1 = 1;
						msg1.obj=user;
						msg1.sendToTarget();
						
					}else{
						Message msg1 = _viewHandler2.obtainMessage();
						msg1.arg1 = -1;
						msg1.sendToTarget();
					}
				}else{
					// 无网络时使用本地保存的用户信息
					Message msg1 = _viewHandler2.obtainMessage();
					// No obj is attached, so the handler calls setUserInfo(null) and the card is
					// filled from stored preferences.
					msg1.arg1 = 1;
					msg1.sendToTarget();
				}
			}
		});
	}

	/**设置用户信息
	 * @param user 为null时使用本地保存的信息
	 */
	private void setUserInfo(UserCard user) {
		String em;
		String ph;
		String nick;
		String account;
		PreferencesUtil pUtil = new PreferencesUtil(this);
		// A server card overwrites the stored email, phone, nick and account, so a later offline
		// load shows these same values.
		if (user != null) {
			em = user.getEmail();
			ph = user.getPhone();
			nick = user.getNick();
			account = user.getGogID();
			pUtil.setEmail(em);
			pUtil.setPhone(ph);
			pUtil.setFirstName(nick);
			pUtil.setAccount(account);

			// With a remote avatar URL the download, the save into the cache path and the decode
			// happen on a pool thread; only the setImageBitmap call is posted back to the UI
			// thread.
			if(!ToolBox.isNull(user.getgHeadImg())){
				final String headImg = user.getgHeadImg()+"";
				_executerService.execute(new Runnable() {
					@Override
					public void run() {
						InputStream is = new HttpUtils().getISFromURL(headImg);
						if(is!=null){
							final BitmapDrawable bd = new BitmapDrawable(is);
							try {
								FileUtils.SavePicture(FileUtils.getCachePath() + "headImg.jpg", bd.getBitmap());
							} catch (IOException e) {
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The downloaded avatar is rounded with radius 5, while
									// avatars loaded from the SD file use 10.
									account_photo.setImageBitmap(new ToolBox().toRoundCorner(bd.getBitmap(), 5));
								}
							});
						}
					}
				});
			}else{
				// Without a remote avatar URL, the image saved at the SD path is used, falling
				// back to the launcher icon when that file cannot be decoded.
				Drawable drawable = Drawable.createFromPath(Constants.SD_ROOT + ".lamaImg/headImg.jpg");
				if (drawable != null) {
					Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
					account_photo.setImageBitmap(new ToolBox().toRoundCorner(oldBitmap, 10));
				} else {
					account_photo.setImageResource(R.drawable.ic_launcher);
				}
			}

		} else {
			em = pUtil.getEmail();
			ph = pUtil.getPhone();
			nick = pUtil.getFirstName();
			account = pUtil.getAccount();

			Drawable drawable = Drawable.createFromPath(Constants.SD_ROOT + ".lamaImg/headImg.jpg");
			if (drawable != null) {
				Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
				account_photo.setImageBitmap(new ToolBox().toRoundCorner(oldBitmap, 10));
			} else {
				account_photo.setImageResource(R.drawable.ic_launcher);
			}
		}
		// A null email shows the "not filled" label; the account and nick are set as they are,
		// even when null.
		account_email.setText(em == null ? "E-mail:未填写" : ("E-mail:" + em));
		account_gogid.setText("帐号ID:" + account);
		account_name.setText(nick);
		// Refreshed here so the Sina row matches the preferences after a reload.
		initSinaInfo();
	}

	// 编辑个人资料返回后刷新用户信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so the card reloads even if editing was cancelled.
		if (requestCode == 2000) {
			initUserData();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/** 切换标题栏 */
	private void show2Friends() {
		Animation ainim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		// Setting the animation before making the panel visible plays the alpha fade-in as it
		// appears.
		setup_friends.setAnimation(ainim);
		setup_friends.setVisibility(View.VISIBLE);
		setup_home.setVisibility(View.GONE);
		// The title is replaced and the left button is rebound so it returns to the home panel
		// instead of its default back action.
		super.setTitleInfo(R.string.titleBar_info_2friend);
		super.setLBtnBack();
		super.setLImageButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showHome();
			}
		});
	}

	/** 切换标题栏 */
	private void showNotice() {
		Animation ainim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		setup_notice.setAnimation(ainim);
		setup_notice.setVisibility(View.VISIBLE);
		setup_home.setVisibility(View.GONE);
		super.setTitleInfo(R.string.titleBar_info_notice);
		super.setLBtnBack();
		super.setLImageButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showHome();
			}
		});
	}

	/** 切换标题栏 */
	private void showHome() {
		Animation ainim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		setup_home.setAnimation(ainim);
		setup_home.setVisibility(View.VISIBLE);
		setup_notice.setVisibility(View.GONE);
		setup_friends.setVisibility(View.GONE);
		// initTitleBar restores the settings title, the default back button and the refresh button
		// that the other panels replaced.
		initTitleBar();
	}

	/**
	 * 自定义对话框,意见反馈;输入"@debug@"时显示调试信息
	 */
	public void createFeedBackDialog(final Context context) {

		View layout = LayoutInflater.from(this).inflate(R.layout.view_dialog_feedback, null);
		final TextView FeedBackView = (TextView) layout.findViewById(R.id.feedback_editText);
		new AlertDialog.Builder(this).setTitle("反馈").setView(layout)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The exact text "@debug@" shows a dialog of endpoints, version and
						// package name instead of sending feedback.
						if (FeedBackView.getText().toString().equals("@debug@")) {
							PackageManager pm = getPackageManager();
							// Stays empty in the debug text if the package lookup throws.
							String packageName = "";
							try {
								PackageInfo packageInfo = pm.getPackageInfo(
										getPackageName(), 0);
								packageName = packageInfo.packageName;
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}
							String debugInfo = "URL_ROOT:"
									+ "http://api.app-backend.example/service/service.asp"
									+ "\nURL_IMG_ROOT:"
									+ "http://img.app-backend.example/images/waterfall/"
									+ "\nURL_SINA_UPLOAD:"
									+ "http://wap.app-backend.example/api_wap?method=gog.SinagHeadImg"
									+ "\nURL_CHECK_UPDATE:"
									+ "http://update.app-backend.example/api/soft.asp"
									+ "\n版本:"
									+ ToolBox.getVersion(HomeSetup_Act.this)
									+ "\n包名:"
									+ packageName
									+ getResources().getString(
											R.string.debug_time)
									+ getResources().getString(
											R.string.debug_qudao);
							DialogUtil.notice_Dialog(context, debugInfo);
							dialog.dismiss();
						} else if (FeedBackView.getText().toString().length() > 0) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("method", "gog.userFeedback");
							params.put("gFeedbackSoftOS", "android");
							params.put("gFeedbackSoftVersion", ToolBox.getVersion(HomeSetup_Act.this));
							params.put("gFeedbackText",FeedBackView.getText().toString().trim());
							// DialogHttpTask receives the parameter map and carries out the
							// request; this dialog is already closing when the positive button
							// handler returns.
							new DialogHttpTask(context).execute(params);
						} else {
							DialogUtil.mToast(context,"内容过短！", Toast.LENGTH_SHORT);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/**
	 * 自定义Dialog,解绑定新浪微博
	 * 
	 * @param context
	 */
	public void unbindSina_Dialog(final Context context,final PreferencesUtil pUtil) {
		// The pUtil passed in is the one whose bind is cancelled on confirm; cancel only dismisses
		// the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示")
				.setMessage(context.getString(R.string.dialog_isUnbind))
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the preference first means a later initSinaInfo also shows the
						// unbound state; text and icon are reset here at once rather than waiting
						// for the next resume.
						pUtil.CancleSinaBind();
						sina.setText(null);
						sina.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sina_weibo_icon, 0, R.drawable.like_un, 0);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/** 
	 * 检验新版本
	 */
	private void checkVersion() {
		// Blocking HTTP call on a pool thread; the outcome is reported to _viewHandler2 with codes
		// 10, 11 or -10.
		_executerService.execute(new Runnable() {
			@Override
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "updateVersion");
				params.put("softName", ToolBox.getPackageName(HomeSetup_Act.this));
				params.put("softVersion",ToolBox.getVersion(HomeSetup_Act.this));
				params.put("softOS", "android");

				String json = new HttpUtils().syncConnect("http://update.app-backend.example/api/soft.asp",params,HttpMethod.POST);
				
				Update up= new JsonUtil().Gson4Update(json);
				// "1000" means an update exists and the Update object is passed on for its
				// description and download URL; "9001" means already up to date; anything else is
				// a failure.
				if(up.getReturnID().equals("1000")){
					Message msg = _viewHandler2.obtainMessage();
					msg.arg1 = 10;
					msg.obj = up;
					msg.sendToTarget();
				}else if(up.getReturnID().equals("9001")){
					Message msg = _viewHandler2.obtainMessage();
					msg.arg1 = 11;
					msg.sendToTarget();
				}else{
					Message msg = _viewHandler2.obtainMessage();
					msg.arg1 = -10;
					msg.sendToTarget();
				}
			}
		});
	}
	
}
