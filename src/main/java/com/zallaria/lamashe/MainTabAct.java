package com.zallaria.lamashe;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.util.DialogUtil;
import com.util.HttpUtils;
import com.util.PreferencesUtil;
import com.util.ToolBox;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainTabAct extends TabActivity {
	/** 自定义TabBar控件 */
	public static TabHost _tabHost = null;
	private ExecutorService _exeService = Executors.newCachedThreadPool();
	private PreferencesUtil pUtil;
	LocationClient mLocationClient;

	/** tabbar图标控件 */
	private ImageView bbs_img, activity_img, all_img, sort_img, more_img;

	/** 退出提示框 */
	AlertDialog _isExit_Dialog1 = null;

	private void cleanHL() {
		bbs_img.setImageResource(R.drawable.tabbar_icon_bbs_un);
		activity_img.setImageResource(R.drawable.tabbar_icon_activity_un);
		all_img.setImageResource(R.drawable.tabbar_icon_all_un);
		sort_img.setImageResource(R.drawable.tabbar_icon_category_un);
		more_img.setImageResource(R.drawable.tabbar_icon_more_un);
	}

	private void commitLocation(final BDLocation location) {
		_exeService.execute(new Runnable() {
			@Override
			public void run() {
				if(ToolBox.isConnectivity(MainTabAct.this, false)){
					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					final String tmDevice = "" + tm.getDeviceId();
					String tmSerial = "" + tm.getSimSerialNumber();
					String androidId = ""
							+ android.provider.Settings.Secure.getString(
									getContentResolver(),
									android.provider.Settings.Secure.ANDROID_ID);
					// 由ANDROID_ID、设备号和SIM序列号生成设备标识
					UUID deviceUuid = new UUID(androidId.hashCode(),
							((long) tmDevice.hashCode() << 32)
									| tmSerial.hashCode());
					final String deviceId = deviceUuid.toString().replace("-", "");
					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "gog.getCoordinates");
					params.put("Latitude", String.valueOf(location.getLatitude()));
					params.put("Longitude", String.valueOf(location.getLongitude()));
					params.put("softOS","android");
					params.put("DeviceID",deviceId);
					params.put("gogID",pUtil.getAccount());
					String result = new HttpUtils().syncConnect("http://api.example/app/app.asp", params, HttpUtils.HttpMethod.GET);
					ToolBox.Log("commitLocation", String.valueOf(location.getLatitude())+"--"+String.valueOf(location.getLongitude())+"--"+deviceId+"json:"+result);
				}
			}
		});
	}

	private void createTab(String tabId, Intent intent) {
		_tabHost.addTab(_tabHost.newTabSpec(tabId)
				.setIndicator(createTabView(tabId)).setContent(intent));
	}

	private View createTabView(String string) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.main_tab_indicator, null);
		if (string.equals("bbs")) {
			bbs_img = (ImageView) view.findViewById(R.id.main_tab_img);
			bbs_img.setImageResource(R.drawable.tabbar_icon_bbs_hl);
		} else if (string.equals("activity")) {
			activity_img = (ImageView) view.findViewById(R.id.main_tab_img);
			activity_img.setImageResource(R.drawable.tabbar_icon_activity_un);
		} else if (string.equals("all")) {
			all_img = (ImageView) view.findViewById(R.id.main_tab_img);
			all_img.setImageResource(R.drawable.tabbar_icon_all_un);
		} else if (string.equals("sort")) {
			sort_img = (ImageView) view.findViewById(R.id.main_tab_img);
			sort_img.setImageResource(R.drawable.tabbar_icon_category_un);
		} else if (string.equals("more")) {
			more_img = (ImageView) view.findViewById(R.id.main_tab_img);
			more_img.setImageResource(R.drawable.tabbar_icon_more_un);
		}
		return view;
	}

	public static String getChanel(Context context) {
		String APP_CHANNEL = "000000";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object appChannel = appInfo.metaData.get("");
			if (appChannel != null) {
				APP_CHANNEL = appChannel.toString();
			}
		} catch (Exception e) {
		}
		return APP_CHANNEL;
	}

	private void startBDMap() {
		LocationClient mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					commitLocation(location);
				}
			}
			
			@Override
			public void onReceivePoi(BDLocation location) {
			}
		});
		mLocationClient.start();
	}

	private void welcomeUser(Intent intent) {
		if (intent.getBooleanExtra("welcome", false)) {
			DialogUtil.mToast(MainTabAct.this, "欢迎回来！", Toast.LENGTH_LONG);
		}

		if (intent.getBooleanExtra("isFirst", false)) {
			DialogUtil.mToast(MainTabAct.this, "感谢您的注册！", Toast.LENGTH_LONG);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean returnFlag;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			DialogUtil.Exit_Dialog(MainTabAct.this);
			returnFlag = false;
		} else {
			returnFlag = super.dispatchKeyEvent(event);
		}
		return returnFlag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_act);
		pUtil = new PreferencesUtil(this);
		// 禁用只由wifi下可以更新的策略，即设置了在两种网络下都可以。必须在update之前调用！！！
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 友盟SDK自动检测更新
		UmengUpdateAgent.update(this);
		// 在线参数配置
		MobclickAgent.updateOnlineConfig(this);
		// 捕获并分析未捕获异常
		MobclickAgent.onError(this);
		// 以对话框形式提示新的反馈回复
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);

		getChanel(getApplicationContext());
		startBDMap();
		_tabHost = getTabHost();
		createTab("bbs", new Intent(this, HomeLaMaBbs.class));
		createTab("activity", new Intent(this, HomeDynamic_Act.class));
		Intent intent = new Intent(this, HomeAllWaterFall_Act.class);
		intent.putExtra("flag", "all");
		createTab("all", intent);
		createTab("sort", new Intent(this, HomeCategory_Act.class));
		createTab("more", new Intent(this, HomeMore_Act.class));
		_tabHost.setCurrentTab(getIntent().getIntExtra("tabId", 0));
		_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("bbs")) {
					cleanHL();
					bbs_img.setImageResource(R.drawable.tabbar_icon_bbs_hl);
				} else if (tabId.equals("activity")) {
					cleanHL();
					activity_img
							.setImageResource(R.drawable.tabbar_icon_activity_hl);
				} else if (tabId.equals("all")) {
					cleanHL();
					all_img.setImageResource(R.drawable.tabbar_icon_all_hl);
				} else if (tabId.equals("sort")) {
					cleanHL();
					sort_img.setImageResource(R.drawable.tabbar_icon_category_hl);
				} else if (tabId.equals("more")) {
					cleanHL();
					more_img.setImageResource(R.drawable.tabbar_icon_more_hl);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Menu.FIRST, 1, R.string.menu_login);
		menu.add(0, Menu.FIRST + 2, 3, R.string.menu_quit);
		menu.add(1, Menu.FIRST + 1, 2, R.string.menu_logout);
		menu.add(1, Menu.FIRST + 2, 3, R.string.menu_quit);
		menu.setGroupVisible(0, true);
		menu.setGroupVisible(1, false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		welcomeUser(intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			Intent intent = new Intent(MainTabAct.this, Login_Act.class);
			startActivity(intent);
		} else if (item.getItemId() == Menu.FIRST + 1) {
			DialogUtil.Logout_Dialog(MainTabAct.this, pUtil);
		} else if (item.getItemId() == Menu.FIRST + 2) {
			System.exit(0);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		PreferencesUtil pUtil = new PreferencesUtil(MainTabAct.this);
		if (pUtil.checkUser()) {
			menu.setGroupVisible(0, false);
			menu.setGroupVisible(1, true);
		} else {
			menu.setGroupVisible(0, true);
			menu.setGroupVisible(1, false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
