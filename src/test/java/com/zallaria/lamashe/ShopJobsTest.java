package com.zallaria.lamashe;

import static com.zallaria.lamashe.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.custom.ui.MyListView;
import com.custom.ui.pulltorefresh.PullToRefreshWaterFall;
import com.custom.ui.waterfall.WaterFallView;
import com.zallaria.adapter.AllCoList_Adapter;
import com.zallaria.adapter.HotCoList_Adapter;
import com.zallaria.constants.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;

/** Shop jobs J22-J25 and J28: waterfall, search, categories, hot list, commodity list. */
@RunWith(AppHarness.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopJobsTest {

	private static final String NOTICE = "本周六凌晨2点至4点系统维护，期间暂停发帖和私信，给您带来不便敬请谅解。";

	/** The waterfall items (FlowViewLayout ids = list indexes), column by column. */
	private static List<View> items(Activity act) {
		ViewGroup container = (ViewGroup) act.findViewById(R.id.waterfall_container);
		List<View> out = new ArrayList<View>();
		for (int c = 0; c < container.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) container.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				out.add(column.getChildAt(i));
			}
		}
		return out;
	}

	/** Taps the waterfall item at this list index; returns the commodity id the detail is opened with. */
	private static String open(Activity act, int index) {
		act.findViewById(R.id.waterfall_container).findViewById(index).performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(CoDetail_Act.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra("id");
	}

	/** Scrolls the waterfall to its bottom, as a fling to the end does. */
	private static void scrollToBottom(Activity act) {
		WaterFallView scroll = ((PullToRefreshWaterFall) act.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
		scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 480, 600);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
	}

	/** Scrolls back to the top, pulls the view down and lets go. */
	private static void pullDown(PullToRefreshWaterFall view) {
		view.getRefreshableView().scrollTo(0, 0);
		pullDown((View) view);
	}

	/** Pulls the view down from its top and lets go. */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 60, 700, 700 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static int shownNotices() {
		int n = 0;
		for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && NOTICE.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				n++;
			}
		}
		return n;
	}

	private static String title(Activity act) {
		return ((TextView) act.findViewById(R.id.titlebar_info)).getText().toString();
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the banner page shown now; returns the intent it starts. */
	private static Intent tapBanner(Activity act, int page) {
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		pager.setCurrentItem(page, false);
		pager.getChildAt(0).performClick();
		return shadowOf(act).getNextStartedActivity();
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The arg1 of each message that the screen's _viewHandler has waiting on the paused main looper. */
	private static List<Integer> queued(Activity act) throws Exception {
		Field field = act.getClass().getDeclaredField("_viewHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(act);
		MessageQueue queue = Looper.getMainLooper().getQueue();
		List<Integer> out = new ArrayList<Integer>();
		synchronized (queue) {
			for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
				if (m.getTarget() == handler) {
					out.add(m.arg1);
				}
			}
		}
		return out;
	}

	/** Waits, with the main looper paused, until the screen's worker has sent it this message. */
	private static void waitQueued(Activity act, int arg1) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!queued(act).contains(arg1)) {
			assertTrue("timed out waiting for message " + arg1, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Once the page load has sent its result (arg1), runs the main looper only up to the load's
	 * "loading started" message (arg1 3): the screen as it is while the page is on its way.
	 */
	private static void loadingStarted(Activity act, int result) throws Exception {
		waitQueued(act, result);
		while (queued(act).contains(3)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** Leaves the screen: its banner turns no further. */
	private static void leaveStopsBanner(ActivityController<? extends Activity> screen) throws Exception {
		final ViewPager pager = (ViewPager) screen.get().findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		int page = pager.getCurrentItem();
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(page, pager.getCurrentItem());
	}

	@Test
	public void j22_waterfall() throws Exception {
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), HomeAllWaterFall_Act.class).putExtra("flag", "all");
		final HomeAllWaterFall_Act act = AppHarness.start(HomeAllWaterFall_Act.class, tab);
		waitFor(() -> items(act).size() == 10 && act.findViewById(R.id.ad_layout).isShown());
		assertEquals("全部", title(act));
		ViewGroup container = (ViewGroup) act.findViewById(R.id.waterfall_container);
		assertEquals(3, container.getChildCount());
		for (int c = 0; c < 3; c++) {
			assertTrue(((ViewGroup) container.getChildAt(c)).getChildCount() > 0);
		}
		assertEquals(1, shownNotices());
		assertEquals("1", open(act, 0));
		// each item shows its own image, not the placeholder
		Bitmap placeholder = BitmapFactory.decodeResource(act.getResources(), R.drawable.default_img);
		for (View item : items(act)) {
			ImageView image = (ImageView) item.findViewById(R.id.flowview_image);
			waitFor(() -> image.getDrawable() != null);
			assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(placeholder));
		}

		// the "all" banner: a link, a topic, a commodity
		assertEquals(3, ((LinearLayout) act.findViewById(R.id.indicator)).getChildCount());
		Intent link = tapBanner(act, 0);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://item.shop.example/item/14", link.getDataString());
		Intent topic = tapBanner(act, 1);
		assertEquals(Topic_Act.class.getName(), topic.getComponent().getClassName());
		assertEquals("602", topic.getStringExtra("id"));
		assertEquals("新生儿必备", topic.getStringExtra("title"));
		assertEquals("1", tapBanner(act, 2).getStringExtra("id"));

		// offline, only the first page is cached: the next page fails and is not the first again
		NetworkInfo online = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		act.onBottom();
		waitFor(() -> "抱歉，获取数据失败！".equals(latestToast()));
		assertEquals(10, items(act).size());
		shadowOf(connectivity()).setActiveNetworkInfo(online);

		// the next pages at the bottom: 10, 10, 5, then the last-page hint
		scrollToBottom(act);
		waitFor(() -> items(act).size() == 20);
		scrollToBottom(act);
		waitFor(() -> items(act).size() == 25);
		assertEquals("25", open(act, 24));
		scrollToBottom(act);
		waitFor(() -> "已经是最后一页了.".equals(latestToast()));
		assertEquals(25, items(act).size());

		// pull to refresh: page 1 again, and the notice is not shown twice
		pullDown((PullToRefreshWaterFall) act.findViewById(R.id.pull_refresh_scrollview));
		waitFor(() -> items(act).size() == 10);
		assertEquals(1, shownNotices());

		// a topic opened from the forum banner
		Intent special = new Intent(RuntimeEnvironment.getApplication(), HomeAllWaterFall_Act.class)
				.putExtra("flag", "special").putExtra("id", "602").putExtra("title", "新生儿必备");
		ActivityController<HomeAllWaterFall_Act> topicScreen = Robolectric.buildActivity(HomeAllWaterFall_Act.class, special).setup();
		final HomeAllWaterFall_Act topicAct = topicScreen.get();
		waitFor(() -> items(topicAct).size() == 7);
		assertEquals("新生儿必备", title(topicAct));
		assertEquals("3", open(topicAct, 0));
		assertEquals(1, shownNotices());

		// offline, the list refreshes from its cached first page, which the topic left alone,
		// and the topic's refresh, with no page of its own cached, ends in the error
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		PullToRefreshWaterFall allView = (PullToRefreshWaterFall) act.findViewById(R.id.pull_refresh_scrollview);
		pullDown(allView);
		waitFor(() -> allView.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.GONE);
		assertEquals(10, items(act).size());
		assertEquals("1", open(act, 0));
		PullToRefreshWaterFall topicView = (PullToRefreshWaterFall) topicAct.findViewById(R.id.pull_refresh_scrollview);
		pullDown(topicView);
		waitFor(() -> topicView.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.GONE);
		assertEquals("抱歉，获取数据失败！", latestToast());
		leaveStopsBanner(topicScreen);
	}

	@Test
	public void j23_search() throws Exception {
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), HomeAllWaterFall_Act.class).putExtra("flag", "all");
		HomeAllWaterFall_Act all = AppHarness.start(HomeAllWaterFall_Act.class, tab);
		all.findViewById(R.id.titlebar_rightImageButton).performClick();
		final Activity_Search act = AppHarness.next(all, Activity_Search.class);
		assertEquals("搜索", title(act));
		EditText keyword = (EditText) act.findViewById(R.id.keyword);
		assertTrue(keyword.isShown());

		act.findViewById(R.id.keywordbutton).performClick();
		assertEquals("请输入需要搜索的内容.", latestToast());

		keyword.setText("纯棉");
		act.findViewById(R.id.keywordbutton).performClick();
		waitFor(() -> items(act).size() == 2);
		assertEquals("1", open(act, 0));
		assertEquals("8", open(act, 1));

		// at the bottom again while the next page is on its way: no second load
		act.onBottom();
		loadingStarted(act, 2);
		act.onBottom();
		assertEquals("数据已加载完毕", latestToast());
		waitFor(() -> "已经是最后一页了".equals(latestToast()));

		keyword.setText("没有这件");
		act.findViewById(R.id.keywordbutton).performClick();
		waitFor(() -> "没有找到相关的商品".equals(latestToast()));
		assertEquals(0, items(act).size());

		// pulling the empty result down refreshes it, and the refresh ends
		PullToRefreshWaterFall view = (PullToRefreshWaterFall) act.findViewById(R.id.pull_refresh_scrollview);
		View spinner = view.findViewById(R.id.pull_to_refresh_progress);
		pullDown(view);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> spinner.getVisibility() == View.GONE);
	}

	/** The category screens share their layout ids; only the category list's kind differs. */
	private static void categories(Class<? extends BaseTitleBarActivity> cls, int sexTag, int timeTag, int expected)
			throws Exception {
		ActivityController<? extends BaseTitleBarActivity> screen = Robolectric.buildActivity(cls,
				new Intent(RuntimeEnvironment.getApplication(), cls)).setup();
		final Activity act = screen.get();
		final AbsListView grid = (AbsListView) act.findViewById(R.id.category_list);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		assertEquals("分类", title(act));
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("宝宝服饰", ((TextView) first.findViewById(R.id.catefory_name)).getText().toString());

		grid.performItemClick(first, 0, 0);
		waitFor(() -> items(act).size() == 10);
		assertEquals("宝宝服饰", title(act));
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("1", open(act, 0));

		// at the bottom again while page 2 is on its way: no second load
		((WaterFallView.OnScrollListener) act).onBottom();
		loadingStarted(act, 1);
		int toasts = ShadowToast.shownToastCount();
		((WaterFallView.OnScrollListener) act).onBottom();
		assertEquals(toasts, ShadowToast.shownToastCount());
		waitFor(() -> items(act).size() == 12);

		// filter: sex group = 全部 + the sex tags, time group = the timeline tags
		act.findViewById(R.id.titlebar_rightImageButton).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ViewGroup sex = (ViewGroup) pop.getContentView().findViewById(R.id.pop_radio_group1);
		ViewGroup time = (ViewGroup) pop.getContentView().findViewById(R.id.pop_radio_group2);
		assertEquals("全部 男宝 女宝", text(sex));
		assertEquals("0-1岁 1-3岁", text(time));
		sex.getChildAt(sexTag).performClick();
		time.getChildAt(timeTag).performClick();
		pop.getContentView().findViewById(R.id.pop_ok).performClick();
		waitFor(() -> items(act).size() == expected);
		assertTrue(!pop.isShowing());

		act.findViewById(R.id.titlebar_leftImageButton).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.pull_refresh_scrollview_category).getVisibility());
		assertEquals("分类", title(act));
		leaveStopsBanner(screen);
	}

	private static String text(ViewGroup group) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			s.append(i > 0 ? " " : "").append(((TextView) group.getChildAt(i)).getText());
		}
		return s.toString();
	}

	@Test
	public void j24_categories() throws Exception {
		// 男宝 + 0-1岁 in 宝宝服饰: items 2, 6, 11
		categories(HomeCategory_Act.class, 1, 0, 3);
		// 女宝 + 1-3岁: items 7, 12
		categories(HomeCategory_Act_ListView.class, 2, 1, 2);
	}

	/**
	 * Taps the list's footer and gives the next page a second while the UI thread does nothing:
	 * the shown list must not change meanwhile; then the UI thread takes the page.
	 */
	private static void moreOnUiThread(ListView list, Callable<Boolean> added) throws Exception {
		int shown = list.getAdapter().getCount();
		list.findViewById(R.id.tv_more).performClick();
		for (int i = 0; i < 50 && !added.call(); i++) {
			Thread.sleep(20);
		}
		assertEquals("the list changed off the UI thread", shown, list.getAdapter().getCount());
		waitFor(added);
	}

	/** Leaves the screen: its banner gallery, which its timer turns every 5 s, turns no further. */
	private static void leaveStopsGallery(ActivityController<? extends Activity> screen, Gallery gallery)
			throws Exception {
		screen.pause().stop().destroy();
		final int left = gallery.getSelectedItemPosition();
		final long turn = System.currentTimeMillis() + 5500;
		waitFor(() -> System.currentTimeMillis() > turn);
		assertEquals(left, gallery.getSelectedItemPosition());
	}

	@Test
	public void j25_hotList() throws Exception {
		Backend.start(); // the screen asks the server as it starts
		ActivityController<HomeHot_Act> screen = Robolectric.buildActivity(HomeHot_Act.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeHot_Act.class)).setup();
		final HomeHot_Act act = screen.get();
		final ListView list = (ListView) act.findViewById(R.id.hot_list);
		final Gallery gallery = (Gallery) list.findViewById(R.id.news_advs_gallery);
		waitFor(() -> HomeHot_Act._hotListAdapter != null && list.getAdapter() != null && gallery.getAdapter() != null);
		assertEquals("热门", title(act));
		assertEquals(2, list.getHeaderViewsCount());
		assertEquals(5, HomeHot_Act._hotListAdapter.getCount());
		assertEquals(10, HotCoList_Adapter.list_items.size());
		View row = HomeHot_Act._hotListAdapter.getView(0, null, list);
		row.findViewById(R.id.hotlist_item_img_1).performClick();
		assertEquals("" + HotCoList_Adapter.list_items.get(0).getgCommodityID(),
				shadowOf(act).getNextStartedActivity().getStringExtra("id"));
		assertTrue(((TextView) row.findViewById(R.id.hotlist_item_like_2)).getText().toString().endsWith("人喜爱"));

		// the banner turns by itself
		final RadioGroup marks = (RadioGroup) list.findViewById(R.id.news_advs_gallery_radioGroup);
		assertEquals(3, marks.getChildCount());
		final int shown = gallery.getSelectedItemPosition();
		waitFor(() -> gallery.getSelectedItemPosition() == shown + 1);
		assertEquals((shown + 1) % 3, marks.getCheckedRadioButtonId());

		moreOnUiThread(list, () -> HotCoList_Adapter.list_items.size() == 20);
		waitFor(() -> list.getAdapter().getCount() == 2 + 10 + 1);

		// the last of 25 commodities shows alone in the last row
		moreOnUiThread(list, () -> HotCoList_Adapter.list_items.size() == 25);
		waitFor(() -> list.getAdapter().getCount() == 2 + 13 + 1);
		View last = HomeHot_Act._hotListAdapter.getView(12, null, list);
		last.findViewById(R.id.hotlist_item_img_1).performClick();
		assertEquals("" + HotCoList_Adapter.list_items.get(24).getgCommodityID(),
				shadowOf(act).getNextStartedActivity().getStringExtra("id"));
		assertEquals(View.INVISIBLE, last.findViewById(R.id.hotlist_item_img_2).getVisibility());
		leaveStopsGallery(screen, gallery);
	}

	@Test
	public void j28_homeAllList() throws Exception {
		ActivityController<HomeAll_Act> screen = Robolectric.buildActivity(HomeAll_Act.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeAll_Act.class)).setup();
		final HomeAll_Act act = screen.get();
		final ListView list = (ListView) act.findViewById(R.id.all_list);
		final Gallery gallery = (Gallery) list.findViewById(R.id.news_advs_gallery);
		waitFor(() -> HomeAll_Act._coListAdapter != null && list.getAdapter() != null && gallery.getAdapter() != null);
		assertEquals(2, list.getHeaderViewsCount());
		assertEquals(10, HomeAll_Act._coListAdapter.getCount());
		View row = HomeAll_Act._coListAdapter.getView(0, null, list);
		assertEquals("纯棉短袖连体衣", ((TextView) row.findViewById(R.id.colist_item_info)).getText().toString());
		row.findViewById(R.id.colist_item_photo).performClick();
		assertEquals("1", shadowOf(act).getNextStartedActivity().getStringExtra("id"));
		assertEquals(3, ((RadioGroup) list.findViewById(R.id.news_advs_gallery_radioGroup)).getChildCount());

		// the next page joins the adapter's list on the UI thread, which notifies the list
		list.findViewById(R.id.tv_more).performClick();
		waitQueued(act, 1);
		assertEquals(10, AllCoList_Adapter.list_items.size());
		waitFor(() -> list.getAdapter().getCount() == 2 + 20 + 1);
		assertEquals(1, shownNotices());
		leaveStopsGallery(screen, gallery);
	}

	@Test
	public void j28_homeAllListOffline() throws Exception {
		// a first start offline, with no list cached: pulling down retries, and the refresh ends
		new File(Constants.SD_ROOT + ".lamaImg/all.lama").delete();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		final HomeAll_Act act = AppHarness.start(HomeAll_Act.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeAll_Act.class));
		waitFor(() -> "抱歉，获取数据失败！".equals(latestToast()));
		MyListView list = (MyListView) act.findViewById(R.id.all_list);
		View spinner = list.findViewById(R.id.head_progressBar);
		pullDown(list);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> spinner.getVisibility() == View.GONE);
	}
}
