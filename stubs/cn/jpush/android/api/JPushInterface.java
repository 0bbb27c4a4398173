/*
 * Stand-in for the JPush SDK's JPushInterface: not the real SDK. The broadcast actions the push
 * service sends (as declared for JPushReceiver in the manifest) and the extras they carry.
 */
package cn.jpush.android.api;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	/** The device's registration id (ACTION_REGISTRATION_ID) */
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	/** A custom message's text (ACTION_MESSAGE_RECEIVED) */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** A notification's extra JSON, e.g. {"type":2,"value":"123"} (ACTION_NOTIFICATION_OPENED) */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}
