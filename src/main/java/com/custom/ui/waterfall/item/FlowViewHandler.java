package com.custom.ui.waterfall.item;

import android.os.Handler;
import android.os.Message;

import com.custom.ui.waterfall.WaterFallView;

/**
 * 在瀑布流的界面线程里放上FlowViewLayout.LoadImage取到的图片,取不到时放错误图。
 */
public class FlowViewHandler extends Handler {

	public FlowViewHandler(WaterFallView waterFall) {
		super(waterFall.getContext().getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		FlowViewLayout item = (FlowViewLayout) msg.obj;
		if (item.bitmap != null) {
			item.image.setImageBitmap(item.bitmap);
		} else {
			item.image.setImageResource(item.errorImage);
		}
	}
}
