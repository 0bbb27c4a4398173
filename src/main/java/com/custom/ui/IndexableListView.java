package com.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可按首字母快速滚动的列表: 打开快速滚动后,滑块按适配器(SectionIndexer)的分组显示首字母。
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
