/*
 * Stand-in for the Umeng update SDK's UmengUpdateListener: not the real SDK. Called on the main
 * thread with the result of UmengUpdateAgent.update.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 a newer version (updateInfo says which), 1 none, 3 the service was not reached */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
