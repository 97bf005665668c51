/*
 * Describes an available app update: its name, download URL, version number and change log.
 * versionNumber is a double, so versions compare numerically. For example, 1.2 is greater than
 * 1.1, while 1.10 and 1.1 are the same value.
 */
package com.dorrorio.swd.bean;

/**
 * 新版本信息
 */
public class NewApk {
	private String appName;
	private String appUrl;
	private double versionNumber;
	private String log;

	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public double getVersionNumber() {
		return versionNumber;
	}
	public void setVersionNumber(double versionNumber) {
		this.versionNumber = versionNumber;
	}
	public String getLog() {
		return log;
	}
	public void setLog(String log) {
		this.log = log;
	}
}
