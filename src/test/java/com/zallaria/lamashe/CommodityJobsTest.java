/*
 * Exercises the commodity screens: favourites, topic lists, the detail page, buying, liking from
 * lists and sharing to Weibo. Tests start activities with AppHarness, wait for their background
 * loads, and read rows through row(), which lays a ListView out on a 480x800 screen so the wanted
 * child view exists. Server state is checked directly through post(), which starts the backend if
 * needed and sends a blocking POST; liked, hotList, newUser and the ranking helpers are built on
 * it. Login and Weibo binding are written to PreferencesUtil before the screens start.
 */
package com.zallaria.lamashe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.util.AsyncImageLoader;
import com.util.FileUtils;
import com.util.HttpUtils;
import com.util.JsonUtil;
import com.util.PreferencesUtil;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;
import com.zallaria.adapter.Topic_Adapter;
import com.zallaria.jsonbean.CommodityInfo_Mid;
import com.zallaria.jsonbean.Fav2Day;
import com.zallaria.jsonbean.FavItem;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Favourites (J26), topic list (J27), detail (J29), buy (J30), likes in lists (J31), Weibo share (J32). */
@RunWith(AppHarness.Runner.class)
public class CommodityJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void j26_favouritesByDayAndShared() throws Exception {
		AppHarness.loggedIn("10001");
		HomeMore_Act more = AppHarness.start(HomeMore_Act.class, new Intent(app, HomeMore_Act.class));
		((GridView) more.findViewById(R.id.grid_list)).performItemClick(null, 1, 1); // 我的喜爱
		HomeFav_Act fav = AppHarness.next(more, HomeFav_Act.class);
		ListView liked = (ListView) fav.findViewById(R.id.fav_list);
		// Counts include the list's header and footer, hence the plus 2. Today's 1 like and
		// yesterday's 3 fill one row each and the 5 from two days ago need two, so waiting for
		// three rows means the first days are in.
		AppHarness.waitFor(() -> liked.getAdapter() != null && liked.getAdapter().getCount() >= 3 + 2);
		// seed likes of 10001: 1 today, 3 one day ago, 5 two days ago; a day is a row of three
		assertEquals("今天", text(row(liked, 0), R.id.favlist_item_time));
		assertEquals("1天前", text(row(liked, 1), R.id.favlist_item_time));
		// bound again, as when it scrolls back into view, the day's first row keeps its header
		int day1 = 1 + liked.getHeaderViewsCount();
		liked.getAdapter().getView(day1, null, liked);
		assertEquals(View.VISIBLE, liked.getAdapter().getView(day1, null, liked).findViewById(R.id.favlist_item_time).getVisibility());
		assertEquals(View.INVISIBLE, row(liked, 1).findViewById(R.id.favlist_item_img_2).getVisibility());
		// Tapping a row's image opens CoDetail_Act with that commodity's id extra.
		row(liked, 2).findViewById(R.id.favlist_item_img_1).performClick();
		assertEquals("5", AppHarness.next(fav, CoDetail_Act.class).getIntent().getStringExtra("id"));

		TextView footer = (TextView) liked.findViewById(R.id.tv_more);
		// The footer asks for the next page; unchangedOffUiThread then checks the adapter does not
		// grow before the UI thread runs.
		footer.performClick(); // days 3, 5 and 7: the last page
		unchangedOffUiThread(liked);
		AppHarness.waitFor(() -> "已经是最后一页了！".equals(ShadowToast.getTextOfLatestToast()));
		// On the last page the footer hides itself.
		assertEquals(View.GONE, footer.getVisibility());
		// Rows are the adapter count minus header and footer, and the last one is dated seven days
		// ago.
		int rows = liked.getAdapter().getCount() - 2;
		assertEquals("7天前", text(row(liked, rows - 1), R.id.favlist_item_time));

		// Switching to the shared tab swaps which of the two lists is visible.
		fav.findViewById(R.id.ishared_button).performClick();
		ListView shared = (ListView) fav.findViewById(R.id.shared_list);
		AppHarness.waitFor(() -> shared.getAdapter() != null);
		assertEquals(View.VISIBLE, shared.getVisibility());
		assertEquals(View.GONE, liked.getVisibility());
		Map<String, View> byTitle = new HashMap<String, View>();
		// The last adapter entry is the footer, so it is left out; rows are keyed by title because
		// their order is not asserted.
		for (int i = 0; i < shared.getAdapter().getCount() - 1; i++) {
			byTitle.put(text(row(shared, i), R.id.shared_item_title), row(shared, i));
		}
		View hat = byTitle.get("婴儿防晒遮阳帽"); // rebate item 2, 4 of 10 clicks
		// Six more clicks are needed: 10 minus the 4 already counted.
		assertEquals("还需点击6次,免费得此商品", text(hat, R.id.shared_needClick));
		assertEquals(View.VISIBLE, hat.findViewById(R.id.shared_ing).getVisibility());
		View jeans = byTitle.get("儿童牛仔背带裤"); // item 5, sold as usual
		assertEquals(View.VISIBLE, jeans.findViewById(R.id.sell_ing).getVisibility());
		assertTrue(text(jeans, R.id.shared_overtime).startsWith("分享时间："));
		assertTrue(byTitle.containsKey("早教点读笔"));
	}

	@Test
	public void j27_topicList() throws Exception {
		// startTopic opens topic 601 as its banner would and waits until the list has an adapter.
		Topic_Act topic = startTopic();
		ListView list = (ListView) topic.findViewById(R.id.topic_list);
		assertEquals("夏日清凉专题", text(topic, R.id.titlebar_info));
		// Eight commodity rows once header and footer are taken off the count.
		assertEquals(8, list.getAdapter().getCount() - 2);
		assertEquals("纯棉短袖连体衣", text(row(list, 0), R.id.colist_item_info));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.colist_item_fanli_img).getVisibility()); // rebate item 2
		assertTrue(text(row(list, 0), R.id.colist_item_like).matches("\\d+人喜爱"));
		// Topic 601 fits on one page, so the footer only toasts and the row count stays 8.
		list.findViewById(R.id.tv_more).performClick();
		AppHarness.waitFor(() -> "已经是最后一页了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, list.getAdapter().getCount() - 2);

		// a topic of two pages opened too: the first list keeps its own rows; "more" goes at once,
		// so it can't be tapped twice, and the second page joins the list on the UI thread
		Topic_Act two = AppHarness.start(Topic_Act.class, new Intent(app, Topic_Act.class).putExtra("id", "201"));
		ListView twoList = (ListView) two.findViewById(R.id.topic_list);
		AppHarness.waitFor(() -> twoList.getAdapter() != null);
		// Topic_Adapter.list_items is a static field; after topic 201 has loaded, the first list
		// must still count its own 8 rows.
		assertEquals(8, list.getAdapter().getCount() - 2);
		int pageOne = twoList.getAdapter().getCount();
		View more = twoList.findViewById(R.id.tv_more);
		more.performClick();
		// The footer is hidden on the click itself, before any page has arrived.
		assertEquals(View.GONE, more.getVisibility());
		unchangedOffUiThread(twoList);
		// Topic 201's two pages hold 12 rows between them.
		AppHarness.waitFor(() -> twoList.getAdapter().getCount() - 2 == 12);

		// pulled to refresh while a "more" page loads, which then comes in after page 1:
		// that page is not added to the refreshed list, so the next "more" can't show it twice
		row(twoList, -1); // back at the top
		pullToRefresh(twoList);
		// A refresh reloads only page one, so the count returns to what it was before the "more"
		// tap.
		AppHarness.waitFor(() -> twoList.getAdapter().getCount() == pageOne);
		// The activity's handler is swapped for one that parks messages whose arg1 is 1 and
		// forwards all others, so the test can deliver that reply after the refresh.
		Handler ui = two._viewHandler;
		List<Message> pages = new ArrayList<Message>();
		two._viewHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message because the looper recycles the original once
				// handleMessage returns.
				if (msg.arg1 == 1) {
					pages.add(Message.obtain(msg)); // held back till page 1 is in
				} else {
					ui.handleMessage(msg);
				}
			}
		};
		more.performClick();
		AppHarness.waitFor(() -> !pages.isEmpty());
		// The adapter object before the second refresh; a different object afterwards shows the
		// refresh has landed.
		Object shown = twoList.getAdapter();
		pullToRefresh(twoList);
		AppHarness.waitFor(() -> twoList.getAdapter() != shown);
		// The parked reply is now handed to the original handler directly, and the list must still
		// hold only page one's rows.
		ui.handleMessage(pages.get(0));
		assertEquals(pageOne, twoList.getAdapter().getCount());

		// a topic that is gone: pulled to refresh, it fails again and the refresh ends
		Topic_Act gone = AppHarness.start(Topic_Act.class, new Intent(app, Topic_Act.class).putExtra("id", "999"));
		ListView goneList = (ListView) gone.findViewById(R.id.topic_list);
		// Topic 999 already fails on its first load.
		AppHarness.waitFor(() -> "抱歉，获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
		// Counting toasts lets the wait end on the refresh's own failure toast rather than on the
		// first load's.
		int toasts = ShadowToast.shownToastCount();
		pullToRefresh(goneList);
		// The header progress bar shows while the refresh runs and is hidden once it has failed.
		assertEquals(View.VISIBLE, goneList.findViewById(R.id.head_progressBar).getVisibility());
		AppHarness.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(View.GONE, goneList.findViewById(R.id.head_progressBar).getVisibility());
	}

	@Test
	public void j29_detailLikePhotoAndShare() throws Exception {
		// Account 10006 is bound to Weibo here because the share path at the end needs a binding.
		loggedInToWeibo("10006", "wb-1900002", "糖糖妈咪");
		// a detail that failed to load offers no share: it has no commodity to tell of
		CoDetail_Act missing = AppHarness.start(CoDetail_Act.class, new Intent(app, CoDetail_Act.class).putExtra("id", "999"));
		AppHarness.waitFor(() -> "抱歉，未获得相关数据！".equals(ShadowToast.getTextOfLatestToast()));
		missing.findViewById(R.id.bottombar_share).performClick();
		assertNull(shadowOf(app).getLatestPopupWindow());

		Topic_Act topic = startTopic();
		ListView list = (ListView) topic.findViewById(R.id.topic_list);
		// Row 1's like count is read from the adapter's static list before the detail page changes
		// it.
		int before = Topic_Adapter.list_items.get(1).getData().getgCommodityLikeNum();
		row(list, 1).findViewById(R.id.colist_item_photo).performClick();
		CoDetail_Act detail = AppHarness.next(topic, CoDetail_Act.class);
		ImageView photo = (ImageView) detail.findViewById(R.id.co_detail_img);
		// The detail first shows default_img; the wait ends once the downloaded photo replaces it.
		AppHarness.waitFor(() -> photo.getDrawable() != null
				&& shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.default_img);
		assertEquals("婴儿防晒遮阳帽", text(detail, R.id.co_detail_title));
		assertEquals("￥39", text(detail, R.id.price_label));
		assertEquals("杭州", text(detail, R.id.co_detail_area));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fanli_layout).getVisibility());
		assertEquals("返利活动截止还有7天", text(detail, R.id.fanli_time));
		assertTrue(text(detail, R.id.fanli_needNum).contains("10名好友"));

		TextView like = (TextView) detail.findViewById(R.id.bottombar_like);
		// Liking swaps the bar's left drawable to bottom_like_selector and is recorded on the
		// server; back in the topic list, row 1 shows before + 1, so the row reflects the detail's
		// change.
		like.performClick();
		AppHarness.waitFor(() -> drawableRes(like) == R.drawable.bottom_like_selector);
		assertTrue(liked("10006", 2));
		assertEquals((before + 1) + "人喜爱", text(row(list, 1), R.id.colist_item_like));
		// A second tap unlikes, and the drawable and count both go back.
		like.performClick();
		AppHarness.waitFor(() -> drawableRes(like) == R.drawable.bottom_unlike_selector);
		assertFalse(liked("10006", 2));
		assertEquals(before + "人喜爱", text(row(list, 1), R.id.colist_item_like));

		// The photo tap shows a popup with the same drawable; tapping the popup's content closes
		// it.
		photo.performClick();
		PopupWindow big = shadowOf(app).getLatestPopupWindow();
		assertTrue(big.isShowing());
		assertEquals(photo.getDrawable(), ((ImageView) big.getContentView().findViewById(R.id.pop_photo)).getDrawable());
		big.getContentView().performClick();
		assertFalse(big.isShowing());

		// Mail share makes the detail start a chooser wrapping an ACTION_SEND whose text holds the
		// title and share link and whose stream is the photo saved in the cache directory.
		detail.findViewById(R.id.bottombar_share).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share2mail_button).performClick();
		// Waited for rather than read at once, because the intent may be started only after
		// background work.
		Intent chooser = waitForStarted(detail);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("婴儿防晒遮阳帽"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://item.shop.example/share/"));
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(attached.isFile() && attached.getParent().equals(new File(FileUtils.getCachePath()).getPath()));

		// The share popup has to be dismissed before the next share tap opens a new one.
		AppHarness.waitFor(() -> !shadowOf(app).getLatestPopupWindow().isShowing());
		detail.findViewById(R.id.bottombar_share).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share2weibo_button).performClick();
		Intent toWeibo = waitForStarted(detail);
		// Share2Weibo_Act is started with the detail's own intent, whose photoPath is the file
		// attached to the mail above.
		Share2Weibo_Act share = AppHarness.start(Share2Weibo_Act.class, toWeibo);
		String status = text(share, R.id.share2webo_et);
		assertTrue(status, status.startsWith("\"婴儿防晒遮阳帽\"，快来看看吧：http://item.shop.example/share/"));
		assertEquals(attached.getPath(), toWeibo.getStringExtra("photoPath"));
		assertNotNull(((ImageView) share.findViewById(R.id.share2webo_photo)).getDrawable());
	}

	@Test
	public void j30_buyNow() throws Exception {
		// the hot list ranks by likes plus buy clicks: enough clicks lift an item above its neighbour
		List<CommodityInfo_Mid> hot = hotList();
		// Finds the item with the smallest like gap to the one above it; it starts at 1 because
		// position 0 has nothing above. For likes 50, 42, 40, 35 the gaps are 8, 2, 5, so at = 2.
		int at = 1;
		for (int i = 2; i < hot.size(); i++) {
			if (gap(hot, i) < gap(hot, at)) at = i;
		}
		CommodityInfo_Mid above = hot.get(at - 1), item = hot.get(at);
		Intent show = new Intent(app, CoDetail_Act.class).putExtra("id", "" + item.getgCommodityID());
		CoDetail_Act detail = AppHarness.start(CoDetail_Act.class, show);
		AppHarness.waitFor(() -> text(detail, R.id.co_detail_title).length() > 0);
		// label_button starts BuyNow_Act, and that one intent is reused for every start below.
		detail.findViewById(R.id.label_button).performClick();
		Intent buyIntent = shadowOf(detail).getNextStartedActivity();
		BuyNow_Act buy = null;
		// gap + 1 starts, each reaching the server as a buy click, so the item's likes plus clicks
		// end strictly above its neighbour's: a gap of 2 means three starts.
		for (int i = 0; i <= gap(hot, at); i++) {
			buy = AppHarness.start(BuyNow_Act.class, buyIntent);
		}
		WebView web = (WebView) buy.findViewById(R.id.buynow_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://item.shop.example/item.htm?id=" + item.getgCommodityID() + "&ttid="));
		// The URL is fetched outside the web view to confirm the item page serves the commodity's
		// title.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains(item.getgCommodityTitle()));
		// The loading dialog stays up until onPageFinished is delivered and the looper has run.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String next = "http://item.shop.example/item/" + item.getgCommodityID() + "#buy";
		shadowOf(web).pushEntryToHistory(url); // the page's history: the item, then a link the user follows
		shadowOf(web).pushEntryToHistory(next);
		// With the item URL and then the followed link in history, back lands on the item URL and
		// onward returns to the link.
		buy.findViewById(R.id.buynow_back).performClick();
		assertEquals(url, web.getUrl());
		buy.findViewById(R.id.buynow_onward).performClick();
		assertEquals(next, web.getUrl());
		buy.findViewById(R.id.buynow_refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		buy.findViewById(R.id.buynow_close).performClick();
		assertTrue(buy.isFinishing());
		// Buy clicks are counted in the background, so the ranking is polled until the item passes
		// the one that was above it.
		AppHarness.waitFor(() -> indexOf(hotList(), item) < indexOf(hotList(), above));
	}

	@Test
	public void j31_likeFromTheLists() throws Exception {
		// newUser registers and logs in a fresh account, so every like below is that user's first.
		String me = newUser();
		Topic_Act topic = startTopic();
		likeAndUnlike(me, (ListView) topic.findViewById(R.id.topic_list), R.id.colist_item_like);
		HomeAll_Act all = AppHarness.start(HomeAll_Act.class, new Intent(app, HomeAll_Act.class));
		ListView allList = (ListView) all.findViewById(R.id.all_list);
		AppHarness.waitFor(() -> allList.getAdapter() != null);
		likeAndUnlike(me, allList, R.id.colist_item_like);
		HomeHot_Act hotAct = AppHarness.start(HomeHot_Act.class, new Intent(app, HomeHot_Act.class));
		ListView hotList = (ListView) hotAct.findViewById(R.id.hot_list);
		AppHarness.waitFor(() -> hotList.getAdapter() != null);
		likeAndUnlike(me, hotList, R.id.hotlist_item_like_1);

		// With no account stored, a like asks the user to log in instead of sending anything.
		AppHarness.loggedIn("");
		row(allList, 0).findViewById(R.id.colist_item_like).performClick();
		assertEquals("您还没有登录，是否现在登录？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void j32_shareToWeiboWithFriends() throws Exception {
		loggedInToWeibo("10001", "wb-1900001", "米粒妈");
		String picUrl = "http://img.service.example/co/3/big_320x300.png";
		// Loads the picture through the image loader so that photoPath, built from its cache path
		// and getNameByUrl, names the cached copy.
		AsyncImageLoader.loadImageFromUrl(app, picUrl);
		Intent intent = new Intent(app, Share2Weibo_Act.class)
				.putExtra("photoPath", FileUtils.getCachePath() + AsyncImageLoader.getNameByUrl(picUrl))
				.putExtra("titleInfo", "竹纤维纱布睡袋").putExtra("shareURL", "http://item.shop.example/item/3");
		Share2Weibo_Act share = AppHarness.start(Share2Weibo_Act.class, intent);
		// The @ button starts WeiboFriends_Act; peek leaves the intent queued for AppHarness.next,
		// and pick is kept to hand the result back.
		share.findViewById(R.id.share2webo_at).performClick();
		Intent pick = shadowOf(share).peekNextStartedActivity();
		WeiboFriends_Act friends = AppHarness.next(share, WeiboFriends_Act.class);
		ListView list = (ListView) friends.findViewById(R.id.friends_list);
		AppHarness.waitFor(() -> list.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(row(list, i), R.id.friend_name));
		}
		assertEquals("[糖糖妈咪, 小鱼儿妈, Amy妈妈]", names.toString()); // "#" sorts before "A"
		assertEquals("A", text(row(list, 2), R.id.friend_alpha));
		// Picking a friend finishes the list with a result, which is handed to the share screen by
		// hand; the name is then appended as an @ mention.
		list.performItemClick(row(list, 2), 2, 2);
		assertTrue(friends.isFinishing());
		shadowOf(share).receiveResult(pick, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		String status = text(share, R.id.share2webo_et);
		assertTrue(status, status.endsWith(" @Amy妈妈 "));

		// Sending posts to Weibo; the timeline fetched with the same token must show this text
		// first, with an uploaded picture.
		share.findViewById(R.id.titlebar_rightImageButton).performClick();
		AppHarness.waitFor(() -> share.isFinishing());
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		JSONObject last = new JSONObject(Weibo.getInstance().request(app, Weibo.SERVER + "statuses/user_timeline.json",
				new WeiboParameters(), "GET", new AccessToken("wb-1900001", Weibo.APP_SECRET))).getJSONArray("statuses").getJSONObject(0);
		assertEquals(status, last.getString("text"));
		assertTrue(last.getString("original_pic").startsWith("http://"));

		// opened before the commodity's photo has loaded: the text goes alone
		Intent noPhoto = new Intent(intent);
		noPhoto.removeExtra("photoPath");
		Share2Weibo_Act textOnly = AppHarness.start(Share2Weibo_Act.class, noPhoto);
		textOnly.findViewById(R.id.titlebar_rightImageButton).performClick();
		AppHarness.waitFor(() -> textOnly.isFinishing());
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());

		// a user without a Weibo binding
		loggedInToWeibo("10004", "", "");
		// With an empty token the send tap toasts and closes at once, without waiting on any
		// request.
		Share2Weibo_Act unbound = AppHarness.start(Share2Weibo_Act.class, intent);
		unbound.findViewById(R.id.titlebar_rightImageButton).performClick();
		assertEquals("请先登录微博！", ShadowToast.getTextOfLatestToast());
		assertTrue(unbound.isFinishing());
	}

	/** Likes the first row's commodity from its like button, then unlikes it. */
	private static void likeAndUnlike(String me, ListView list, int likeId) throws Exception {
		// The commodity id comes from the label's tag and the count from its text, so "12人喜爱"
		// gives 12.
		TextView like = (TextView) row(list, 0).findViewById(likeId);
		int id = (Integer) like.getTag();
		int count = Integer.parseInt(like.getText().toString().replace("人喜爱", ""));
		like.performClick();
		AppHarness.waitFor(() -> liked(me, id));
		assertEquals((count + 1) + "人喜爱", text(row(list, 0), likeId));
		// The row is fetched again because row() lays the list out anew and may hand back a
		// rebound view.
		row(list, 0).findViewById(likeId).performClick();
		AppHarness.waitFor(() -> !liked(me, id));
		assertEquals(count + "人喜爱", text(row(list, 0), likeId));
	}

	private Topic_Act startTopic() throws Exception {
		// as the hot list's banner 10 (type 2, link "601") starts it
		Intent intent = new Intent(app, Topic_Act.class).putExtra("title", "夏日清凉专题").putExtra("id", "601");
		// The wait for an adapter makes the first page's arrival a precondition for every caller.
		Topic_Act topic = AppHarness.start(Topic_Act.class, intent);
		ListView list = (ListView) topic.findViewById(R.id.topic_list);
		AppHarness.waitFor(() -> list.getAdapter() != null);
		return topic;
	}

	/**
	 * Gives a tapped "more" a second while the UI thread does nothing: the shown list must not
	 * change meanwhile, as a layout then would find it changed without a notification.
	 */
	private static void unchangedOffUiThread(ListView list) throws Exception {
		// Polls up to 50 times at 20 ms, about a second, without idling the main looper; it stops
		// early if the count changes, and the assertion then fails.
		int shown = list.getAdapter().getCount();
		for (int i = 0; i < 50 && list.getAdapter().getCount() == shown; i++) {
			Thread.sleep(20);
		}
		assertEquals("the list changed off the UI thread", shown, list.getAdapter().getCount());
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pullToRefresh(ListView list) {
		// Down at y 100, moves to 150, 200 and 700, then up at 700: a 600-pixel drag down from the
		// list's top.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 700 }, { MotionEvent.ACTION_UP, 700 } };
		for (int[] move : moves) {
			// The arguments are down time, event time, action, x 10, the step's y and no meta
			// state; each event is recycled after dispatch.
			MotionEvent event = MotionEvent.obtain(0, 0, move[0], 10, move[1], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static void loggedInToWeibo(String gogId, String token, String weiboName) {
		AppHarness.loggedIn(gogId);
		// The token and Weibo name are written beside the account; j32 passes empty ones for a
		// user with no binding.
		PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
		prefs.setAccessToken(token);
		prefs.setWeiboName(weiboName);
	}

	private static String newUser() {
		String id = new JsonUtil().Gson4Result4GogReg(post("method", "gog.userReg", "name", "喜欢妈妈",
				"gEmail", "like" + System.nanoTime() + "@mama.example", "gogPwd", "like1234", "gSex", "0")).getGogID();
		AppHarness.loggedIn(id);
		return id;
	}

	private static String post(String... pairs) {
		Backend.start(); // a test may ask the server before it starts the app
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return new HttpUtils().syncConnect("https://api.shopservice.example/service/service.asp", params,
				HttpUtils.HttpMethod.POST);
	}

	/** Whether the commodity is among the user's favourites of the last three days. */
	private static boolean liked(String gogId, int commodity) {
		// Scans every day group of the reply for the commodity id.
		String json = post("method", "gog.commodityLikedListGet", "lastDate", "-1", "gogID", gogId);
		for (Fav2Day day : new JsonUtil().Gson4FavList(json).getCommodityLists()) {
			for (FavItem item : day.getCommoditys()) {
				if (item.getgCommodityID() == commodity) return true;
			}
		}
		return false;
	}

	private static List<CommodityInfo_Mid> hotList() {
		List<CommodityInfo_Mid> all = new ArrayList<CommodityInfo_Mid>();
		// Three pages of the hot list are joined in rank order.
		for (int page = 1; page <= 3; page++) {
			all.addAll(new JsonUtil().Gson4HotList(post("method", "gog.commodityHotListGet", "pageNum", "" + page,
					"gogID", "")).getCommoditys());
		}
		return all;
	}

	private static int gap(List<CommodityInfo_Mid> hot, int i) {
		// Likes of the item above minus this item's own, e.g. 42 and 40 give 2; positive while the
		// list is ordered by likes.
		return hot.get(i - 1).getgCommodityLikeNum() - hot.get(i).getgCommodityLikeNum();
	}

	private static int indexOf(List<CommodityInfo_Mid> hot, CommodityInfo_Mid item) {
		for (int i = 0; i < hot.size(); i++) {
			if (hot.get(i).getgCommodityID() == item.getgCommodityID()) return i;
		}
		return -1;
	}

	private static Intent waitForStarted(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent it pops, since
		// getNextStartedActivity removes it from the queue.
		AppHarness.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	private static int drawableRes(TextView view) {
		Drawable left = view.getCompoundDrawables()[0];
		// The resource the left compound drawable was made from, or 0 when there is none.
		return left == null ? 0 : shadowOf(left).getCreatedFromResId();
	}

	/** The row view of the adapter's position, laid out on a 480x800 screen. */
	private static View row(ListView list, int position) {
		// setSelectionFromTop brings the position to the top, and measure plus layout at 480x800
		// then create its child; getChildAt is relative to the first visible position.
		int at = position + list.getHeaderViewsCount();
		list.setSelectionFromTop(at, 0);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searches the window's whole decor view, which covers title bars as well as the content.
		return text(activity.getWindow().getDecorView(), id);
	}
}
