/*
 * End-to-end Robolectric tests that drive the app's people screens against a live backend: the
 * activity tab's feed, notification and private-message lists, a message thread, another user's
 * centre, and the follows, fans and nearby lists. Each test sets the logged-in user through
 * AppHarness, starts an activity, waits for network loads to fill its views, and then acts as a
 * user would with taps, scrolls and pulls on list rows. The private helpers lay a ListView out at
 * phone size so that rows exist as child views, then read the rows' visible texts or synthesize
 * the gestures. Tests that change follow state first register a fresh account, so earlier runs
 * cannot affect the result.
 */
package com.zallaria.lamashe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.http.HttpConnectionUtil;
import com.zallaria.object.Dynamic;
import com.zallaria.object.Follows;
import com.zallaria.object.Iyou_Message;
import com.zallaria.object.Iyou_PrivateMessage;
import com.zallaria.object.UserCenter_Topic;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The activity tab (J18), message threads (J19), the user centre (J20) and follows (J21). */
@RunWith(AppHarness.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleJobsTest {

	/**
	 * Application context used to build explicit intents and to reach the connectivity and
	 * location services whose shadows the tests change.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void j18_activityTabShowsFeedNotificationsAndMessages() throws Exception {
		// An empty user ID means logged out, so opening the tab must ask to log in before it loads
		// anything.
		AppHarness.loggedIn("");
		HomeDynamic_Act out = AppHarness.start(HomeDynamic_Act.class, new Intent(app, HomeDynamic_Act.class));
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录，是否现在登录？", shadowOf(guide).getMessage().toString());
		guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work posted by the button click, so the Login_Act start is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Login_Act.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		AppHarness.loggedIn("10001");
		HomeDynamic_Act act = AppHarness.start(HomeDynamic_Act.class, new Intent(app, HomeDynamic_Act.class));
		ListView feed = (ListView) act.findViewById(R.id.listView_dynamic);
		// A first page is 20 rows. rows() leaves out header views, so the count is the same
		// whether or not a pull-to-refresh header is attached.
		AppHarness.waitFor(() -> rows(feed) == 20);
		assertTrue(act.findViewById(R.id.btn_dynamic).isSelected());
		AppHarness.saveScreen(act, "j18_feed");
		// getItemAtPosition counts header views, so position 1 is the first loaded item only when
		// the list has a single header.
		Dynamic first = (Dynamic) feed.getItemAtPosition(1);
		assertTrue(rowText(feed, 1).startsWith(first.username + "|"));
		assertTrue(rowText(feed, 1).endsWith("|" + first.info));
		// Loading the next page needs both the last row on screen and an idle scroll state.
		// scrollToEnd supplies both, and the wait expects rows beyond the first 20.
		scrollToEnd(feed);
		AppHarness.waitFor(() -> rows(feed) > 20);
		// A refresh replaces the loaded pages with the first page again, so the count goes back
		// from more than 20 to exactly 20.
		pullToRefresh(feed);
		AppHarness.waitFor(() -> rows(feed) == 20);
		int topic = find(feed, o -> "topic".equals(((Dynamic) o).feedtype));
		tap(feed, topic);
		Intent post = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_BbsArticle.class.getName(), post.getComponent().getClassName());
		// The Dynamic keeps topicid as a string while the intent carries an int, so the int is
		// converted before the comparison.
		assertEquals(((Dynamic) feed.getItemAtPosition(topic)).topicid, String.valueOf(post.getIntExtra("topicid", 0)));
		int friend;
		// A friend entry may not be on the loaded pages. Each pass loads one more page and waits
		// until the row count grows past its value before the scroll.
		while ((friend = find(feed, o -> "friend".equals(((Dynamic) o).feedtype))) < 0) {
			int before = rows(feed);
			scrollToEnd(feed);
			AppHarness.waitFor(() -> rows(feed) > before);
		}
		tap(feed, friend);
		Intent user = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_UserCenter.class.getName(), user.getComponent().getClassName());
		assertEquals(((Dynamic) feed.getItemAtPosition(friend)).gogID, user.getStringExtra("gogID"));

		act.findViewById(R.id.btn_notifi).performClick();
		ListView notices = (ListView) act.findViewById(R.id.listView_notifi);
		AppHarness.waitFor(() -> rows(notices) == 20);
		// Switching to notifications hides the feed list rather than reusing it, so each tab keeps
		// its own ListView and rows.
		assertEquals(View.GONE, feed.getVisibility());
		scrollToEnd(notices);
		AppHarness.waitFor(() -> rows(notices) > 20);
		int group = find(notices, o -> "group".equals(((Iyou_Message) o).messageType));
		assertTrue(rowText(notices, group).contains(((Iyou_Message) notices.getItemAtPosition(group)).content));
		tap(notices, group);
		Intent list = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_BbsArticleList.class.getName(), list.getComponent().getClassName());
		assertEquals(((Iyou_Message) notices.getItemAtPosition(group)).groupid, list.getIntExtra("groupid", 0));
		int reply = find(notices, o -> "topic".equals(((Iyou_Message) o).messageType));
		tap(notices, reply);
		post = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_BbsArticle.class.getName(), post.getComponent().getClassName());
		assertEquals(((Iyou_Message) notices.getItemAtPosition(reply)).topicid, String.valueOf(post.getIntExtra("topicid", 0)));

		act.findViewById(R.id.btn_msg).performClick();
		ListView chats = (ListView) act.findViewById(R.id.listView_privatemsg);
		// The private-message tab has no fixed page size to wait for, so any two or more
		// conversations are enough.
		AppHarness.waitFor(() -> rows(chats) >= 2);
		int lele = find(chats, o -> "乐乐妈".equals(((Iyou_PrivateMessage) o).username));
		assertTrue(rowText(chats, lele).endsWith("|乐乐妈"));
		tap(chats, lele);
		Activity_MessageDetail thread = AppHarness.next(act, Activity_MessageDetail.class);
		assertEquals("10002", thread.getIntent().getStringExtra("toGogID"));
		ListView msgs = (ListView) thread.findViewById(R.id.list);
		AppHarness.waitFor(() -> msgs.getCount() >= 3);
		assertEquals("米粒妈妈，你家的睡袋在哪买的？", ((Iyou_PrivateMessage) msgs.getItemAtPosition(0)).content);
	}

	@Test
	public void j18_refreshWithoutNetworkEndsAndSaysSo() throws Exception {
		AppHarness.loggedIn("10001");
		HomeDynamic_Act act = AppHarness.start(HomeDynamic_Act.class, new Intent(app, HomeDynamic_Act.class));
		// The active NetworkInfo is kept here, so it can be restored after each offline refresh
		// and the next tab can load.
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		int[] buttons = { R.id.btn_dynamic, R.id.btn_notifi, R.id.btn_msg };
		int[] lists = { R.id.listView_dynamic, R.id.listView_notifi, R.id.listView_privatemsg };
		for (int i = 0; i < 3; i++) {
			ListView list = (ListView) act.findViewById(lists[i]);
			act.findViewById(buttons[i]).performClick();
			AppHarness.waitFor(() -> rows(list) > 0);
			// Going offline only after the first load keeps the initial fill working. Only the
			// pull-to-refresh then meets a missing network.
			shadowOf(net).setActiveNetworkInfo(null);
			pullToRefresh(list);
			View progress = list.findViewById(R.id.head_progressBar);
			// The header's progress bar must show at once and then hide. This checks that the
			// refresh ends even though it failed, and it is followed by the error toast.
			assertEquals(View.VISIBLE, progress.getVisibility());
			AppHarness.waitFor(() -> progress.getVisibility() == View.GONE);
			assertEquals(act.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
			shadowOf(net).setActiveNetworkInfo(online);
		}
	}

	@Test
	public void j19_messageThreadShowsOwnMessagesRightAndTakesAReply() throws Exception {
		AppHarness.loggedIn("10001");
		// Thread 2 is the conversation with user 10003 as seen by 10001. Rows from 10001 are
		// expected on the right and rows from the other user on the left.
		Intent intent = new Intent(app, Activity_MessageDetail.class).putExtra("gMsgID", 2).putExtra("toGogID", "10003");
		Activity_MessageDetail act = AppHarness.start(Activity_MessageDetail.class, intent);
		ListView list = (ListView) act.findViewById(R.id.list);
		AppHarness.waitFor(() -> list.getCount() >= 2);
		int before = list.getCount();
		assertEquals("周末小区有亲子活动，一起去吗？", side(list, 0, false));
		assertEquals("好呀，几点？", side(list, 1, true));

		// An empty reply is rejected with the form-check toast and sends nothing. The list count
		// is checked only after the real send.
		act.findViewById(R.id.send_btn).performClick();
		assertEquals(act.getString(R.string.chechkform_content), ShadowToast.getTextOfLatestToast());
		// System.nanoTime keeps each run's reply distinct from replies left on the backend by
		// earlier runs.
		String reply = "下午三点见 " + System.nanoTime();
		((EditText) act.findViewById(R.id.send_msg)).setText(reply);
		act.findViewById(R.id.send_btn).performClick();
		AppHarness.waitFor(() -> list.getCount() == before + 1);
		assertEquals("留言发送成功.", ShadowToast.getTextOfLatestToast());
		// The new message lands at index before, the old count, because the list was before rows
		// long and gains exactly one.
		assertEquals(reply, side(list, before, true));
		assertEquals("", ((EditText) act.findViewById(R.id.send_msg)).getText().toString());
		AppHarness.saveScreen(act, "j19_thread");
	}

	@Test
	public void j20_userCenterFollowsMessagesAndOpensLists() throws Exception {
		// A fresh account starts out following no one, so the button is known to read "+关注" before
		// the first click.
		String me = newUser("访客妈妈");
		AppHarness.loggedIn(me);
		Intent intent = new Intent(app, Activity_UserCenter.class).putExtra("gogID", "10002");
		Activity_UserCenter act = AppHarness.start(Activity_UserCenter.class, intent);
		ListView topics = (ListView) act.findViewById(R.id.list);
		// Seven is the least number of topics the test expects for user 10002. Position 0 is then
		// read as a topic row.
		AppHarness.waitFor(() -> topics.getCount() >= 7);
		AppHarness.saveScreen(act, "j20_usercenter");
		assertEquals("TA的主页", text(act, R.id.titlebar_info));
		assertEquals("乐乐妈", text(act, R.id.groupname));
		UserCenter_Topic t = (UserCenter_Topic) topics.getItemAtPosition(0);
		assertTrue(rowText(topics, 0).startsWith(t.title + "|" + t.groupname + "|"));
		int fans = count(act, R.id.countFans);
		Button follow = (Button) act.findViewById(R.id.follow);
		assertEquals("+关注", follow.getText().toString());

		follow.performClick();
		// Once followed, this screen's button text has a space after the minus sign, unlike the
		// list rows' "-关注" in j21.
		AppHarness.waitFor(() -> "- 关注".equals(follow.getText().toString()));
		// The fan count shown by this activity was loaded before the click. A second activity
		// instance loads it again from the server, and the count should be one higher.
		Activity_UserCenter again = AppHarness.start(Activity_UserCenter.class, intent);
		AppHarness.waitFor(() -> !text(again, R.id.countFans).isEmpty());
		assertEquals(fans + 1, count(again, R.id.countFans));
		assertEquals("- 关注", ((Button) again.findViewById(R.id.follow)).getText().toString());
		follow.performClick();
		AppHarness.waitFor(() -> "+关注".equals(follow.getText().toString()));
		Activity_UserCenter third = AppHarness.start(Activity_UserCenter.class, intent);
		AppHarness.waitFor(() -> !text(third, R.id.countFans).isEmpty());
		assertEquals(fans, count(third, R.id.countFans));

		act.findViewById(R.id.message).performClick();
		Activity_SendMessage send = AppHarness.next(act, Activity_SendMessage.class);
		String words = "你好，想请教辅食 " + System.nanoTime();
		((EditText) send.findViewById(R.id.content)).setText(words);
		send.findViewById(R.id.submit).performClick();
		// The send screen finishes itself after a successful post, so isFinishing marks the moment
		// the toast can be read.
		AppHarness.waitFor(send::isFinishing);
		assertEquals("留言发送成功.", ShadowToast.getTextOfLatestToast());
		// Checks the backend directly. Page 0 of 10002's messages must hold the exact JSON content
		// field of the sent text.
		assertTrue(call("gog.getUserMsgList", "10002", 0).contains("\"content\":\"" + words + "\""));

		tap(topics, 0);
		assertEquals(t.topicid, shadowOf(act).getNextStartedActivity().getIntExtra("topicid", 0));
		int[] buttons = { R.id.Fans, R.id.guanzhu, R.id.baobei };
		Class<?>[] screens = { Activity_Follow.class, Activity_Follow.class, HomeFav_Act.class };
		// Fans open with MODE 2 and follows with MODE 1. HomeFav_Act gets no MODE extra, which
		// getIntExtra reports as the default of -1.
		int[] modes = { 2, 1, -1 };
		for (int i = 0; i < buttons.length; i++) {
			act.findViewById(buttons[i]).performClick();
			Intent opened = shadowOf(act).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals("10002", opened.getStringExtra("gogID"));
			assertEquals(modes[i], opened.getIntExtra("MODE", -1));
		}
	}

	@Test
	public void j21_followsFansAndNearbyWithTheRowFollowButton() throws Exception {
		String me = newUser("关注妈妈");
		AppHarness.loggedIn(me);
		// MODE 1 lists whom 10001 follows. myGogID is the viewer, whose own follow state drives
		// each row's button.
		Activity_Follow follows = AppHarness.start(Activity_Follow.class, lists(1, "10001", me));
		assertEquals("关注", text(follows, R.id.titlebar_info));
		ListView list = (ListView) follows.findViewById(R.id.list);
		AppHarness.waitFor(() -> list.getCount() >= 2);
		int lele = find(list, o -> "10002".equals(((Follows) o).gogID));
		// The row's Button is a TextView, so its label comes first in rowText, ahead of the name
		// and the fan count.
		assertTrue(rowText(list, lele).startsWith("+关注|乐乐妈|粉丝: "));
		Button button = (Button) row(list, lele).findViewById(R.id.follow);
		button.performClick();
		AppHarness.waitFor(() -> "-关注".equals(button.getText().toString()));
		// The server's follow list for the fresh user, page 1, must now contain 10002. After the
		// second click it must no longer contain it.
		assertTrue(call("gog.getUserFollow", me, 1).contains("\"gogID\":\"10002\""));
		button.performClick();
		AppHarness.waitFor(() -> "+关注".equals(button.getText().toString()));
		assertFalse(call("gog.getUserFollow", me, 1).contains("\"gogID\":\"10002\""));
		tap(list, lele);
		assertEquals("10002", shadowOf(follows).getNextStartedActivity().getStringExtra("gogID"));

		Activity_Follow fans = AppHarness.start(Activity_Follow.class, lists(2, "10001", me));
		assertEquals("粉丝", text(fans, R.id.titlebar_info));
		ListView fanList = (ListView) fans.findViewById(R.id.list);
		AppHarness.waitFor(() -> fanList.getCount() >= 4);
		assertTrue(find(fanList, o -> "北方妈妈".equals(((Follows) o).username)) >= 0);

		// nearby, as the More tab opens it: no position first, then the device at 10001's place
		Intent nearby = new Intent(app, Activity_Follow.class).putExtra("gogID", me);
		// Without MODE the screen lists nearby users. With no last known location it only toasts
		// that the position could not be got.
		AppHarness.start(Activity_Follow.class, nearby);
		AppHarness.waitFor(() -> "位置信息获取失败.".equals(ShadowToast.getTextOfLatestToast()));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// A new activity is needed because the location is read when the screen starts, and the
		// first one has already failed.
		Activity_Follow near = AppHarness.start(Activity_Follow.class, nearby);
		assertEquals("附近的辣妈", text(near, R.id.titlebar_info));
		ListView nearList = (ListView) near.findViewById(R.id.list);
		AppHarness.waitFor(() -> nearList.getCount() >= 3);
		AppHarness.saveScreen(near, "j21_nearby");
		int two = find(nearList, o -> "10002".equals(((Follows) o).gogID));
		int three = find(nearList, o -> "10003".equals(((Follows) o).gogID));
		// Nearby rows are expected in order of distance, so 10002 must come before 10003. The row
		// text shows the distance in km after the name.
		assertTrue(two < three);
		assertTrue(rowText(nearList, two).contains("|乐乐妈(1.9km)|"));
		assertTrue(find(nearList, o -> "10005".equals(((Follows) o).gogID)) < 0);
	}

	// ---------------------------------------------------------------- helpers

	/** Registers a new account the way Register_Act does and returns its ID. */
	private static String newUser(String nick) {
		AppHarness.loggedIn(""); // AppHarness starts the backend
		// The same form fields that registration sends. A nanoTime email keeps the account new on
		// every run.
		Map<String, String> reg = new HashMap<String, String>();
		reg.put("method", "gog.userReg");
		reg.put("name", nick);
		reg.put("gEmail", "people" + System.nanoTime() + "@mama.example");
		reg.put("gogPwd", "people123");
		reg.put("gSex", "0");
		// A blocking POST, parsed as a registration result. Its gogID becomes the test user's ID.
		return new JsonUtil().Gson4Result4GogReg(new HttpUtils().syncConnect(
				"https://api.vendor.example/service/service.asp", reg, HttpUtils.HttpMethod.POST)).getGogID();
	}

	/** What the server answers to a list call for the given user. */
	private static String call(String method, String gogID, int page) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("method", method);
		p.put("gogID", gogID);
		p.put("pageNum", String.valueOf(page));
		p.put("pageSize", "20");
		// Returns the raw response body. The tests only look for substrings of its JSON, and the
		// page size is fixed at 20.
		return HttpConnectionUtil.connectUrl("http://api.service.example/app/service.asp", p,
				HttpConnectionUtil.HttpMethod.GET);
	}

	/** The intent Activity_UserCenter gives the follows (1) and fans (2) lists. */
	private Intent lists(int mode, String gogID, String me) {
		return new Intent(app, Activity_Follow.class).putExtra("MODE", mode).putExtra("gogID", gogID)
				.putExtra("myGogID", me);
	}

	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** A user centre count, shown as "粉丝\nN". */
	private static int count(android.app.Activity act, int id) {
		// Example: "粉丝\n12" splits into ["粉丝", "12"] and gives 12. A text without a newline throws
		// ArrayIndexOutOfBoundsException.
		return Integer.parseInt(text(act, id).split("\n")[1]);
	}

	/** Loaded rows, without the list's headers. */
	private static int rows(ListView list) {
		// Example: one header and a count of 21 gives 20 loaded rows.
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** The list position of the first loaded item that matches, -1 when none. */
	private static int find(ListView list, Predicate<Object> match) {
		// The search starts after the header views, so the result is a list position, as tap and
		// rowText expect, and never a header.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			if (match.test(list.getItemAtPosition(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Scrolls the list, laid out at a phone's size, until the row at the position shows; returns it. */
	private static View row(ListView list, int position) throws Exception {
		AppHarness.waitFor(() -> {
			// Under Robolectric the list is not laid out on its own, so it is measured and laid
			// out at 480×700 on each poll before the visible range is read.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 700);
			if (position > list.getLastVisiblePosition()) {
				// Moves 300 px toward the target on each poll until the position falls inside the
				// first-to-last visible range.
				list.scrollListBy(300);
			} else if (position < list.getFirstVisiblePosition()) {
				list.scrollListBy(-300);
			}
			return position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition();
		});
		// Child views are indexed from the first visible position. Example: with first visible 5,
		// position 7 is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A user's tap on the row. */
	private static void tap(ListView list, int position) throws Exception {
		// Goes through performItemClick with the real row view, so the list's OnItemClickListener
		// receives what a touch would give it.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** The shown texts of the row, in layout order, joined by "|". */
	private static String rowText(ListView list, int position) throws Exception {
		StringBuilder out = new StringBuilder();
		texts(row(list, position), out);
		// Drops the '|' that texts() puts before the first text. A row with no visible TextView
		// leaves the builder empty, and substring(1) then throws.
		return out.substring(1);
	}

	private static void texts(View v, StringBuilder out) {
		// INVISIBLE and GONE views are skipped together with all their children, so only text a
		// user could see is collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.append('|').append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The message of a thread row, checking that it is shown on the given side. */
	private static String side(ListView list, int position, boolean right) throws Exception {
		View row = row(list, position);
		// Own messages show layout_r and hide layout_l, and the other user's messages do the
		// reverse. Both are checked so that a row showing both sides fails.
		assertEquals(right ? View.VISIBLE : View.GONE, row.findViewById(R.id.layout_r).getVisibility());
		assertEquals(right ? View.GONE : View.VISIBLE, row.findViewById(R.id.layout_l).getVisibility());
		return ((TextView) row.findViewById(right ? R.id.content_r : R.id.content)).getText().toString();
	}

	/** The user scrolls to the end of the list and lets go. */
	private static void scrollToEnd(ListView list) throws Exception {
		row(list, list.getCount() - 1);
		// Reads AbsListView's private listener field and reports SCROLL_STATE_IDLE directly,
		// because bringing a row into view by layout alone reports no scroll state.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		// A list with no scroll listener leaves the field null, and this call then throws
		// NullPointerException.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The user pulls the list down from its top and lets go. */
	private static void pullToRefresh(ListView list) throws Exception {
		// The pull starts from the top, so position 0 is brought into view first.
		row(list, 0);
		long t = SystemClock.uptimeMillis();
		// A 590 px downward drag in two moves, from y=10 to 300 and then to 600, 100 ms apart,
		// released at 600. This is far enough for the header to pass into its release-to-refresh
		// state.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
	}
}
