/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (served by no
 * registry; the location is a device, so this is a plain stand-in). The stand-in LocationClient has
 * one behaviour, so the options are accepted and not used.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setPriority(int priority) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setLocationNotify(boolean locationNotify) {
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
	}
}
