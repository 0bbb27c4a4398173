/*
 * Covers the app's start, the opening of push notifications and the notice service under
 * Robolectric. Each test has the backend started in @Before, drives the app by launching Splash,
 * sending broadcasts or building the service directly, and reads the started activities, services,
 * notifications and logs from Robolectric's shadows. The default time zone is captured when the
 * test instance is built and restored in @After, because j35 shifts it to choose the local hour
 * the service sees.
 */
package com.zallaria.lamashe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.internal.view.menu.MenuBuilder;

import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.util.http.HttpConnectionUtil;
import com.zallaria.service.DownloadMessageService;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import server.Backend;

/** The start (J1), push notifications (J34) and the notice service (J35). */
@RunWith(AppHarness.Runner.class)
public class AppJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The zone in force before the test; restoreZone puts it back so a zone set by zoneWithHour
	 * does not carry into later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void startBackend() {
		// Runs before every test, so the server is up before the test's first direct request.
		Backend.start();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void j1_startHandsOnToTheTabsAndReportsThePosition() throws Exception {
		// a fresh account, logged in, at a position 1 km from seeded user 10001
		Map<String, String> reg = new HashMap<String, String>();
		// Registers a fresh account directly through gog.userReg, with a nanoTime email so reruns
		// never collide.
		reg.put("method", "gog.userReg");
		reg.put("name", "启动妈妈");
		reg.put("gEmail", "start" + System.nanoTime() + "@mama.example");
		reg.put("gogPwd", "start123");
		reg.put("gSex", "0");
		String gogId = new JsonUtil().Gson4Result4GogReg(new HttpUtils().syncConnect(
				"https://api.vendor.example/service/service.asp", reg, HttpUtils.HttpMethod.POST)).getGogID();
		AppHarness.loggedIn(gogId);
		// Set as the last known GPS fix before Splash starts. Against the 31.2304 queried below,
		// the 0.0086 degree latitude gap at about 111 km per degree is roughly 0.96 km.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.239);
		here.setLongitude(121.4737);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// The package's launch intent, so Splash starts the way the launcher would start it.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Splash splash = AppHarness.start(Splash.class, launch);
		assertEquals("V1.2", ((TextView) splash.findViewById(R.id.version)).getText().toString());
		// Splash starts DownloadMessageService at once but holds MainTabAct back: nothing is
		// started until the looper is advanced two seconds.
		assertEquals(DownloadMessageService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// idleFor runs the tasks due within two seconds of simulated time, after which Splash has
		// finished and started MainTabAct.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		MainTabAct main = AppHarness.next(splash, MainTabAct.class);

		// the position reached the server with the account: 10001 now finds it nearby
		final Map<String, String> near = new HashMap<String, String>();
		near.put("method", "gog.getLocalUser");
		near.put("gogID", "10001");
		near.put("myGogID", "10001");
		near.put("userLatitude", "31.2304");
		near.put("userLongitude", "121.4737");
		near.put("pageNum", "1");
		near.put("pageSize", "20");
		final String id = gogId;
		// Polled while the looper runs because the position is sent in the background; 10001's
		// nearby list must come to contain the new gogID.
		AppHarness.waitFor(() -> HttpConnectionUtil.connectUrl("http://api.mallapp.example/api/gateway.asp",
				near, HttpConnectionUtil.HttpMethod.GET).contains("\"gogID\":\"" + id + "\""));

		// The tags are matched by index to the screens; each tab's content intent must name its
		// activity.
		String[] tabs = { "bbs", "activity", "all", "sort", "more" };
		Class<?>[] screens = { HomeLaMaBbs.class, HomeDynamic_Act.class, HomeAllWaterFall_Act.class,
				HomeCategory_Act.class, HomeMore_Act.class };
		ShadowTabHost host = shadowOf(MainTabAct._tabHost);
		for (int i = 0; i < tabs.length; i++) {
			Intent content = shadowOf(host.getSpecByTag(tabs[i])).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		assertEquals("all", shadowOf(host.getSpecByTag("all")).getContentAsIntent().getStringExtra("flag"));
		// Selecting sort gives its indicator the highlighted icon, while the bbs tab keeps its
		// unselected one.
		MainTabAct._tabHost.setCurrentTabByTag("sort");
		ImageView sort = (ImageView) shadowOf(host.getSpecByTag("sort")).getIndicatorAsView()
				.findViewById(R.id.main_tab_img);
		ImageView bbs = (ImageView) shadowOf(host.getSpecByTag("bbs")).getIndicatorAsView()
				.findViewById(R.id.main_tab_img);
		assertEquals(R.drawable.tabbar_icon_category_hl, shadowOf(sort.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tabbar_icon_bbs_un, shadowOf(bbs.getDrawable()).getCreatedFromResId());

		// MenuBuilder is passed through the menu callbacks by hand; Menu.FIRST is visible only
		// when logged out and Menu.FIRST + 1 only when logged in.
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(Menu.FIRST).isVisible());
		assertTrue(menu.findItem(Menu.FIRST + 1).isVisible());
		// An empty account counts as logged out; onPrepareOptionsMenu is run again so visibility
		// follows the new state.
		AppHarness.loggedIn("");
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(Menu.FIRST).isVisible());
		assertFalse(menu.findItem(Menu.FIRST + 1).isVisible());

		// Back only asks: the activity stays open until the dialog is answered.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(main.isFinishing());

	}

	@Test
	public void j34_anOpenedPushOpensTheDetailThePostOrTheFeed() {
		// Each pair is a push's type and value, matched by index to the screen it opens: types 2
		// and 3 open CoDetail_Act, 4 Activity_BbsArticle and 5 HomeDynamic_Act.
		String[][] pushes = { { "2", "7" }, { "3", "9" }, { "4", "101" }, { "5", "" } };
		String[] screens = { CoDetail_Act.class.getName(), CoDetail_Act.class.getName(),
				Activity_BbsArticle.class.getName(), HomeDynamic_Act.class.getName() };
		for (int i = 0; i < pushes.length; i++) {
			Intent opened = push(pushes[i][0], pushes[i][1]);
			assertEquals(screens[i], opened.getComponent().getClassName());
			// The screens are started from a receiver, not an activity, so each intent must carry
			// FLAG_ACTIVITY_NEW_TASK.
			assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
		assertEquals("7", push("2", "7").getStringExtra("id"));
		assertEquals(101, push("4", "101").getIntExtra("topicid", 0));
		assertEquals(1, push("5", "").getIntExtra("HomeDynamic", 0));
		// type 1 and a post id that is no number open nothing
		assertNull(push("1", "7"));
		assertNull(push("4", "abc"));
		// a registration is logged, and opens nothing
		Intent registered = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
		registered.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42");
		app.sendBroadcast(registered);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("JPushReceiver").toString().contains("reg-42"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private Intent push(String type, String value) {
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// The extra is the JSON the receiver parses, with type unquoted as a number and value as a
		// string, e.g. {"type":4,"value":"101"}.
		intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type + ",\"value\":\"" + value + "\"}");
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// started activity is read back, which is null when nothing opened.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void j35_theNoticeServiceNotifiesInDaytimeAndTheNotificationOpensTheApp() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// At local hour 22 the service must post nothing.
		zoneWithHour(22);
		ServiceController<DownloadMessageService> night = Robolectric.buildService(DownloadMessageService.class).create().startCommand(0, 1);
		// No notification is expected, so there is no condition to wait on; a fixed half second
		// gives the service time to act.
		Thread.sleep(500);
		assertNull(shadowOf(manager).getNotification(12315));
		night.destroy();

		zoneWithHour(12);
		// Noon, but with the notice setting off there is still no notification.
		new PreferencesUtil(app).setNotice(false);
		ServiceController<DownloadMessageService> off = Robolectric.buildService(DownloadMessageService.class).create().startCommand(0, 1);
		Thread.sleep(500);
		assertNull(shadowOf(manager).getNotification(12315));
		off.destroy();

		new PreferencesUtil(app).setNotice(true);
		ServiceController<DownloadMessageService> day = Robolectric.buildService(DownloadMessageService.class).create().startCommand(0, 1);
		// With notices on at noon, notification 12315 appears once the service's background check
		// ends.
		AppHarness.waitFor(() -> shadowOf(manager).getNotification(12315) != null);
		Notification n = shadowOf(manager).getNotification(12315);
		assertEquals("有新消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent's saved intent opens Splash, so a tap starts the app from its launch
		// screen.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Splash.class.getName(), opens.getComponent().getClassName());
		day.destroy();
	}

	/** Sets the default time zone so that the local hour now is the given one. */
	private void zoneWithHour(int hour) {
		// Whole hours since the epoch, mod 24, is the current UTC hour.
		long utcHour = (System.currentTimeMillis() / 3600000) % 24;
		// Adding 36 keeps the remainder non-negative and subtracting 12 puts the offset in
		// -12..11. For hour 22 at UTC hour 3: (22 - 3 + 36) % 24 = 7, minus 12 gives -5, and 3 - 5
		// wraps to 22.
		int offset = (int) ((hour - utcHour + 36) % 24) - 12;
		// %+03d gives a signed two-digit hour, so -5 becomes GMT-05:00 and 7 becomes GMT+07:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}
}
