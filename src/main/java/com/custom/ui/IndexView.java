package com.custom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zallaria.adapter.UserSort;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 好友首字母索引条: 按列表顺序竖排各分组的首字母(UserSort.target)。
 */
public class IndexView extends View {
	private final String[] letters;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexView(Context context, ArrayList<UserSort> list) {
		super(context);
		LinkedHashSet<String> targets = new LinkedHashSet<String>();
		for (UserSort user : list) {
			targets.add(user.target);
		}
		letters = targets.toArray(new String[targets.size()]);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowHeight = (float) getHeight() / Math.max(letters.length, 1);
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], getWidth() / 2f, rowHeight * (i + 1) - paint.descent(), paint);
		}
	}
}
