/*
 * Keeps the Application instance in a static field once onCreate runs. It also holds a shared
 * HttpUtils with the 20-second timeout and the session key that LoginActivity fills from a cookie.
 */
package com.dorrorio.swd;

import android.app.Application;

import com.lidroid.xutils.HttpUtils;

import org.apache.http.client.CookieStore;

/**
 * 全局管理类
 */
public class MyApplication extends Application {

	public HttpUtils utils;
	public static MyApplication mApplication;
	public static CookieStore mCookieStore;
	public static String swdKey = "";

	public static MyApplication getMyApplication() {
		return mApplication;
	}

	public HttpUtils getUtils() {
		return utils;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		utils = new HttpUtils(AppConfig.TIME_OUT); // 数据请求的工具使用xUtils,配置超时时间
	}
}
