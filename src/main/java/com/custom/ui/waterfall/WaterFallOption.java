package com.custom.ui.waterfall;

import com.zallaria.lamashe.R;

/**
 * 瀑布流的选项: 列宽、列数和图片加载失败时显示的图。
 */
public class WaterFallOption {
	public final int Column_Width;// 每列宽度(像素)
	final int Column_Count;// 列数
	public final int ErrorImage = R.drawable.default_img;

	public WaterFallOption(int columnWidth, int columns) {
		Column_Width = columnWidth;
		Column_Count = columns;
	}
}
