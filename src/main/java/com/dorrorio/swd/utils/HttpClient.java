/*
 * Holds one process-wide xUtils HttpUtils, created at class load with the configured timeout; both
 * send methods of MHttpUtils go through it.
 */
package com.dorrorio.swd.utils;

import com.dorrorio.swd.AppConfig;

public class HttpClient {

	private static com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils(AppConfig.TIME_OUT);

	private HttpClient() {
	}

	public static com.lidroid.xutils.HttpUtils getInstance() {
		return http;
	}
}
