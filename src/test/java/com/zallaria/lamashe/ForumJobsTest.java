/*
 * Robolectric tests that drive the forum screens end to end: the group list with its rolling
 * banner, a group's post list with paging, the new-post and reply form, and the post view with its
 * comments. Each test starts a screen through AppHarness and waits until an adapter count or view
 * state says the data has arrived. It then checks rows, views and the intents the screen started.
 * Where a form is opened for a result, the test keeps the launching intent and later hands
 * RESULT_OK back with it. The helpers at the end turn list indexes into items past the header
 * rows, force a phone-size layout and fake a scroll that stops on the last row.
 */
package com.zallaria.lamashe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaria.object.Bbs_Comment;
import com.zallaria.object.Bbs_Group;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The forum: groups (J13), a group's posts (J14), a new post (J15), a post (J16), a reply (J17). */
@RunWith(AppHarness.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumJobsTest {

	/**
	 * Filled with a member id, so "10006" gives the URL that the first avatar slot must carry as
	 * its tag; each loaded bitmap must also be 96 pixels wide.
	 */
	private static final String AVATAR = "http://img.service.example/avatar/%s_96x96.png";

	@Test
	public void j13_forumGroups() throws Exception {
		HomeLaMaBbs bbs = AppHarness.start(HomeLaMaBbs.class, new Intent(RuntimeEnvironment.getApplication(), HomeLaMaBbs.class));
		ListView list = bbs.findViewById(R.id.list);
		ViewPager pager = bbs.findViewById(R.id.pager);
		// A ListView with headers hands out an adapter whose count includes the header rows, so 4
		// is not the number of groups; group() skips the headers with getHeaderViewsCount().
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 4 && pager.getAdapter() != null);
		assertEquals("孕期交流", group(list, 0).groupname);
		assertEquals("育儿经验", group(list, 1).groupname);
		assertEquals("辣妈晒单", group(list, 2).groupname);
		// group 2's first four members' avatars, loaded into the row
		View row = layout(bbs).getChildAt(2);
		assertEquals("育儿经验", text(row, R.id.groupname));
		int[] slots = { R.id.groupicon1, R.id.groupicon2, R.id.groupicon3, R.id.groupicon4 };
		String[] members = { "10006", "10005", "10003", "10002" }; // last joined first
		for (int i = 0; i < 4; i++) {
			ImageView slot = row.findViewById(slots[i]);
			assertEquals(View.VISIBLE, slot.getVisibility());
			assertEquals(String.format(AVATAR, members[i]), slot.getTag());
			// The avatar loads asynchronously, so each slot is polled until its drawable holds the
			// 96-pixel bitmap; before that the cast or getBitmap may not yet hold.
			AppHarness.waitFor(() -> ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() == 96);
		}
		AppHarness.saveScreen(bbs, "j13_groups");

		// a group with a sub-level opens that level; one without opens its posts
		list.performItemClick(null, 1, 0);
		HomeLaMaBbs sub = AppHarness.next(bbs, HomeLaMaBbs.class);
		ListView subList = sub.findViewById(R.id.list);
		AppHarness.waitFor(() -> subList.getAdapter().getCount() == 3);
		assertEquals("孕早期", group(subList, 0).groupname);
		assertEquals("孕晚期", group(subList, 1).groupname);
		assertEquals(View.VISIBLE, sub.findViewById(R.id.titlebar_leftImageButton).getVisibility());
		list.performItemClick(null, 2, 0);
		// next() takes the started intent off the queue and checks its screen, so only the groupid
		// is left to compare.
		assertEquals(2, next(bbs, Activity_BbsArticleList.class).getIntExtra("groupid", 0));

		// the banner: five lamashe topics, each type opening its target
		assertEquals(5, pager.getAdapter().getCount());
		LinearLayout indicator = bbs.findViewById(R.id.indicator);
		assertEquals(5, indicator.getChildCount());
		assertTrue(indicator.getChildAt(0).isSelected());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // it rolls on by itself
		// Four seconds of main-looper time move the pager one page, from 0 to 1, and the indicator
		// selection moves with it.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(indicator.getChildAt(1).isSelected() && !indicator.getChildAt(0).isSelected());
		Intent[] opened = new Intent[5];
		for (int i = 0; i < 5; i++) {
			// Switching without smooth scrolling changes the page at once; the following layout
			// makes the pager build its page views so findViewWithTag can find them.
			pager.setCurrentItem(i, false);
			layout(bbs);
			// Banner images are tagged with their URL, numbered from 1, so i = 0 clicks banner 1.
			pager.findViewWithTag("http://img.service.example/banner/" + (i + 1) + "_480x160.png").performClick();
			// getNextStartedActivity removes each intent it returns, so every pass sees only the
			// intent from its own click.
			opened[i] = shadowOf(bbs).getNextStartedActivity();
		}
		// The five banner types open, in order, a web URL, a special-topic waterfall, a detail
		// screen, a group's posts and a single post.
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		assertEquals("http://item.shop.example/item/3", opened[0].getDataString());
		assertEquals(HomeAllWaterFall_Act.class.getName(), opened[1].getComponent().getClassName());
		assertEquals("夏日清凉专题", opened[1].getStringExtra("title"));
		assertEquals("601", opened[1].getStringExtra("id"));
		assertEquals("special", opened[1].getStringExtra("flag"));
		assertEquals(CoDetail_Act.class.getName(), opened[2].getComponent().getClassName());
		assertEquals("7", opened[2].getStringExtra("id"));
		assertEquals(Activity_BbsArticleList.class.getName(), opened[3].getComponent().getClassName());
		assertEquals(2, opened[3].getIntExtra("groupid", 0));
		assertEquals(Activity_BbsArticle.class.getName(), opened[4].getComponent().getClassName());
		assertEquals(101, opened[4].getIntExtra("topicid", 0));
		bbs.findViewById(R.id.ad_close).performClick();
		assertEquals(View.GONE, bbs.findViewById(R.id.ad_layout).getVisibility());

		// a refresh answered by a page that is no group list (a Wi-Fi sign-in page): the list is told
		bbs.getData.onComplete("<html><body>请先登录无线网络</body></html>");
		assertEquals(list.getHeaderViewsCount(), list.getCount());
	}

	@Test
	public void j13_bannerStopsRollingWhenTheScreenGoes() throws Exception {
		// Built with a controller rather than AppHarness.start so the test can take the screen
		// through pause, stop and destroy itself.
		ActivityController<HomeLaMaBbs> screen = Robolectric.buildActivity(HomeLaMaBbs.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeLaMaBbs.class)).setup();
		ViewPager pager = screen.get().findViewById(R.id.pager);
		AppHarness.waitFor(() -> pager.getAdapter() != null);
		// The private handler's message 0 is the pending roll, and it must be queued while the
		// screen is up.
		Handler roller = ReflectionHelpers.getField(screen.get(), "mHandler");
		assertTrue(roller.hasMessages(0));
		screen.pause().stop().destroy();
		// Eight seconds is longer than the four that produced one roll in j13_forumGroups, so a
		// roll that was still scheduled would have re-queued itself by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertFalse(roller.hasMessages(0));
	}

	@Test
	public void j14_groupPosts() throws Exception {
		Activity_BbsArticleList posts = AppHarness.start(Activity_BbsArticleList.class, groupIntent(2));
		ListView list = posts.findViewById(R.id.list);
		// One header row plus a first page of 20 posts.
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 1 + 20);
		assertEquals("育儿经验", text(posts, R.id.titlebar_info));
		assertEquals("喂养、睡眠、早教，妈妈们的经验谈", text(posts, R.id.groupname));
		assertEquals("5", text(posts, R.id.count_user));
		int total = Integer.parseInt(text(posts, R.id.count_topic));
		// The total must exceed one page but stay under two, so a single scroll to the end fetches
		// every remaining post.
		assertTrue(total > 20 && total < 40);
		assertEquals("一岁宝宝辅食怎么安排？", text(layout(posts).getChildAt(1), R.id.title)); // last replied first
		AppHarness.saveScreen(posts, "j14_posts");
		scrollToEnd(posts, list);
		// After the second page the list holds the header plus every post the count row announced.
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 1 + total);
		assertEquals("宝宝晚上频繁夜醒怎么办", comment(list, total - 1).title);
		scrollToEnd(posts, list); // last page: nothing more is asked for
		// Real time for any stray request to start, then a wait whose condition is already true,
		// before checking that the count did not grow.
		Thread.sleep(300);
		AppHarness.waitFor(() -> true);
		assertEquals(1 + total, list.getAdapter().getCount());

		// In an adapter of 1 + total entries this is the last position, the oldest post listed.
		list.performItemClick(null, 1 + total - 1, 0);
		assertEquals(102, next(posts, Activity_BbsArticle.class).getIntExtra("topicid", 0));
	}

	@Test
	public void j15_newPostWithPicture() throws Exception {
		// User 10003 is the one whose name, 大宝爸爸, the new post must show.
		AppHarness.loggedIn("10003");
		Activity_BbsArticleList posts = AppHarness.start(Activity_BbsArticleList.class, groupIntent(3));
		ListView list = posts.findViewById(R.id.list);
		AppHarness.waitFor(() -> list.getAdapter().getCount() > 1);
		int before = Integer.parseInt(text(posts, R.id.count_topic));
		posts.findViewById(R.id.titlebar_rightImageButton).performClick();
		// Peeking leaves the intent queued for AppHarness.next, and the copy is kept for handing
		// back the result to the list later.
		Intent sendIntent = shadowOf(posts).peekNextStartedActivityForResult().intent;
		Activity_SendArticle send = AppHarness.next(posts, Activity_SendArticle.class);
		assertEquals("发表新帖", text(send, R.id.titlebar_info));

		String title = "晒个小推车 " + System.nanoTime();
		((EditText) send.findViewById(R.id.title)).setText(title);
		// A post type must be chosen or the form refuses to send, as
		// j15_newPostChecksAndLoginGuard shows.
		send.findViewById(R.id.typeid2).performClick();
		((EditText) send.findViewById(R.id.content)).setText("轻便好推，折叠方便。");
		// a picture from the gallery, cropped
		send.findViewById(R.id.imagesubmit).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// The second item of the picker dialog is the gallery, as the GET_CONTENT action below
		// confirms.
		shadowOf(pick).clickOnItem(1);
		Intent gallery = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A 120 by 120 solid-colour bitmap returned under the "data" extra stands in for the
		// cropped picture.
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFFE8507D);
		shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(View.VISIBLE, send.findViewById(R.id.photo).getVisibility());
		AppHarness.saveScreen(send, "j15_new_post");
		send.findViewById(R.id.submit).performClick();
		// The form finishes only after the send has completed, which can take background time.
		AppHarness.waitFor(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

		// Handing RESULT_OK back makes the list reload, so its topic count and row count each grow
		// by one.
		shadowOf(posts).receiveResult(sendIntent, Activity.RESULT_OK, null);
		AppHarness.waitFor(() -> String.valueOf(before + 1).equals(text(posts, R.id.count_topic)));
		assertEquals(1 + before + 1, list.getAdapter().getCount());
		// The new post is newest, so it lands first after the header.
		assertEquals(title, comment(list, 0).title);
		assertEquals("大宝爸爸", comment(list, 0).username);
		// the post carries the uploaded picture
		list.performItemClick(null, 1, 0);
		Activity_BbsArticle article = AppHarness.next(posts, Activity_BbsArticle.class);
		WebView web = article.findViewById(R.id.webview);
		AppHarness.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The body is the text, a line break, then an img tag whose src is an uploaded .jpg with a
		// numeric name; the dots in the host are escaped for the regex.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
				.matches("轻便好推，折叠方便。<br/><img src=\"http://img\\.service\\.example/upload/\\d+\\.jpg\"/>"));
	}

	@Test
	public void j15_newPostChecksAndLoginGuard() throws Exception {
		AppHarness.loggedIn("10002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_SendArticle.class)
				.putExtra("Article_Mode", 0).putExtra("groupid", 3);
		Activity_SendArticle send = AppHarness.start(Activity_SendArticle.class, intent);
		View submit = send.findViewById(R.id.submit);
		// The checks run in a fixed order, title, then type, then content, and each failure shows
		// its toast and stops there.
		submit.performClick();
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.title)).setText("标题");
		submit.performClick();
		assertEquals("请选择帖子类型", ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.typeid1).performClick();
		submit.performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		// None of the failed submits may close the form.
		assertTrue(!send.isFinishing());

		// logged out: the new-post button asks to log in
		AppHarness.loggedIn("");
		Activity_BbsArticleList posts = AppHarness.start(Activity_BbsArticleList.class, groupIntent(3));
		AppHarness.waitFor(() -> ((ListView) posts.findViewById(R.id.list)).getAdapter().getCount() > 1);
		posts.findViewById(R.id.titlebar_rightImageButton).performClick();
		assertEquals("您还没有登录，是否现在登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Without a login only the dialog appears and no screen is started.
		assertNull(shadowOf(posts).getNextStartedActivity());
	}

	@Test
	public void j16_readPost() throws Exception {
		Activity_BbsArticle article = AppHarness.start(Activity_BbsArticle.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_BbsArticle.class).putExtra("topicid", 101));
		AppHarness.waitFor(() -> article.findViewById(R.id.titleInfo).isShown());
		assertEquals("米粒妈妈", text(article, R.id.username));
		assertEquals("一岁宝宝辅食怎么安排？", text(article, R.id.titleInfo));
		// The time reads as two digits, slash, two digits, a space, then hours and minutes.
		assertTrue(text(article, R.id.addtime).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		WebView web = article.findViewById(R.id.webview);
		assertEquals("米粒刚满一岁，每天三顿辅食两顿奶，大家都是怎么安排的？", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);

		// the page has loaded, which a WebView may report more than once: the comments, 20 a page
		ListView list = article.findViewById(R.id.list);
		// Reporting 100 twice must still load the comments once; the count is checked again after
		// a pause below.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		// Two header rows precede the first page of 20 comments.
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 2 + 20);
		Thread.sleep(300);
		AppHarness.waitFor(() -> true);
		assertEquals(2 + 20, list.getAdapter().getCount());
		assertEquals("我们家是早上奶，中午晚上辅食，下午加点水果。", comment(list, 0).content);
		// With two header rows, child 2 is the first comment row.
		assertEquals("乐乐妈", text(layout(article).getChildAt(2), R.id.username));
		AppHarness.saveScreen(article, "j16_post");
		scrollToEnd(article, list);
		// At least two more comments arrive, appended after the first page since comment 0 is
		// unchanged.
		AppHarness.waitFor(() -> list.getAdapter().getCount() >= 2 + 22);
		assertEquals("我们家是早上奶，中午晚上辅食，下午加点水果。", comment(list, 0).content);

		article.findViewById(R.id.headicon).performClick();
		Intent center = shadowOf(article).getNextStartedActivity();
		assertEquals(Activity_UserCenter.class.getName(), center.getComponent().getClassName());
		// The author's id is passed on so the user centre opens that member.
		assertEquals("10001", center.getStringExtra("gogID"));
	}

	@Test
	public void j17_reply() throws Exception {
		AppHarness.loggedIn("10005");
		Activity_BbsArticle article = AppHarness.start(Activity_BbsArticle.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_BbsArticle.class).putExtra("topicid", 151));
		WebView web = article.findViewById(R.id.webview);
		AppHarness.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		ListView list = article.findViewById(R.id.list);
		// Comments for this post load in the background; before still counts the two header rows.
		Thread.sleep(500);
		AppHarness.waitFor(() -> true);
		int before = list.getAdapter().getCount();

		article.findViewById(R.id.titlebar_rightImageButton).performClick();
		Intent replyIntent = shadowOf(article).peekNextStartedActivityForResult().intent;
		Activity_SendArticle send = AppHarness.next(article, Activity_SendArticle.class);
		assertEquals("回复", text(send, R.id.titlebar_info));
		// A reply carries no picture, so the picture button is hidden.
		assertEquals(View.GONE, send.findViewById(R.id.imagesubmit).getVisibility());
		EditText content = send.findViewById(R.id.content);
		// A fresh char array is all zero chars, so replacing them yields 141 copies of 好, one over
		// the 140 limit.
		content.setText(new String(new char[141]).replace('\0', '好'));
		send.findViewById(R.id.submit).performClick();
		assertEquals("回复内容大于140字.", ShadowToast.getTextOfLatestToast());
		String reply = "我们备了两个包，一个妈妈的一个宝宝的。" + System.nanoTime();
		content.setText(reply);
		send.findViewById(R.id.submit).performClick();
		AppHarness.waitFor(send::isFinishing);

		shadowOf(article).receiveResult(replyIntent, Activity.RESULT_OK, null);
		AppHarness.waitFor(() -> list.getAdapter().getCount() == before + 1);
		// before + 1 entries less two header rows less one gives the index of the last comment,
		// the new reply.
		Bbs_Comment last = comment(list, before + 1 - 2 - 1);
		assertEquals(reply, last.content);
		// User 10005's name, the account logged in for this test.
		assertEquals("北方妈妈", last.username);
	}

	// ---------------------------------------------------------------------------------- helpers

	private static Intent groupIntent(int groupId) {
		return new Intent(RuntimeEnvironment.getApplication(), Activity_BbsArticleList.class).putExtra("groupid", groupId);
	}

	/** The intent the activity started, checked to be for the given screen. */
	private static Intent next(Activity from, Class<?> cls) {
		// The returned intent is removed from the queue, so a later call sees the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Bbs_Group group(ListView list, int index) {
		// Skips header rows so index 0 is the first data item.
		return (Bbs_Group) list.getItemAtPosition(list.getHeaderViewsCount() + index);
	}

	private static Bbs_Comment comment(ListView list, int index) {
		return (Bbs_Comment) list.getItemAtPosition(list.getHeaderViewsCount() + index);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Lays the screen out at phone size so the list makes its rows; returns the list. */
	private static ListView layout(Activity activity) {
		// Measures the whole window at exactly 480 by 800 and lays it out, which a test otherwise
		// never does, so list and pager views get created.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return activity.findViewById(R.id.list);
	}

	/** The user scrolls the list to its last row and lets go. */
	private static void scrollToEnd(Activity activity, ListView list) {
		// Selecting the last row and laying out brings it into view; the idle scroll state then
		// reaches the list's scroll listener, which is where the screen decides whether to fetch
		// the next page.
		list.setSelection(list.getCount() - 1);
		layout(activity);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
