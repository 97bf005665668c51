/*
 * Sends a URL-encoded form POST to a path under AppConfig.SERVICE_HOST, with an added deviceId
 * field and a swdKey cookie, and returns the UTF-8 body on status 200. It returns null on any
 * other status or exception. It shares the static MyApplication.swdKey with the upload helper, and
 * fills that key from the application's SignSharedPreferences when it is empty.
 */
package com.dorrorio.swd.utils;

import android.util.Log;

import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 使用 HttpClient 提交表单请求（MyAsyncTask 使用）
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";

	/**
	 * POST 请求
	 * @param params 请求参数
	 * @param url 请求地址（相对于服务器地址）
	 * @param imei 设备号，作为 deviceId 提交
	 * @return 响应内容，请求失败时返回 null
	 */
	public static String executePostByClient(List<NameValuePair> params, String url, String imei) {
		String result = null;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), AppConfig.TIME_OUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), AppConfig.TIME_OUT);
		try {
			HttpPost post = new HttpPost(AppConfig.SERVICE_HOST + url);
			// Copies the caller's list so that appending deviceId leaves it unchanged; for
			// example, two given pairs become three form fields here.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(params);
			pairs.add(new BasicNameValuePair("deviceId", imei));
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			// The key is loaded lazily and only while it is empty; an empty stored key means the
			// request goes out without a cookie.
			if ("".equals(MyApplication.swdKey)) {
				MyApplication.swdKey = new SignSharedPreferences(MyApplication.mApplication).getUserKey();
			}
			if (!"".equals(MyApplication.swdKey)) {
				post.addHeader("Cookie", "swdKey=" + MyApplication.swdKey);
			}
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e(TAG, "post request failed: " + url, e);
		} finally {
			// Releases the client's connections whether the request succeeded, returned a non-200
			// status or threw.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
}
