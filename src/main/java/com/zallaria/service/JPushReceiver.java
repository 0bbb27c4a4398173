/*
 * Handles JPush broadcasts and logs every one with all its extras. Registration, message and
 * notification-received actions are only logged. When a notification is opened, the EXTRA_EXTRA
 * JSON is parsed into a JPushExtra, and its type chooses the activity to start with value as the
 * argument. Types 2 and 3 open CoDetail_Act, 4 opens Activity_BbsArticle, and 5 opens
 * HomeDynamic_Act. Type 1 and any other type open nothing.
 */
package com.zallaria.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallaria.lamashe.Activity_BbsArticle;
import com.zallaria.lamashe.CoDetail_Act;
import com.zallaria.lamashe.HomeDynamic_Act;

import java.lang.reflect.Type;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        	String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
			        
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        	Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        	
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        	Log.d(TAG, "接收到推送下来的通知");
        	
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	String value = bundle.getString(JPushInterface.EXTRA_EXTRA);

			Log.i(TAG,value);

			// Any exception from parsing or from starting an activity is caught and dropped, so a
			// malformed payload opens nothing.
			try {
				Gson gson = new Gson();
				// JPushExtra isn't generic, so this Type is the same as JPushExtra.class.
				Type type = new TypeToken<JPushExtra>(){}.getType();
				JPushExtra jPushExtra = gson.fromJson(value,type);
				// A payload without "type" leaves the int at 0, which matches no case.
				switch (jPushExtra.type ){
					case 1:
						break;
					case 2://跳转产品社区产品详情,value=产品ID

						Intent notification_intent2 = new Intent(context,CoDetail_Act.class);
						notification_intent2.putExtra("id",jPushExtra.value);
						// A BroadcastReceiver's context isn't an Activity, so starting an activity
						// needs FLAG_ACTIVITY_NEW_TASK.
						notification_intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(notification_intent2);
						break;
					case 3:// 跳转大家都在买，value=商品ID
						Intent notification_intent3 = new Intent(context,CoDetail_Act.class);
						notification_intent3.putExtra("id",jPushExtra.value);
						notification_intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(notification_intent3);
						break;
					case 4://热聊区帖子
						Intent notification_intent4 = new Intent(context,Activity_BbsArticle.class);
						// The value must be numeric: "42" gives topicid 42, while "abc" throws
						// NumberFormatException, which the catch drops.
						notification_intent4.putExtra("topicid",Integer.parseInt(jPushExtra.value));
						notification_intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(notification_intent4);
						break;
					case 5://跳转动态
						Intent notification_intent5 = new Intent(context,HomeDynamic_Act.class);
						notification_intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						notification_intent5.putExtra("HomeDynamic",1);
						context.startActivity(notification_intent5);
						break;
				}
			}catch (Exception e){

			}
        	
        } else {
        	Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
        
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Appends one "\nkey:k, value:v" line per extra. The value is read with getString.
        for (String key : bundle.keySet()) {
            sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
        }
        return sb.toString();
    }
}
