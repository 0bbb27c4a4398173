/*
 * Advances an advertising Gallery by one item on each timer tick and wraps back to the first item.
 * The task runs on the Timer's daemon thread and posts each selection change to the main looper,
 * because views may only be changed there.
 */
package com.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Gallery;

import com.zallaria.adapter.AdvGalleryAdapter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告画廊自动滚动: 由调用者以timer.schedule(task, ...)启动,每次执行后移一项
 */
public class Timer4Gallery
{
	public Timer		timer	= new Timer(true);
	public TimerTask	task;

	public Timer4Gallery(Context context, final Gallery gallery, final AdvGalleryAdapter adapter)
	{
		final Handler handler = new Handler(context.getMainLooper());
		task = new TimerTask()
		{
			@Override
			public void run()
			{
				// 在UI线程中切换到下一项,到末尾时回到第一项
				handler.post(new Runnable()
				{
					public void run()
					{
						// With 3 items, position 2 becomes (2+1)%3 = 0, so the gallery wraps to
						// the first item.
						gallery.setSelection((gallery.getSelectedItemPosition() + 1) % adapter.getCount());
					}
				});
			}
		};
	}
}
