/*
 * Stand-in for Baidu's location client (a native SDK that can't run here): the listener that
 * LocationClient hands each position to.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
