/*
 * Robolectric tests that drive the settings screen, profile editing, password change and the More
 * tab against the local backend. The helpers post forms with the app's own HttpUtils to register
 * accounts, log in and read profiles, so each test can check on the server what a UI action did.
 * The login state is set with AppHarness.loggedIn before each screen is started. The update
 * agent's static settings are put back after every test. The main-thread connection recorder
 * replaces the process-wide ProxySelector, so the caller has to restore it.
 */
package com.zallaria.lamashe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.util.FileUtils;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.weibo.net.Weibo;
import com.zallaria.jsonbean.UserCard;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** J6 settings, J7 edit profile, J8 change password, J12 the More tab. */
@RunWith(AppHarness.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

	/**
	 * Endpoint for the gog.* calls; the called method goes in the "method" form field.
	 */
	private static final String API = "https://api.app-backend.example/service/service.asp";

	/**
	 * Robolectric's application, used for intents, the cache directory and preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Posts a form with the app's own HttpUtils and returns the body. */
	private static String post(String url, String... keyValues) {
		// Starts the backend before each request, so these helpers can run before any screen has
		// done so.
		Backend.start();
		Map<String, String> params = new HashMap<String, String>();
		// Arguments are read as key/value pairs; with an odd count, the last key throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		// Runs synchronously on the test thread and returns the response body.
		return new HttpUtils().syncConnect(url, params, HttpUtils.HttpMethod.POST);
	}

	/** Registers an account of the test's own (gog.userReg, as Register_Act sends it); returns its ID. */
	private static String register(String nick, String pwd) {
		// System.nanoTime makes the email unique for each call, so repeated runs register distinct
		// addresses.
		return new JsonUtil().Gson4Result4GogReg(post(API, "method", "gog.userReg", "name", nick, "gEmail",
				"a2-" + System.nanoTime() + "@mama.example", "gogPwd", pwd, "gSex", "0")).getGogID();
	}

	/** ReturnID of /Account/PassportLogin as Login_Act calls it. */
	private static String login(String id, String pwd) {
		// j8 expects "1000" for the current password and "1003" for a stale one.
		return new JsonUtil().Gson4ResultBase(post("https://apinet.example/Account/PassportLogin", "service",
				"http://v1.0.android.mobile.example", "username", id, "password", pwd)).getReturnID();
	}

	private static UserCard userInfo(String id) {
		// Parses gog.getUserInfo for this gogID into a UserCard.
		return new JsonUtil().Gson4UserCard(post(API, "method", "gog.getUserInfo", "gogID", id));
	}

	private static String text(Activity activity, int id) {
		// Casts to TextView, so an id that names any other view throws ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private HomeSetup_Act startSetup() {
		// The caller sets the login state first, because the screen reads it as it starts.
		return AppHarness.start(HomeSetup_Act.class, new Intent(app, HomeSetup_Act.class));
	}

	/** The update agent's settings are static: put back its defaults for the tests after. */
	@After
	public void resetUpdateAgent() {
		// j6 turns the Wi-Fi-only check off; these defaults keep later tests from inheriting that
		// change.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null);
	}

	/**
	 * Covers the logged-out settings, then seeded user 10001, then a fresh account that binds and
	 * unbinds Weibo.
	 */
	@Test
	public void j6_settings() throws Exception {
		// logged out, no profile is asked for
		AppHarness.loggedIn("");
		// Settles the screen by waiting until every submitted task has completed. It then idles
		// the main looper so that posted results run before the no-toast check.
		ThreadPoolExecutor work = (ThreadPoolExecutor) startSetup()._executerService;
		AppHarness.waitFor(() -> work.getCompletedTaskCount() == work.getTaskCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());

		// the profile of a seeded user (read only); its avatar is fetched off the main thread
		ProxySelector proxies = ProxySelector.getDefault();
		// Installed before the screen starts, so the avatar fetch is observed.
		List<URI> onMain = recordMainThreadConnections(proxies);
		AppHarness.loggedIn("10001");
		HomeSetup_Act setup = startSetup();
		// The profile arrives asynchronously, so the test polls until the name shows.
		AppHarness.waitFor(() -> "米粒妈妈".equals(text(setup, R.id.account_name)));
		assertEquals("E-mail:mili@mama.example", text(setup, R.id.account_email));
		assertEquals("帐号ID:10001", text(setup, R.id.account_gogid));
		ImageView photo = setup.findViewById(R.id.account_photo);
		// A width of 96 tells the fetched avatar apart from any placeholder drawable.
		AppHarness.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96); // its avatar_96x96
		// Restored before the assertion, so a failure does not leave the recorder installed for
		// later tests.
		ProxySelector.setDefault(proxies);
		// "[]" means no URL was opened on the main thread.
		assertEquals("[]", onMain.toString());
		AppHarness.saveScreen(setup, "j6_settings");

		setup.findViewById(R.id.setup_tv_help).performClick();
		CustomeWebView help = AppHarness.next(setup, CustomeWebView.class);
		assertEquals("http://docs.app-backend.example/app/help.html",
				shadowOf((WebView) help.findViewById(R.id.weibo_webview)).getLastLoadedUrl());
		setup.findViewById(R.id.setup_tv_about).performClick();
		assertEquals("http://docs.app-backend.example/app/about.html",
				AppHarness.next(setup, CustomeWebView.class).getIntent().getStringExtra("url"));

		// One file goes in the HTTP disk cache and one in the SD cache path; Clear Cache must
		// remove both.
		File disk = new File(app.getCacheDir(), "http/cached");
		File sd = new File(FileUtils.getCachePath() + "cached.jpg");
		disk.getParentFile().mkdirs();
		sd.getParentFile().mkdirs();
		// createNewFile returns false for a file that already exists, which would fail the setup
		// here.
		assertTrue(disk.createNewFile() && sd.createNewFile());
		setup.findViewById(R.id.setup_tv_clearCache).performClick();
		// The clearing runs off the main thread, so the test waits for its toast.
		AppHarness.waitFor(() -> "清理完毕！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(disk.exists() || sd.exists());

		setup.findViewById(R.id.setup_tv_suggestion).performClick();
		// The feedback dialog's content view is the EditText.
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(feedback).getView()).setText("希望多些育儿话题");
		feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));

		// Allows the update check off Wi-Fi; the @After method restores the default.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		setup.findViewById(R.id.setup_tv_version).performClick();
		AppHarness.waitFor(() -> "发现新版本 1.3".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

		// bind Weibo 1900004 to an account of our own
		String me = register("绑定妈妈", "pass1234");
		AppHarness.loggedIn(me);
		HomeSetup_Act unbound = startSetup();
		unbound.findViewById(R.id.setup_tv_sina).performClick();
		WeiBo_Act weibo = AppHarness.next(unbound, WeiBo_Act.class);
		assertTrue(weibo.getIntent().getBooleanExtra("isBind", false));
		WebView signIn = weibo.findViewById(R.id.weibo_webview);
		// Feeds the OAuth callback URL, with the token in its fragment, straight to the WebView
		// client, as the sign-in page's redirect would.
		shadowOf(signIn).getWebViewClient().shouldOverrideUrlLoading(signIn,
				Weibo.URL_CALLBACK + "#access_token=wb-1900004&expires_in=86400&uid=1900004");
		AppHarness.waitFor(() -> "新浪微博绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(weibo.isFinishing());
		// The server now resolves sinaID 1900004 to this account, which confirms the bind.
		assertEquals(me, new JsonUtil().Gson4Result4SinaLogin(post("https://apinet.service-b.example/Account/SinaRegister",
				"service", "http://v1.0.android.mobile.service-a.example", "sinaID", "1900004")).getGogID());

		// A fresh screen reads the bind state, and the Sina entry shows the Weibo nick.
		HomeSetup_Act bound = startSetup();
		TextView sina = bound.findViewById(R.id.setup_tv_sina);
		assertEquals("Amy妈妈", sina.getText().toString());

		// invite friends
		bound.findViewById(R.id.setup_tv_2friends).performClick();
		assertEquals(View.VISIBLE, bound.findViewById(R.id.setup_2friends).getVisibility());
		assertEquals(View.VISIBLE, bound.findViewById(R.id.friends_weibo).getVisibility());
		bound.findViewById(R.id.friends_weibo).performClick();
		// getNextStartedActivity removes and returns the started intents in order.
		Intent share = shadowOf(bound).getNextStartedActivity();
		assertEquals(Share2Weibo_Act.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("is2friends", false));
		assertTrue(share.getStringExtra("titleInfo").startsWith("我在用辣妈秀"));
		bound.findViewById(R.id.friends_SMS).performClick();
		Intent sms = shadowOf(bound).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("我在用辣妈秀"));
		bound.findViewById(R.id.friends_mail).performClick();
		// The mail intent is wrapped in a chooser; the real intent is in EXTRA_INTENT.
		Intent mail = shadowOf(bound).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("邀请你一起用辣妈秀", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// back to the settings, unbind
		bound.findViewById(R.id.titlebar_leftImageButton).performClick();
		assertEquals(View.VISIBLE, bound.findViewById(R.id.setup_home).getVisibility());
		PreferencesUtil prefs = new PreferencesUtil(app);
		// Stores a Taobao binding too, so the checks below prove that unbinding Sina leaves it
		// intact.
		prefs.setAccessToken2taobao("tb-42"); // Taobao bound too, as TaoBao_Act stores it
		prefs.setNick2taobao("tbmama");
		sina.performClick();
		// The confirm dialog uses its own positiveButton view, not an AlertDialog button.
		Dialog unbind = ShadowDialog.getLatestDialog();
		unbind.findViewById(R.id.positiveButton).performClick();
		assertFalse(prefs.checkSinaBind());
		assertEquals("tb-42", prefs.getAccessToken2taobao());
		assertEquals("tbmama", prefs.getNick2taobao());
		// After unbinding, the Sina label is empty.
		assertEquals("", sina.getText().toString());
	}

	/** From now on, notes each URL that HttpURLConnection opens on the main thread; then asks the given selector. */
	private static List<URI> recordMainThreadConnections(ProxySelector proxies) {
		// CopyOnWriteArrayList, because select runs on any connecting thread while the test reads
		// the list.
		List<URI> onMain = new CopyOnWriteArrayList<URI>();
		// Replaces the default for the whole process until the caller puts the saved selector
		// back.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Records only calls made on the main looper's thread.
				if (Looper.getMainLooper().isCurrentThread()) {
					onMain.add(uri);
				}
				// Delegating keeps the proxy choice unchanged for every connection.
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				// Failures are passed on to the saved selector as well.
				proxies.connectFailed(uri, address, e);
			}
		});
		// A live list that keeps filling after this method returns.
		return onMain;
	}

	/**
	 * Edits a fresh account's profile, checks each validation error, then confirms the saved
	 * values on the server.
	 */
	@Test
	public void j7_editProfile() throws Exception {
		String me = register("编辑妈妈", "pass1234");
		AppHarness.loggedIn(me);
		HomeSetup_Act setup = startSetup();
		AppHarness.waitFor(() -> "编辑妈妈".equals(text(setup, R.id.account_name)));
		setup.findViewById(R.id.account_photoinfo).performClick();
		ReRegister_Act edit = AppHarness.next(setup, ReRegister_Act.class);
		EditText nick = edit.findViewById(R.id.re_editText1);
		EditText phone = edit.findViewById(R.id.re_editText2);
		EditText email = edit.findViewById(R.id.re_editText3);
		View save = edit.findViewById(R.id.re_register_button_ok);

		// One character is below the 2-to-20 length rule.
		nick.setText("a");
		save.performClick();
		assertEquals("请输入正确长度(2~20)的昵称", String.valueOf(nick.getError()));
		// The space and "!" break the allowed character set.
		nick.setText("改名 妈妈!");
		save.performClick();
		assertEquals("昵称只能为汉字、数字、字母、下划线", String.valueOf(nick.getError()));
		nick.setText("改名妈妈");
		// Five digits fail the mobile-number format.
		phone.setText("12345");
		save.performClick();
		assertEquals("请输入正确格式的移动电话", String.valueOf(phone.getError()));
		phone.setText("13912345678");
		// Unique per run, so the new email never collides with an earlier one.
		String newEmail = "a2-edit-" + System.nanoTime() + "@mama.example";
		email.setText(newEmail);

		// an avatar from the gallery (its crop result carries the Bitmap in "data")
		edit.findViewById(R.id.re_photo).performClick();
		// Item 1 of the photo chooser is the gallery, started with request code 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(3, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Bitmap picked = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xFF7DB8E8);
		// Returns a 120×120 solid bitmap in "data", as a crop result does.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		AppHarness.saveScreen(edit, "j7_editProfile");
		save.performClick();
		// Saving is asynchronous; success both finishes the screen and shows the toast.
		AppHarness.waitFor(() -> edit.isFinishing() && "修改成功！".equals(ShadowToast.getTextOfLatestToast()));

		UserCard card = userInfo(me);
		assertEquals("改名妈妈", card.getNick());
		assertEquals("13912345678", card.getPhone());
		assertEquals(newEmail, card.getEmail());
		// The assertion message is the actual URL, so a failure shows it.
		assertTrue(card.getgHeadImg(), card.getgHeadImg().startsWith("http://img.vendor.example/upload/"));
		// back in the settings the new profile shows
		shadowOf(setup).receiveResult(edit.getIntent(), 2000, null);
		AppHarness.waitFor(() -> "改名妈妈".equals(text(setup, R.id.account_name)));
		assertEquals("E-mail:" + newEmail, text(setup, R.id.account_email));
	}

	/**
	 * A mismatched confirmation is refused locally; a failed request keeps the screen open; a
	 * successful one switches which password logs in.
	 */
	@Test
	public void j8_changePassword() throws Exception {
		String me = register("改密妈妈", "old12345");
		AppHarness.loggedIn(me);
		HomeSetup_Act setup = startSetup();
		setup.findViewById(R.id.setup_tv_repass).performClick();
		RePass_Act repass = AppHarness.next(setup, RePass_Act.class);
		EditText confirm = repass.findViewById(R.id.editText5);
		((EditText) repass.findViewById(R.id.editText1)).setText("old12345");
		((EditText) repass.findViewById(R.id.editText4)).setText("new12345");
		// Differs from the new password, so validation stops before any request.
		confirm.setText("new54321");
		repass.findViewById(R.id.repass_button_ok).performClick();
		assertEquals("请确认两次输入的密码相同", String.valueOf(confirm.getError()));
		assertFalse(repass.isFinishing());

		confirm.setText("new12345");
		// Clicks while the backend is down and waits for the failure toast.
		AppHarness.clickWhileBackendDown(repass.findViewById(R.id.repass_button_ok),
				() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(repass.isFinishing());
		// The backend is back up for this second click.
		repass.findViewById(R.id.repass_button_ok).performClick();
		AppHarness.waitFor(() -> repass.isFinishing() && "密码修改成功，请牢记！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1000", login(me, "new12345"));
		assertEquals("1003", login(me, "old12345"));
	}

	/**
	 * Checks each More tab cell's label and the screen it opens, logged in and then logged out.
	 */
	@Test
	public void j12_moreTab() throws Exception {
		String[] names = { "热门", "我的喜爱", "周边辣妈", "个人中心", "二维码", "设置" };
		Class<?>[] screens = { HomeHot_Act.class, HomeFav_Act.class, Activity_Follow.class, Activity_UserCenter.class,
				Activity_ZxingGuide.class, HomeSetup_Act.class };
		AppHarness.loggedIn("10001");
		HomeMore_Act more = AppHarness.start(HomeMore_Act.class, new Intent(app, HomeMore_Act.class));
		GridView grid = more.findViewById(R.id.grid_list);
		AppHarness.saveScreen(more, "j12_moreTab");
		// Six cells, matching names and screens by index.
		assertEquals(6, grid.getChildCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.catefory_name)).getText().toString());
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent opened = shadowOf(more).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// Only indices 1 to 3, the personal entries, pass the gogID; only index 2 passes MODE
			// 0, so every other cell reads the default -1.
			assertEquals(i >= 1 && i <= 3 ? "10001" : null, opened.getStringExtra("gogID"));
			assertEquals(i == 2 ? 0 : -1, opened.getIntExtra("MODE", -1));
		}

		// logged out: the personal entries ask to log in first
		AppHarness.loggedIn("");
		for (int i = 1; i <= 3; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			// A personal entry now starts nothing and shows the login prompt instead.
			assertNull(shadowOf(more).getNextStartedActivity());
			assertEquals("您还没有登录，是否现在登录？",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The login screen starts only after the main looper runs the posted work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Login_Act.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		// Index 0 (Hot) still opens without a login.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(HomeHot_Act.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}
}
