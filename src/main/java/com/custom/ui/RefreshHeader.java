package com.custom.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.ToolBox;
import com.zallaria.lamashe.R;

/**
 * 下拉刷新的头部(MyListView和PullToRefreshBase共用): 箭头、进度条、提示和最近更新时间。
 * 头部靠顶部padding移动: 隐藏时为负的头部高度,下拉时露出手指移动距离的一半。
 */
public class RefreshHeader {
	private static final int PULL = 0;// 下拉中,松手不刷新
	private static final int RELEASE = 1;// 已拉出整个头部,松手即刷新
	private static final int REFRESHING = 2;// 刷新中,头部停在顶部
	private static final int DONE = 3;// 隐藏

	public final View view;
	private final ImageView arrow;
	private final View progress;
	private final TextView tips;
	private final TextView updated;
	private final int height;
	private int state = -1;

	public RefreshHeader(View view, int arrowId, int progressId, int tipsId, int updatedId) {
		this.view = view;
		arrow = (ImageView) view.findViewById(arrowId);
		progress = view.findViewById(progressId);
		tips = (TextView) view.findViewById(tipsId);
		updated = (TextView) view.findViewById(updatedId);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		height = view.getMeasuredHeight();
		setState(DONE);
	}

	/**
	 * 手指从开始下拉处向下移动了distance像素; 刷新中不理会。
	 */
	public void pull(int distance) {
		if (state == REFRESHING) {
			return;
		}
		int shown = distance / 2;
		if (shown <= 0) {
			setState(DONE);
			return;
		}
		setState(shown < height ? PULL : RELEASE);
		view.setPadding(0, shown - height, 0, 0);
	}

	/**
	 * 手指抬起: 已拉出整个头部时开始刷新并返回true,否则收起头部。
	 */
	public boolean release() {
		if (state == RELEASE) {
			setState(REFRESHING);
			return true;
		}
		if (state != REFRESHING) {
			setState(DONE);
		}
		return false;
	}

	/**
	 * 刷新完成: 记下时间,收起头部。
	 */
	public void complete() {
		updated.setText(view.getContext().getString(R.string.pull_to_refresh_updated_label,
				ToolBox.getFormatDate(System.currentTimeMillis(), "MM-dd HH:mm")));
		setState(DONE);
	}

	private void setState(int newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		arrow.setVisibility(state == PULL || state == RELEASE ? View.VISIBLE : View.GONE);
		arrow.setRotation(state == RELEASE ? 180 : 0);
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE) {
			tips.setText(R.string.pull_to_refresh_release_label);
		} else if (state == REFRESHING) {
			tips.setText(R.string.pull_to_refresh_refreshing_label);
		} else {
			tips.setText(R.string.pull_to_refresh_pull_label);
		}
		if (state == REFRESHING) {
			view.setPadding(0, 0, 0, 0);
		} else if (state == DONE) {
			view.setPadding(0, -height, 0, 0);
		}
	}
}
