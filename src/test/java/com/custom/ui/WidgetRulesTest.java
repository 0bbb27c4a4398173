package com.custom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.ui.pulltorefresh.PullToRefreshBase;
import com.custom.ui.pulltorefresh.PullToRefreshWaterFall;
import com.custom.ui.waterfall.WaterFallOption;
import com.custom.ui.waterfall.WaterFallView;
import com.custom.ui.waterfall.item.FlowViewLayout;
import com.zallaria.lamashe.R;
import com.zallaria.lamashe.AppHarness;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the custom widgets hold: waterfall placement and the pull-to-refresh header.
 */
@RunWith(AppHarness.Runner.class)
public class WidgetRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private int refreshes;

	@Test
	public void waterfallPutsEachItemIntoTheShortestColumn() {
		WaterFallView waterFall = new WaterFallView(context);
		LinearLayout container = new LinearLayout(context);
		waterFall.initWaterFall(new WaterFallOption(100, 3), container);
		// Photos 50 wide shown 100 wide: heights double, plus the items' 2+2 padding. Items are
		// added before any layout, as the screens add a page, so no height comes from layout.
		int[] photoHeights = { 150, 50, 100, 25, 25, 40, 10 };
		int[] columns = { 0, 1, 2, 1, 1, 2, 1 };// column heights after: 304, 236, 288
		for (int i = 0; i < photoHeights.length; i++) {
			assertEquals("item " + i, columns[i], container.indexOfChild((View) add(waterFall, photoHeights[i]).getParent()));
		}
		waterFall.resat();
		for (int i = 0; i < 3; i++) {
			assertEquals(0, ((LinearLayout) container.getChildAt(i)).getChildCount());
		}
		assertEquals(0, container.indexOfChild((View) add(waterFall, 10).getParent()));
		assertEquals(1, container.indexOfChild((View) add(waterFall, 10).getParent()));
	}

	@Test
	public void listHeaderGoesPullReleaseRefreshingDone() {
		MyListView list = new MyListView(context, null);
		String[] rows = new String[40];
		Arrays.fill(rows, "row");
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
		list.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		layout(list);
		View header = list.findViewById(R.id.head_contentLayout);
		TextView tips = (TextView) list.findViewById(R.id.head_tipsTextView);
		int hidden = header.getPaddingTop();
		assertTrue(hidden < 0);

		// A pull shorter than the header: released, it hides again without a refresh.
		drag(list, -hidden, false);
		assertEquals(context.getString(R.string.pull_to_refresh_pull_label), tips.getText());
		assertTrue(header.getPaddingTop() > hidden && header.getPaddingTop() < 0);
		touch(list, MotionEvent.ACTION_UP, 0);
		assertEquals(hidden, header.getPaddingTop());
		assertEquals(0, refreshes);

		// Pulled out whole it asks for release; let go, it refreshes once and stays in view.
		drag(list, -hidden * 3, false);
		assertEquals(context.getString(R.string.pull_to_refresh_release_label), tips.getText());
		touch(list, MotionEvent.ACTION_UP, 0);
		assertEquals(1, refreshes);
		assertEquals(context.getString(R.string.pull_to_refresh_refreshing_label), tips.getText());
		assertEquals(0, header.getPaddingTop());
		// While refreshing, another pull starts no second refresh.
		drag(list, -hidden * 3, true);
		assertEquals(1, refreshes);
		assertEquals(0, header.getPaddingTop());

		list.onRefreshComplete();
		assertEquals(hidden, header.getPaddingTop());

		// Scrolled down under a scroll listener that, like HomeDynamic_Act's, does not copy
		// firstItemIndex: a pull down is a plain scroll, no header and no refresh.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		list.setSelection(20);
		layout(list);
		drag(list, -hidden * 3, true);
		assertEquals(hidden, header.getPaddingTop());
		assertEquals(1, refreshes);
	}

	@Test
	public void waterfallRefreshesOnlyWhenPulledFromItsTop() {
		PullToRefreshWaterFall pull = new PullToRefreshWaterFall(context, null);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WaterFallView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WaterFallView> refreshView) {
				refreshes++;
			}
		});
		View content = new View(context);
		content.setMinimumHeight(3000);
		pull.addView(content);
		assertEquals(content, pull.getRefreshableView().getChildAt(0));
		layout(pull);

		drag(pull, 400, true);
		assertEquals(1, refreshes);
		pull.onRefreshComplete();

		pull.getRefreshableView().scrollTo(0, 500);
		drag(pull, 400, true);
		assertEquals(1, refreshes);
	}

	private FlowViewLayout add(WaterFallView waterFall, int photoHeight) {
		FlowViewLayout item = new FlowViewLayout(context, "");
		item.setPadding(0, 2, 0, 2);
		item.setItemWidth(waterFall.mOption.Column_Width);
		waterFall.addItem(item, photoHeight, 50);
		return item;
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 480);
	}

	/** A finger down at y 100, moved distance down in steps, lifted if asked. */
	private static void drag(View view, int distance, boolean lift) {
		touch(view, MotionEvent.ACTION_DOWN, 100);
		for (int step = 1; step <= 4; step++) {
			touch(view, MotionEvent.ACTION_MOVE, 100 + distance * step / 4);
		}
		if (lift) {
			touch(view, MotionEvent.ACTION_UP, 100 + distance);
		}
	}

	private static void touch(View view, int action, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
