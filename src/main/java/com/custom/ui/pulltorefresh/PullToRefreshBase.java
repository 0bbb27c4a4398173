package com.custom.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.custom.ui.RefreshHeader;
import com.zallaria.lamashe.R;

/**
 * 下拉刷新的容器: 上面是刷新头部,下面是可刷新的视图T。T滚动到顶部时向下拉出头部,松手刷新。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private final RefreshHeader header;
	private final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener<T> refreshListener;
	private int startY = -1;// 开始下拉时的触点,-1为不能下拉

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new RefreshHeader(LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false),
				R.id.pull_to_refresh_image, R.id.pull_to_refresh_progress, R.id.pull_to_refresh_text,
				R.id.pull_to_refresh_sub_text);
		super.addView(header.view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * 创建可刷新的视图(构造时调用一次)。
	 */
	protected abstract T createRefreshableView(Context context);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	/**
	 * 数据刷新完毕,收起头部。
	 */
	public void onRefreshComplete() {
		header.complete();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = refreshableView.getScrollY() == 0 ? (int) ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// 在顶部向下拉过touchSlop: 由这里接管,不再交给可刷新的视图滚动
			return startY >= 0 && ev.getY() - startY > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (startY < 0) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.pull((int) ev.getY() - startY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (header.release() && refreshListener != null) {
				refreshListener.onRefresh(this);
			}
			startY = -1;
			break;
		}
		return true;
	}
}
