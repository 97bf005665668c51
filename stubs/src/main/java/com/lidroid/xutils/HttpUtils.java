/*
 * Stand-in for xUtils 2's HTTP client, HttpUtils (com.lidroid.xutils, served by no registry), with
 * only the members the app calls. The HTTP work is done by Apache
 * HttpClient (a DefaultHttpClient whose cookie store keeps the cookies responses set) on a background
 * thread; the callbacks run on the main thread. A non-2xx status is a failure.
 */
package com.lidroid.xutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Unlike xUtils 2, whose send returns an HttpHandler through which a request can be cancelled,
 * send here returns nothing, so once a request is handed to the pool, the caller has no way to
 * stop it or its callback.
 */
public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final DefaultHttpClient httpClient;

	public HttpUtils(int connTimeout) {
		// a pooling manager, as several requests of one instance may run at once
		httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, connTimeout);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
		return this;
	}

	/** The stand-in keeps no response cache, so the expiry changes nothing. */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					HttpResponse response = httpClient.execute(createRequest(method, url, params));
					int status = response.getStatusLine().getStatusCode();
					final String body = response.getEntity() == null ? null
							: EntityUtils.toString(response.getEntity(), "UTF-8");
					if (status >= 200 && status < 300) {
						result = new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<String>(body));
							}
						};
					} else {
						final String reason = status + " " + response.getStatusLine().getReasonPhrase();
						result = new Runnable() {
							@Override
							public void run() {
								callBack.onFailure(new HttpException(reason), reason);
							}
						};
					}
				} catch (final Exception e) {
					result = new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					};
				}
				handler.post(result);
			}
		});
	}

	private static HttpRequestBase createRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
		if (params != null && !params.getQueryStringParams().isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
		}
		HttpRequestBase request;
		if (method == HttpRequest.HttpMethod.POST) {
			HttpPost post = new HttpPost(url);
			if (params != null) {
				post.setEntity(params.getEntity());
			}
			request = post;
		} else {
			request = new HttpGet(url);
		}
		if (params != null) {
			for (Header header : params.getHeaders()) {
				request.addHeader(header);
			}
		}
		return request;
	}
}
