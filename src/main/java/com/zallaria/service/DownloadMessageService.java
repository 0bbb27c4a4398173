/*
 * Background Service that, on each start, replaces its Timer and posts a "new message"
 * notification once a minute while the local hour is between 9 and 19. This happens only when
 * notices are on in PreferencesUtil. The notification has id 12315, opens Splash, and takes sound
 * and vibration from preferences. canale_Noti cancels it by the same id, and onDestroy stops the
 * timer.
 */
package com.zallaria.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zallaria.lamashe.R;
import com.zallaria.lamashe.Splash;
import com.util.PreferencesUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadMessageService extends Service
{

	private Timer timer;
	
	/**
	 * The timer period in milliseconds: 60,000 ms, one minute.
	 */
	private final int SECEND = 60 * 1000;
	
	private NotificationManager mMgr;
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
    public void onCreate() 
	{
		System.out.println(">>>>This is lama service Create!!<<<<<<<");
    }
	
	@Override
    public void onDestroy() 
	{
		System.out.println(">>>>This is lama service Destroy!!<<<<<<<");
		if (timer != null)
		{
			timer.cancel();	
		}
        super.onDestroy();
    }
	
	@Override  
	public void onStart(Intent intent, int startId) 
	{  
	    System.out.println(">>>>This is lama service Start!!<<<<<<<");
	    // The old timer is cancelled before startDownLoad creates a new one, so repeated starts
	    // don't stack timers.
	    if (timer != null)
		{
			timer.cancel();	
		}
	    startDownLoad();
	}  
	
	public void showProgressNotification()
	{      
	    if (mMgr == null)
	    {
	      mMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    }
	    
	    // Clears every notification this app has posted before posting a new one.
	    mMgr.cancelAll();
	    Intent notifyIntent = new Intent(this, Splash.class);
	    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent,
	        PendingIntent.FLAG_UPDATE_CURRENT);
	    Notification n = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.app_name))
	        .setContentText("有新消息").setContentIntent(appIntent).getNotification();
	    n.defaults = setDefaultsType(this);
	    // Assigned after the builder runs, so it replaces any builder flags. An ongoing
	    // notification can't be swiped away.
	    n.flags = Notification.FLAG_ONGOING_EVENT;
	    n.icon = R.drawable.ic_launcher;
	    n.number = 1;
	    n.tickerText = "辣妈秀:新消息";
	    // This id must match the one in canale_Noti.
	    mMgr.notify(12315, n);
	}
	
	/**
	 * 获取声音、震动
	 */
	private int setDefaultsType(Context context)
	{
		// Builds a bitmask. For example, sound on and vibration off gives DEFAULT_SOUND alone, and
		// both off gives 0.
		int result = 0;
		
		PreferencesUtil preferencesUtil = new PreferencesUtil(context);
		if (preferencesUtil.isSound())
		{
			result = result | Notification.DEFAULT_SOUND;
		}
		if (preferencesUtil.isShock())
		{
			result = result | Notification.DEFAULT_VIBRATE;
		}
		return result;
	}
	
	public void startDownLoad()
	{
		timer = new Timer();
		
		PreferencesUtil preferencesUtil = new PreferencesUtil(this);
		if (preferencesUtil.isNotice())
		{
			// A delay of 0 makes the first run immediate, then one run per SECEND on the Timer's
			// own thread.
			timer.schedule(new downLoadTask(),0,SECEND);	
		}
		else 
		{
			new downLoadTask();
		}
	}
	
	class downLoadTask extends TimerTask
	{
		@Override
		public void run() 
		{
			// Both bounds are strict, so hours 8 and 20 are excluded and runs fall from 9:00 to
			// 19:59 local time.
			if (Calendar.getInstance().getTime().getHours() < 20 && Calendar.getInstance().getTime().getHours() > 8)
			{
				System.out.println("NOTICE!!!!!!!+++++++++++++");
				showProgressNotification();
			}
		}

	}
	
	/**
	 * 关闭通知
	 */
	public static void canale_Noti(Context context)
	{
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(12315);
	}
}
