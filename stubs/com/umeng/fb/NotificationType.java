/*
 * Stand-in for the Umeng feedback SDK's NotificationType: not the real SDK. How a reply to the
 * user's feedback would be announced.
 */
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
