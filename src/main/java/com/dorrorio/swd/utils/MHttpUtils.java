/*
 * Wraps xUtils HTTP calls to the configured service host behind a small pool of reusable request
 * objects. Callers build params with getDefaultParams and take an instance from obtain. They then
 * call send (POST) or send(method) as often as needed, and finally recycle to put the instance
 * back on a linked-list pool. The pool holds at most 15 instances and is guarded by a static lock.
 * Each response is parsed as JSON. Code 3 opens the login screen instead of reaching the caller's
 * onSuccess. Any other body, including one that is not JSON, is passed to onSuccess.
 */
package com.dorrorio.swd.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.MyApplication;
import com.dorrorio.swd.activity.LoginActivity;

import org.json.JSONObject;

public class MHttpUtils {
	private RequestParams params;
	private Context context;
	/**
	 * Head of the free list. Pooled instances are chained through next, and sPoolSize counts them.
	 */
	private static MHttpUtils sPool;
	private MHttpUtils next;
	private static final int MAX_POOL_SIZE = 15;
	private static int sPoolSize = 0;
	private String url;
	private static final Object sPoolSync = new Object();

	private MHttpCallBack mHttpCallBack;

	/**
	 * Adds a forwarded-for header with the local IP and a Cookie header carrying swdKey. swdKey is
	 * loaded from the stored preferences when it is empty, and the header is left out if it is
	 * still empty. Also adds the device id, os and platform body fields, then returns the same
	 * params object it changed.
	 */
	public static RequestParams getDefaultParams(RequestParams params,
			SignSharedPreferences sp) {
		params.addHeader("x-forwarded-for", AppConfig.getLocalIpAddress());
		if ("".equals(MyApplication.swdKey)) {
			MyApplication.swdKey = sp.getUserKey();
		}
		if (!"".equals(MyApplication.swdKey)) {
			params.addHeader("Cookie", "swdKey=" + MyApplication.swdKey);
		}
		params.addBodyParameter("deviceId", sp.getImei());
		params.addBodyParameter("os", "android");
		params.addBodyParameter("platformCode", "1");
		return params;
	}

	public static MHttpUtils obtain(Context context, String url,
			RequestParams params, MHttpCallBack callBack) {
		// Pops the pool head and rebinds it to the new context, url, params and callback. An empty
		// pool allocates a fresh instance, so obtain never returns null.
		synchronized (sPoolSync) {
			if (sPool != null) {
				MHttpUtils m = sPool;
				m.context = context;
				m.params = params;
				m.mHttpCallBack = callBack;
				sPool = sPool.next;
				m.url = url;
				m.next = null;
				sPoolSize--;
				return m;
			} else {
				return new MHttpUtils(context, url, params, callBack);
			}
		}
	}

	public void recycle() {
		synchronized (sPoolSync) {
			// When the pool already holds 15 instances, this object is not pooled and keeps its
			// references. A recycled instance must not be sent or recycled again until obtain
			// hands it out.
			if (sPoolSize < MAX_POOL_SIZE) {
				this.next = sPool;
				// url is left set here, and obtain overwrites it when the instance is reused.
				params = null;
				context = null;
				mHttpCallBack = null;
				sPool = this;
				sPoolSize++;
			}
		}
	}

	private MHttpUtils(Context context, String url, RequestParams params,
			MHttpCallBack mHttpCallBack) {
		this.params = params;
		this.context = context;
		this.url = url;
		this.mHttpCallBack = mHttpCallBack;
	}

	/**
	 * Handles replies the same way as send() but with a caller-chosen HTTP method, and returns
	 * this so calls can be chained.
	 */
	public MHttpUtils send(HttpRequest.HttpMethod method) {
		HttpClient.getInstance().send(method, AppConfig.SERVICE_HOST + url,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (mHttpCallBack != null) {
							mHttpCallBack.onStart();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// Code 3 launches LoginActivity from the stored context and never
							// reaches the caller's onSuccess. Because recycle nulls mHttpCallBack,
							// these callback checks also keep a recycled instance from touching
							// its cleared context.
							if (jsonObject.has("code") && jsonObject.getInt("code") == 3) {
								if (mHttpCallBack != null) {
									Log.i("cccccccccc",
											"222222222222222222222222222222");
									context.startActivity(new Intent(
											context, LoginActivity.class));
								}
							} else {
								if (mHttpCallBack != null) {
									Log.i("cccccccccc",
											"33333333333333333333333333333333333333");
									mHttpCallBack.onSuccess(responseInfo.result);
								}
							}
						} catch (Exception e) {
							// A body that is not JSON, or a code that is not an int, skips the
							// code-3 check and is handed to onSuccess unchanged.
							if (mHttpCallBack != null) {
								mHttpCallBack.onSuccess(responseInfo.result);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport or HTTP errors go straight to onFailure with the xUtils
						// exception and message.
						if (mHttpCallBack != null) {
							mHttpCallBack.onFailure(error, msg);
						}
					}
				});
		return this;
	}

	public MHttpUtils send() {
		// Always POSTs to SERVICE_HOST plus the relative url given to obtain.
		HttpClient.getInstance().send(HttpRequest.HttpMethod.POST,
				AppConfig.SERVICE_HOST + url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (mHttpCallBack != null) {
							mHttpCallBack.onStart();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.has("code") && jsonObject.getInt("code") == 3) {
								if (mHttpCallBack != null) {
									Log.i("cccccccccc",
											"222222222222222222222222222222");
									context.startActivity(new Intent(
											context, LoginActivity.class));
								}
							} else {
								if (mHttpCallBack != null) {
									Log.i("cccccccccc",
											"33333333333333333333333333333333333333");
									mHttpCallBack.onSuccess(responseInfo.result);
								}
							}
						} catch (Exception e) {
							if (mHttpCallBack != null) {
								mHttpCallBack.onSuccess(responseInfo.result);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mHttpCallBack != null) {
							mHttpCallBack.onFailure(error, msg);
						}
					}
				});
		return this;
	}

	/**
	 * Caller hooks: onStart fires before the request, onSuccess receives the raw body of every
	 * reply that is not code 3, and onFailure fires on transport errors.
	 */
	public interface MHttpCallBack {
		public void onSuccess(String result);

		public void onFailure(HttpException error, String msg);

		public void onStart();
	}
}
