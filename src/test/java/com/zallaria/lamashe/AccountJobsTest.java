/*
 * Drives the account screens end to end under Robolectric against the backend that AppHarness
 * starts. Each test builds an activity with AppHarness.start, types into its fields and clicks its
 * buttons, then pumps the main looper through AppHarness.waitFor until the app's background
 * request has answered. It then checks toasts, the next started intent, the stored login in
 * PreferencesUtil and the server's own record of the user. The prefs field reads the same account,
 * token and Weibo name the app writes, so login state is observed through it. Server-side facts
 * are fetched directly with HttpUtils in userInfo, passportLogin and newUser, bypassing every
 * screen.
 */
package com.zallaria.lamashe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.ui.CustomeURLSpan;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.weibo.net.Weibo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, log out and exit, Weibo login, avatar, complete info, Taobao and single sign-on (J2-J5, J9-J11). */
@RunWith(AppHarness.Runner.class)
public class AccountJobsTest {

	/**
	 * The Robolectric application that every intent and activity here is built against; prefs
	 * below is made on it too.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built once per test instance on the same application, so it sees both the account the app
	 * stores during the test and the one AppHarness.loggedIn sets.
	 */
	private final PreferencesUtil prefs = new PreferencesUtil(app);

	@Test
	public void j2_passportLogin() throws Exception {
		// A MainTabAct is set up first so that later the login's intent can be delivered to this
		// running instance with newIntent instead of starting a second one.
		ActivityController<MainTabAct> running = Robolectric.buildActivity(MainTabAct.class, new Intent(app, MainTabAct.class)).setup();
		Login_Act login = AppHarness.start(Login_Act.class, new Intent(app, Login_Act.class));
		// passportDialog taps the passport button and returns the dialog that holds the ID and
		// password fields.
		Dialog dialog = passportDialog(login);
		// Clicked with both fields empty: the ID check runs first, so its toast is the one shown.
		dialog.findViewById(R.id.loginbutton).performClick();
		assertEquals("ID,不能为空", ShadowToast.getTextOfLatestToast());
		// With an ID but still no password, the password check is the next to fire.
		type(dialog, R.id.userID, "10002");
		dialog.findViewById(R.id.loginbutton).performClick();
		assertEquals("pass,不能为空", ShadowToast.getTextOfLatestToast());
		// A wrong password passes the local checks and reaches the server; the reply arrives off
		// the main thread, so the toast is awaited rather than asserted at once.
		type(dialog, R.id.userPassword, "wrong99");
		dialog.findViewById(R.id.loginbutton).performClick();
		AppHarness.waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		// a failed request is told, as such
		AppHarness.clickWhileBackendDown(dialog.findViewById(R.id.loginbutton),
				() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

		// The right password for account 10002: success finishes Login_Act and stores the account.
		type(dialog, R.id.userPassword, "lele1234");
		dialog.findViewById(R.id.loginbutton).performClick();
		AppHarness.waitFor(login::isFinishing);
		assertEquals("10002", prefs.getAccount());
		// getNextStartedActivity removes the intent from the shadow's queue, so it can be read
		// only once.
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainTabAct.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("welcome", false));
		// MainTabAct is single in its task: the running one gets the intent and welcomes the user
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(main.getComponent(), 0).launchMode);
		// Handing the intent to the MainTabAct built at the top mirrors what singleTask delivery
		// does on a device; its welcome extra makes it show the greeting toast.
		running.newIntent(main);
		assertEquals("欢迎回来！", ShadowToast.getTextOfLatestToast());

		// a user without an avatar is asked to set one
		login = AppHarness.start(Login_Act.class, new Intent(app, Login_Act.class));
		// A fresh Login_Act is needed because the first one finished on success.
		dialog = passportDialog(login);
		type(dialog, R.id.userID, "10004");
		type(dialog, R.id.userPassword, "xinshou1");
		dialog.findViewById(R.id.loginbutton).performClick();
		// ProgressDialog extends AlertDialog, so the wait skips the login's loading dialog and
		// stops only at the prompt asking for an avatar.
		AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("10004", prefs.getAccount());
		// Accepting the prompt makes Login_Act start ShowHeadImg_Act, which AppHarness.next builds
		// from that same intent.
		clickOk(ShadowAlertDialog.getLatestAlertDialog());
		ShowHeadImg_Act avatar = AppHarness.next(login, ShowHeadImg_Act.class);
		assertEquals("您的辣妈号：10004", text(avatar, R.id.show_info));
	}

	@Test
	public void j3_register() throws Exception {
		// The fields are validated in order, email, then password length, then nickname length,
		// and each failure is reported as an error on its EditText; a later field is only checked
		// once the ones before it pass.
		Register_Act reg = AppHarness.start(Register_Act.class, new Intent(app, Register_Act.class));
		EditText email = reg.findViewById(R.id.register_email), pass = reg.findViewById(R.id.register_pass),
				name = reg.findViewById(R.id.register_name);
		reg.findViewById(R.id.register_button_ok).performClick();
		assertEquals("请输入正确格式的Email地址", email.getError().toString());
		// nanoTime makes the address unique, so a repeated run never registers an email the server
		// already holds.
		email.setText("reg" + System.nanoTime() + "@mama.example");
		// Three characters is one short of the minimum of four that the error text names.
		pass.setText("abc");
		reg.findViewById(R.id.register_button_ok).performClick();
		assertEquals("请确定密码长度为(4~20)", pass.getError().toString());
		pass.setText("reg12345");
		// A one-character nickname is below the two-character minimum.
		name.setText("新");
		reg.findViewById(R.id.register_button_ok).performClick();
		assertEquals("请输入正确长度(2~20)的昵称", name.getError().toString());

		name.setText("新来的爸爸");
		// Choosing male is read back from the server below as gSex "1".
		reg.findViewById(R.id.sex_male).performClick();
		reg.findViewById(R.id.register_button_ok).performClick();
		// Registration finishes the activity and starts MainTabAct with isFirst set, and the new
		// account is the one prefs now holds.
		AppHarness.waitFor(reg::isFinishing);
		Intent main = shadowOf(reg).getNextStartedActivity();
		assertEquals(MainTabAct.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("isFirst", false));
		// userInfo asks the server directly, so these checks prove nickname, sex and email were
		// stored there, not only shown on screen.
		JSONObject user = userInfo(prefs.getAccount());
		assertEquals("新来的爸爸", user.getString("nick"));
		assertEquals("1", user.getString("gSex"));
		assertEquals(email.getText().toString(), user.getString("email"));

		// the statement's link opens the terms in the app's web view
		TextView statement = reg.findViewById(R.id.statement);
		// The statement text carries CustomeURLSpan links; calling onClick on the first one mimics
		// a tap without needing touch events on laid-out text.
		CustomeURLSpan[] links = ((Spanned) statement.getText()).getSpans(0, statement.length(), CustomeURLSpan.class);
		links[0].onClick(statement);
		// The link starts CustomeWebView, and the URL its web view loaded last is the terms page.
		CustomeWebView web = AppHarness.next(reg, CustomeWebView.class);
		assertEquals("http://doc.vendor.example/lamaShe/mianze.html", loadedUrl(web, R.id.weibo_webview));
	}

	@Test
	public void j4_logoutAndExit() throws Exception {
		// Logged in as 10001 so that onPrepareOptionsMenu makes the Menu.FIRST + 1 item visible.
		AppHarness.loggedIn("10001");
		MainTabAct main = AppHarness.start(MainTabAct.class, new Intent(app, MainTabAct.class));
		// RoboMenu is passed through the menu callbacks by hand in the framework's order, create
		// then prepare, since visibility depends on the stored login.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(Menu.FIRST + 1).isVisible());
		main.onOptionsItemSelected(menu.findItem(Menu.FIRST + 1));
		// clickOk also idles the main looper, so the logout listener has run before the toast and
		// the account are read.
		clickOk(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("已注销！", ShadowToast.getTextOfLatestToast());
		// Logging out leaves an empty string as the account, not null.
		assertEquals("", prefs.getAccount());

		// Back on the tab screen asks for confirmation instead of finishing at once.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(exit).getMessage().toString());
		clickOk(exit);
		assertTrue(main.isFinishing());
		// Confirming exit stops DownloadMessageService and kills the process; ShadowProcess only
		// records the kill, so the test JVM keeps running.
		assertEquals("com.zallaria.service.DownloadMessageService",
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void j5_weiboLogin() throws Exception {
		// the sign-in page's own links and forms load in the web view
		WeiBo_Act signIn = AppHarness.start(WeiBo_Act.class, new Intent(app, WeiBo_Act.class));
		// A URL that begins with the auth URL, here with an extra action parameter, is not
		// overridden, so the sign-in page's own navigation stays inside the web view.
		WebView page = signIn.findViewById(R.id.weibo_webview);
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				Weibo.getInstance().getAuth_Url(signIn) + "&action=login"));

		// a Weibo user's first login makes an account, which is completed first
		Intent complete = weiboLogin("1900003", false);
		assertEquals(InfoComplet_Act.class.getName(), complete.getComponent().getClassName());
		assertEquals(prefs.getAccount(), complete.getStringExtra("gogId"));
		// Logging in with that generated password returns "1000", the same result j10 expects for
		// a valid login, so the password really belongs to the account.
		assertEquals("1000", passportLogin(prefs.getAccount(), complete.getStringExtra("passWord")));

		// The same uid a second time is a returning user: straight to MainTabAct with welcome set,
		// on the account created above.
		Intent main = weiboLogin("1900003", false);
		assertEquals(MainTabAct.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("welcome", false));
		assertEquals(complete.getStringExtra("gogId"), prefs.getAccount());
		// The stored token is the callback's access_token value, which weiboLogin builds as wb-
		// plus the uid.
		assertEquals("wb-1900003", prefs.getAccessToken());
		assertEquals("小鱼儿妈", prefs.getWeiboName());
		assertEquals("小鱼儿妈", userInfo(prefs.getAccount()).getString("nick"));

		// a sign-in the user denies, or a token the Weibo server does not take, is told and logs no one in
		weiboFails(Weibo.URL_CALLBACK + "?error=access_denied&error_code=21330", false);
		weiboFails(Weibo.URL_CALLBACK + "#access_token=wb-1909999&expires_in=86400&uid=1909999", false);
		weiboFails(Weibo.URL_CALLBACK + "#access_token=wb-1909999&expires_in=86400&uid=1909999", true);
	}

	@Test
	public void j9_setAvatar() throws Exception {
		// newUser registers a fresh account through the API, so it has no avatar yet; loggedIn
		// then makes it the app's current account.
		String gogId = newUser();
		AppHarness.loggedIn(gogId);
		Intent intent = new Intent().setClassName(app, ShowHeadImg_Act.class.getName()).putExtra("gogId", gogId);
		ShowHeadImg_Act act = AppHarness.start(ShowHeadImg_Act.class, intent);
		// OK without a picture only toasts and leaves the activity open.
		act.findViewById(R.id.show_button_ok).performClick();
		assertEquals("请设置您的头像~！", ShadowToast.getTextOfLatestToast());

		// The photo tap shows a chooser dialog; item 1 starts a GET_CONTENT pick for a result.
		act.findViewById(R.id.show_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 120x120 solid-colour bitmap is returned as the result's "data" extra, as the picked
		// picture.
		Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.MAGENTA);
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		act.findViewById(R.id.show_button_ok).performClick();
		// The upload runs in the background: the activity finishes first and the success toast
		// follows.
		AppHarness.waitFor(act::isFinishing);
		AppHarness.waitFor(() -> "头像设置成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The server now holds an http URL under /head/ whose file name is word characters plus an
		// extension.
		assertTrue(userInfo(gogId).getString("gHeadImg").matches("http://.*/head/\\w+\\.\\w+"));
	}

	@Test
	public void j10_completeInfo() throws Exception {
		// With pageStarted true the callback goes through onPageStarted; uid 1900005 is new, so
		// the returned intent is the one for InfoComplet_Act and carries gogId.
		Intent intent = weiboLogin("1900005", true);
		String gogId = intent.getStringExtra("gogId"), email = "doudou" + System.nanoTime() + "@mama.example";
		InfoComplet_Act act = AppHarness.start(InfoComplet_Act.class, intent);
		assertEquals("您的辣妈号：" + gogId, text(act, R.id.info_c_id));
		// editText3 takes the email and editText4 the password; the email is made unique with
		// nanoTime.
		type(act, R.id.info_c_editText3, email);
		type(act, R.id.info_c_editText4, "dou7777");
		act.findViewById(R.id.info_c_button_ok).performClick();
		AppHarness.waitFor(act::isFinishing);
		Intent main = shadowOf(act).getNextStartedActivity();
		assertEquals(MainTabAct.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("isFirst", false));
		assertEquals(gogId, prefs.getAccount());
		// Logging in by the new email and password proves both reached the account on the server.
		assertEquals("1000", passportLogin(email, "dou7777"));
	}

	@Test
	public void j11_taobaoAndSingleLogin() throws Exception {
		// TaoBao_Act loads an authorize URL with response_type=token, so the token comes back in
		// the redirect's fragment.
		TaoBao_Act taobao = AppHarness.start(TaoBao_Act.class, new Intent(app, TaoBao_Act.class));
		WebView web = taobao.findViewById(R.id.taobao_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/authorize?response_type=token"));
		// onPageStarted receives a redirect whose fragment holds access_token and a
		// percent-encoded nick; the app reads both from it, stores them, toasts and finishes.
		shadowOf(web).getWebViewClient().onPageStarted(web,
				"https://oauth.taobao.com/oauth2?x=1#access_token=tb-42&token_type=Bearer&taobao_user_nick=tb%E5%A6%88%E5%A6%88", null);
		AppHarness.waitFor(taobao::isFinishing);
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("tb-42", prefs.getAccessToken2taobao());
		assertEquals("tb妈妈", prefs.getNick2taobao()); // sent percent-encoded
		assertFalse(prefs.checkSinaBind()); // Taobao's token is not Weibo's

		// SingleLogin_Act loads the SSO login page with a service parameter; a URL on that same
		// page that carries a ticket is left to the web view.
		SingleLogin_Act single = AppHarness.start(SingleLogin_Act.class, new Intent(app, SingleLogin_Act.class));
		assertTrue(loadedUrl(single, R.id.weibo_webview).startsWith("http://open.service.example/sso/login?service="));
		WebView sso = single.findViewById(R.id.weibo_webview);
		assertFalse(shadowOf(sso).getWebViewClient().shouldOverrideUrlLoading(sso,
				"http://open.service.example/sso/login?service=http%3A%2F%2Fmgr.service.example%2Fbiz%2Fj_spring_cas_security_check&ticket=ST-1"));
	}

	/** Logs in with Weibo: the sign-in page's redirect reaches the WebViewClient; returns the screen opened next. */
	private Intent weiboLogin(String uid, boolean pageStarted) throws Exception {
		// Starts a new WeiBo_Act, which must have loaded the auth URL, then feeds it a callback
		// whose fragment holds the token, expiry and uid; for uid 1900003 it ends in
		// access_token=wb-1900003&expires_in=86400&uid=1900003.
		WeiBo_Act weibo = AppHarness.start(WeiBo_Act.class, new Intent(app, WeiBo_Act.class));
		WebView web = weibo.findViewById(R.id.weibo_webview);
		assertEquals(Weibo.getInstance().getAuth_Url(weibo), shadowOf(web).getLastLoadedUrl());
		String callback = Weibo.URL_CALLBACK + "#access_token=wb-" + uid + "&expires_in=86400&uid=" + uid;
		if (pageStarted) {
			shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
		} else {
			// The boolean shouldOverrideUrlLoading returns is ignored; only what the client then
			// does with the callback is checked.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		}
		// The token is checked in the background, so the looper is pumped until the activity
		// finishes.
		AppHarness.waitFor(weibo::isFinishing);
		return shadowOf(weibo).getNextStartedActivity();
	}

	/** Hands the callback to a new WeiBo_Act, which must stay open, its loading dialog gone, and say it failed. */
	private void weiboFails(String callback, boolean pageStarted) throws Exception {
		WeiBo_Act weibo = AppHarness.start(WeiBo_Act.class, new Intent(app, WeiBo_Act.class));
		WebView web = weibo.findViewById(R.id.weibo_webview);
		// The toast count before the callback lets the wait end on a new toast and not on one left
		// from an earlier call.
		int toasts = ShadowToast.shownToastCount();
		if (pageStarted) {
			shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
		} else {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		}
		// The wait also ends if the activity finishes, so a login that wrongly succeeds fails the
		// assertions below instead of timing out.
		AppHarness.waitFor(() -> ShadowToast.shownToastCount() > toasts || weibo.isFinishing());
		assertEquals("连接微博失败，请重试！", ShadowToast.getTextOfLatestToast());
		assertFalse(weibo.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Taps the passport-login button and returns the newest dialog, asserting it has the ID field
	 * so that picking up the wrong dialog fails here.
	 */
	private static Dialog passportDialog(Login_Act login) {
		login.findViewById(R.id.lamaButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.userID));
		return dialog;
	}

	/** The dialog's OK button; an AlertDialog runs its listener from the main looper. */
	private static void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Two overloads because Dialog and Activity share no type that declares findViewById.
	 */
	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static String loadedUrl(Activity act, int id) {
		return shadowOf((WebView) act.findViewById(id)).getLastLoadedUrl();
	}

	/**
	 * Builds a map from alternating keys and values: params("a", "1", "b", "2") gives {a=1, b=2};
	 * an odd count throws ArrayIndexOutOfBoundsException when reading the missing last value.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	/**
	 * Asks for gog.getUserInfo with a blocking GET on the test thread and parses the reply as
	 * JSON; callers read nick, gSex, email and gHeadImg from it.
	 */
	private static JSONObject userInfo(String gogId) throws Exception {
		return new JSONObject(new HttpUtils().syncConnect("http://api.example/app/app.asp",
				params("method", "gog.getUserInfo", "gogID", gogId), HttpUtils.HttpMethod.GET));
	}

	/**
	 * Posts the PassportLogin form and returns the parsed result's return ID; the user may be an
	 * account number or an email, as j5 and j10 use.
	 */
	private static String passportLogin(String user, String pwd) throws Exception {
		Map<String, String> p = params("service", "http://v1.0.android.mobile.example", "username", user, "password", pwd);
		return new JsonUtil().Gson4ResultBase(new HttpUtils().syncConnect("https://apinet.example/Account/PassportLogin", p,
				HttpUtils.HttpMethod.POST)).getReturnID();
	}

	/** A fresh account without an avatar, signed in from here (gog.userReg). */
	private static String newUser() {
		// Registers through gog.userReg with a unique email and returns the new gogID; nothing
		// here stores it as the app's login, so j9 calls AppHarness.loggedIn itself.
		Map<String, String> p = params("method", "gog.userReg", "name", "头像妈妈", "gEmail", "head" + System.nanoTime() + "@mama.example",
				"gogPwd", "head1234", "gSex", "0");
		return new JsonUtil().Gson4Result4GogReg(new HttpUtils().syncConnect(
				"https://api.vendor.example/service/service.asp", p, HttpUtils.HttpMethod.POST)).getGogID();
	}
}
