package com.dorrorio.swd.utils;

public class HttpClient {

	private static com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils(20 * 1000);

	private HttpClient() {
	}

	public static com.lidroid.xutils.HttpUtils getInstance() {
		return http;
	}
}
