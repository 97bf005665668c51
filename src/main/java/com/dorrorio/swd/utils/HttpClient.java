package com.dorrorio.swd.utils;

public class HttpClient {

	private static com.lidroid.xutils.HttpUtils_2 http = new com.lidroid.xutils.HttpUtils_2(20 * 1000);

	private HttpClient() {
	}

	public static com.lidroid.xutils.HttpUtils_2 getInstance() {
		return http;
	}
}
