/*
 * Stand-in for the Baidu location SDK's BDLocationListener: not the real SDK. Called on the main
 * thread by LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
	/** location: the device's last known position, or null when there is none */
	void onReceiveLocation(BDLocation location);

	/** Points of interest near a position; this stand-in never searches for them, so never calls it. */
	void onReceivePoi(BDLocation location);
}
