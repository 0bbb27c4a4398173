package com.custom.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.custom.ui.waterfall.WaterFallView;

/**
 * 可下拉刷新的瀑布流。布局里写在它里面的子视图(如waterfall_container)放进WaterFallView。
 */
public class PullToRefreshWaterFall extends PullToRefreshBase<WaterFallView> {

	public PullToRefreshWaterFall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WaterFallView createRefreshableView(Context context) {
		return new WaterFallView(context);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		getRefreshableView().addView(child, index, params);
	}
}
