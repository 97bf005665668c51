/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (served by no registry;
 * the location is a device, so this is a plain stand-in).
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
