package com.custom.ui.waterfall;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.custom.ui.waterfall.item.FlowViewLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 瀑布流: 纵向滚动的几列图片,每个新项目放进当前最矮的一列。
 */
public class WaterFallView extends ScrollView {
	public static final int State_OK = 0;// 空闲,可以加载下一页
	public static final int State_Running = 1;// 正在加载
	public int State = State_OK;
	public WaterFallOption mOption;
	/** 各项目加载图片用的线程池 */
	public final ExecutorService mExecutorService;
	private OnScrollListener onScrollListener;
	private LinearLayout[] columns;
	private int[] columnHeights;// 各列已放项目的高度之和

	public WaterFallView(Context context) {
		super(context);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
		mExecutorService = executor;
	}

	public interface OnScrollListener {
		/** 滚动到了顶部 */
		void onTop();

		/** 滚动到了底部 */
		void onBottom();

		/** 手指拖动中 */
		void onScroll();

		/** 滚动位置变了(包括惯性滚动) */
		void onAutoScroll(int l, int t, int oldl, int oldt);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	/**
	 * 在container里按option建好各列。
	 */
	public void initWaterFall(WaterFallOption option, LinearLayout container) {
		mOption = option;
		container.setOrientation(LinearLayout.HORIZONTAL);
		columns = new LinearLayout[option.Column_Count];
		columnHeights = new int[option.Column_Count];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(getContext());
			columns[i].setOrientation(LinearLayout.VERTICAL);
			container.addView(columns[i], new LinearLayout.LayoutParams(option.Column_Width,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 把项目放进最矮的一列(一样矮时取靠左的)。图片是height x width的,按列宽等比缩放。
	 */
	public void addItem(FlowViewLayout item, int height, int width) {
		item.setImageSize(height, width);
		item.measure(MeasureSpec.makeMeasureSpec(mOption.Column_Width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int shortest = 0;
		for (int i = 1; i < columns.length; i++) {
			if (columnHeights[i] < columnHeights[shortest]) {
				shortest = i;
			}
		}
		columns[shortest].addView(item);
		columnHeights[shortest] += item.getMeasuredHeight();
	}

	/**
	 * 清空各列。
	 */
	public void resat() {
		for (int i = 0; i < columns.length; i++) {
			columns[i].removeAllViews();
			columnHeights[i] = 0;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onAutoScroll(l, t, oldl, oldt);
		if (t == 0) {
			onScrollListener.onTop();
		} else if (t + getHeight() >= getChildAt(0).getHeight()) {
			onScrollListener.onBottom();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE && onScrollListener != null) {
			onScrollListener.onScroll();
		}
		return super.onTouchEvent(ev);
	}
}
